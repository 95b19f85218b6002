/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven Central does not
 * serve. The handle a header receives in onInitialized; the app's header keeps nothing from it.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Empty in this stub, unlike the library's kernel, whose methods let a header move and drive the
 * layout.
 */
public interface RefreshKernel {
}
