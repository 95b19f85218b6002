/*
 * Shows a list of article posts in a RecyclerView, each as a card with text, a time of day, a
 * fixed label and avatar, and a nine-image grid. onCreateViewHolder inflates item_tuwen_inner into
 * an ArticleViewHolder. onBindViewHolder casts the holder back and hands it to bindItem, which
 * reads the article at the same position in the constructor's list. That list is kept by
 * reference, so changes to it show only after the caller notifies the adapter.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.GetArticlesBeanNew;
import com.lorratia.liao.conferencelive.utils.zxing.view.NineGridTestLayout;

import java.util.List;

public class ArticlesAdapter extends RecyclerView.Adapter {
    private Context mContext;
    protected LayoutInflater inflater;
    /**
     * Held by reference and may be null, in which case getItemCount reports zero rows.
     */
    private List<GetArticlesBeanNew.ArticlesBean> articles;

    public ArticlesAdapter(Context context, List<GetArticlesBeanNew.ArticlesBean> articles) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.articles = articles;
    }

    /**
     * Caches the child views of one card, looked up once when the item is inflated, so binding
     * needs no further searches.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        NineGridTestLayout nineGridLayout;
        TextView contentView;
        private final ImageView avatarView;
        private final TextView showAtView;
        private final TextView companyView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            nineGridLayout = itemView.findViewById(R.id.layout_nine_grid);
            contentView = itemView.findViewById(R.id.tv_content);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            showAtView = itemView.findViewById(R.id.tv_show_at);
            companyView = itemView.findViewById(R.id.tv_company);

        }
    }

    public ArticleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tuwen_inner, parent, false);
        return new ArticleViewHolder(view);
    }

    public void bindItem(final ArticleViewHolder holder, final int position) {
        if (articles != null) {
            holder.contentView.setText(articles.get(position).getContent());
            //显示时间中的时分秒

            try {
                // Keeps only the part after the last space of show_at. A value like "day 10:20:30"
                // splits into two pieces and shows "10:20:30", while a value with no space gives
                // one piece and shows blank text. Any exception in this block is caught and
                // ignored, which leaves the time view as it was.
                if (articles.get(position).getShow_at()!=null){
                    String str = articles.get(position).getShow_at();
                    String[] timeStr = str.split(" ");
                    String time;
                    if (timeStr.length>1){
                         time = timeStr[timeStr.length - 1];
                    }else {
                        time ="";
                    }
                    holder.showAtView.setText(time);
                }
            }catch (Exception e){}

            //icon设为固定值
            holder.companyView.setText("直播菌");
            // The label and avatar are the same for every article rather than read from the bean.
            holder.avatarView.setImageResource(R.drawable.zhibojun);



            // The grid view may be absent from the layout, so it is checked before its image list
            // is set.
            if (holder.nineGridLayout != null) {
                holder.nineGridLayout.setUrlList(articles.get(position).getImages());
                holder.nineGridLayout.setTag(0);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ArticleViewHolder instances.
        bindItem((ArticleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Returning zero for a null list keeps bindItem from being called on it.
        return articles == null ? 0 : articles.size();
    }
}
