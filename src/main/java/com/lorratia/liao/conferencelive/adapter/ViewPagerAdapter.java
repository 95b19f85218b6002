/*
 * Pages through a fixed list of views built in advance, using each view itself as its page key.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    public ViewPagerAdapter(List<View> views){
        this.views = views;
    }
    @Override
    public int getCount() {
        // A null list gives zero pages.
        return views!=null? views.size():0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself, because instantiateItem returns the view.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(views.get(position),0);
        // The view is added at index 0 and returned as the key; destroyItem removes that same
        // instance, and it stays in the list for reuse.
        return views.get(position);
    }
}
