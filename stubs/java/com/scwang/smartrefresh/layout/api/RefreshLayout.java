/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven Central does not
 * serve. Written from the app's calls: the refresh container as its listeners and screens see it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only these calls; the library's interface also has autoRefresh, finishRefresh with a delay or a
 * success flag, and more.
 */
public interface RefreshLayout {

    /**
     * Share of the finger's travel that moves the header, e.g. 0.5f moves it half as far.
     */
    RefreshLayout setDragRate(float rate);

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    /**
     * Whether the content moves down with the header while pulling.
     */
    RefreshLayout setEnableHeaderTranslationContent(boolean enable);

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /**
     * Ends a running refresh: the header shows its result, then slides back.
     */
    RefreshLayout finishRefresh();

    /**
     * Ends a running load-more; the next end reached may load again.
     */
    RefreshLayout finishLoadmore();

    /**
     * Ends a running load-more and fires no more until the next refresh.
     */
    RefreshLayout finishLoadmoreWithNoMoreData();
}
