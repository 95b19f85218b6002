/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven Central does not
 * serve. The states the layout passes to its header.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * Fewer values than the library's enum, which also has pull-up, release and load-finish states.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    Loading
}
