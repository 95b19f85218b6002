/*
 * Fills one cell of a photo grid with an item's thumbnail, loaded through Glide.
 * PhotoSectionAdapter builds one of these for each section, shown in three columns.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.PictureListBean;
import com.lorratia.liao.conferencelive.utils.PictureListItemImageView;

import java.util.List;

public class PhotoGridAdapter extends SimpleListAdapter<PictureListBean.PhotosBean.ImagesBean> {


    private Context mContext;

    public PhotoGridAdapter(List<PictureListBean.PhotosBean.ImagesBean> date, int layoutId, Context context) {
        super(date, layoutId, context);
        this.mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder holder, PictureListBean.PhotosBean.ImagesBean date, int location) {

        PictureListItemImageView view= holder.getView(R.id.image_view);
        // A null item loads nothing, so the cell keeps its previous image.
        if(date!=null) {
            String imageUrl = date.getThumb();
            Log.e("test","img"+imageUrl);

            // Loads the thumbnail, not the full image. fitCenter keeps the whole picture visible,
            // and dontAnimate drops Glide's fade, so recycled cells switch images at once.
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.live_default_bg)
                    .error(R.drawable.live_default_bg)
                    .fitCenter()
                    .dontAnimate()
                    .into(view);
        }
    }
}
