/*
 * Pull-to-refresh header for SmartRefreshLayout, built in code as a centred row: state icon,
 * arrow, spacer and tip text. The layout drives it through onStateChanged while the user drags,
 * onStartAnimator when a refresh begins and onFinish when it ends, and these calls share the views
 * and the loading drawable, each setting visibility for the next stage. The drag-progress
 * callbacks are empty, so the look changes only at state transitions.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;

/**
 * 重写加载块，进行动画效果处理
 */

public class RefreshHeaderView extends LinearLayout implements com.scwang.smartrefresh.layout.api.RefreshHeader {

    private TextView tipView;   //文字提示
    private com.scwang.smartrefresh.layout.internal.ProgressDrawable loadingDrawable;  //刷新动画
    private ImageView arrowView; //箭头
    private ImageView stateView;  //状态视图

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 处理布局的初始化
     * @param context
     */
    private void initView(Context context) {
        //内容居中
        setGravity(Gravity.CENTER);
        //文字提示
        tipView = new TextView(context);
        // The state icon shows this animated drawable until a finished refresh replaces its image;
        // the next refresh puts it back.
        loadingDrawable = new com.scwang.smartrefresh.layout.internal.ProgressDrawable();
        //箭头
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.refresh_down);

        //刷新视图
        stateView = new ImageView(context);
        stateView.setImageDrawable(loadingDrawable);

        //布局视图添加到布局中
        addView(stateView, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20));
        addView(arrowView, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(30), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(30));
        addView(new View(context), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20), com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(20));
        addView(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Keeps the header at least 60 dp tall whatever its content.
        setMinimumHeight(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(60));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public com.scwang.smartrefresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        // The Translate style moves the header together with the content as it is pulled.
        return com.scwang.smartrefresh.layout.constant.SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStartAnimator(com.scwang.smartrefresh.layout.api.RefreshLayout layout, int height, int maxDragHeight) {
        //开始刷新
        stateView.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        arrowView.setVisibility(GONE);
    }

    @Override
    public int onFinish(com.scwang.smartrefresh.layout.api.RefreshLayout layout, boolean success) {
        //刷新结束
        loadingDrawable.stop();
        loadingDrawable.setVisible(false, false);
        arrowView.setVisibility(GONE);
        if (success) {
            stateView.setImageResource(R.drawable.refresh_ok);
            tipView.setText("刷新完成");
        } else {
            stateView.setImageResource(R.drawable.refresh_error);
            tipView.setText("刷新失败");
        }
        return 500;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onInitialized(com.scwang.smartrefresh.layout.api.RefreshKernel refreshKernel, int height, int maxDragHeight) {

    }

    @Override
    public void onPullingDown(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(com.scwang.smartrefresh.layout.api.RefreshLayout layout, com.scwang.smartrefresh.layout.constant.RefreshState oldState,
            com.scwang.smartrefresh.layout.constant.RefreshState newState) {
        switch (newState) {
            // None and PullDownToRefresh show only the arrow, turned back to its resting 0
            // degrees, and hide the text and icon.
            case None:
            case PullDownToRefresh:
                tipView.setVisibility(GONE);
                arrowView.setVisibility(VISIBLE);
                stateView.setVisibility(GONE);
                arrowView.animate().rotation(0);
                break;
            case ReleaseToRefresh:
                tipView.setVisibility(GONE);
                // Turns the arrow 180 degrees to show that letting go will refresh; icon and arrow
                // visibility stay as the pull state left them.
                arrowView.animate().rotation(180);
                break;
            case Refreshing:
                // Refreshing shows the tip text and state icon and hides the arrow.
                tipView.setVisibility(VISIBLE);
                tipView.setText("正在刷新...");
                stateView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                break;
            // Other states, such as the finish state, change nothing here, so the result icon and
            // text from onFinish stay visible.
            default:
                break;
        }
    }
}
