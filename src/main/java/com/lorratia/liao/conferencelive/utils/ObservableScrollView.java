/*
 * Extends the scroll view so that one registered listener gets every scroll change, with the new
 * and old offsets, after the parent class has handled it.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.util.AttributeSet;
import com.lorratia.liao.conferencelive.utils.view.SpecialScrollView;

/**
 * 该类重写了ScrollView的onScrollChanged方法，用于获取ScrollView的滑动状态
 */
public class ObservableScrollView extends SpecialScrollView {
    private OnScrollChangedListener scrollListener;
    public ObservableScrollView(Context context) {
        super(context);
    }
    // Inflated from a layout
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is held. Setting a new one replaces the old one, and null stops
        // notifications.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

//设置滚动监听数据
    public void setOnScrollChange(OnScrollChangedListener listener){
        scrollListener = listener;
    }

    //接口：需要外部代码实现
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
