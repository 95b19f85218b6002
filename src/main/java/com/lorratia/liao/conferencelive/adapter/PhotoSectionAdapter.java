/*
 * Shows photos grouped into sections, one row per PhotosBean, each with its time label and a
 * nested three-column grid of thumbnails. Each convert call builds a fresh header view and a new
 * PhotoGridAdapter for the section. It then sets a click listener that opens PhotoActivity with
 * that section's full-size image URLs and the clicked position. The timeView and photoList fields
 * are overwritten on every bind and hold only the latest row's views.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.baselibrary.view.recycler_view.OnItemClickListener;
import com.lorratia.liao.baselibrary.view.recycler_view.SimpleListAdapter;
import com.lorratia.liao.baselibrary.view.recycler_view.WrapRecyclerView;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.PhotoActivity;
import com.lorratia.liao.conferencelive.bean.PictureListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoSectionAdapter extends SimpleListAdapter<PictureListBean.PhotosBean> {


    private Context mContext;
    private List<PictureListBean.PhotosBean> photos;
    private TextView timeView;
    private WrapRecyclerView photoList;

    public PhotoSectionAdapter(List<PictureListBean.PhotosBean> date, int layoutId, Context context) {
        super(date, layoutId, context);
        this.photos = date;
        this.mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final PictureListBean.PhotosBean date, int location) {

        // A new header is inflated on each bind with no parent; it is attached to the grid below
        // through addHeaderView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragement_picture_list_item_header, null);
        timeView = view.findViewById(R.id.send_picture_time);
        photoList = holder.getView(R.id.picture_list);

        if (date!=null && date.getTime_frame_string()!=null) {
            timeView.setText(date.getTime_frame_string());
        }

        // Three thumbnails per grid row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        photoList.setLayoutManager(manager);
        // Filled from getImg, the full image, while the grid shows getThumb. It stays empty when
        // the section has no images, yet the listener is still set.
        final List<String> imageUrls = new ArrayList<>();
        if (date!=null && date.getImages()!=null) {
            PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(date.getImages(), R.layout.fragment_picture_item_item, mContext);
            photoList.setAdapter(photoGridAdapter);

            photoList.addHeaderView(view);
            for (int i = 0; i < date.getImages().size(); i++) {
                imageUrls.add(date.getImages().get(i).getImg());
            }
        }

        photoList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, PhotoActivity.class);
                // The list is created as an ArrayList, which implements Serializable, so the cast
                // is valid.
                intent.putExtra("urlList",(Serializable)imageUrls);
                intent.putExtra("position",position);
                mContext.startActivity(intent);

            }
        });
    }
}
