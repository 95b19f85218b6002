/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven Central does not
 * serve. The header contract as utils/RefreshHeaderView implements it (the 1.0.3 shape, without
 * onRefreshReleased).
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /**
     * Called once the header has been measured inside the layout.
     */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /**
     * Finger pulling: percent is offset / height (1 at the release-to-refresh point).
     */
    void onPullingDown(float percent, int offset, int height, int extendHeight);

    /**
     * Finger up, header sliding back.
     */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /**
     * The refresh has started.
     */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /**
     * The refresh has ended; returns how many ms the result stays shown before the header closes.
     */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
