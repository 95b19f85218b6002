/*
 * Lists entries by their toString text and highlights the row at selectedPosition in the theme
 * colour, with all other rows in black. The selection is set from outside and does not refresh the
 * list, so a caller has to notify the adapter after changing it.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;

import java.util.ArrayList;

public class TuwenChooseAdapter extends RecyclerView.Adapter{


    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * A raw, public list; getItemCount calls size() on it without a null check, so it must be set
     * before the list is shown.
     */
    public ArrayList items = null;

    /**
     * Defaults to 0, so the first row is highlighted until a caller sets the position.
     */
    private int selectedPosition;



    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public static class ChooseViewHolder extends RecyclerView.ViewHolder{
        public TextView pageCount;

        public ChooseViewHolder(View itemView) {
            super(itemView);
            pageCount = itemView.findViewById(R.id.pagecount);
        }
    }
    public TuwenChooseAdapter(Context context, ArrayList datas){
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = datas;
    }

    public ChooseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tuwen_choose,parent,false);
        return new ChooseViewHolder(view);
    }

    public void bindItem(ChooseViewHolder viewHolder, int position) {
       // The text is the element's toString, for example an Integer 3 shows "3".
       viewHolder.pageCount.setText(items.get(position).toString());
        // Both branches set the colour, so a recycled holder drops any highlight it had.
        if(position==getSelectedPosition()){
            viewHolder.pageCount.setTextColor(ContextCompat.getColor(mContext,R.color.app_theme_normal_color));
        }

        else {viewHolder.pageCount.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChooseViewHolder) holder, position);
    }
}
