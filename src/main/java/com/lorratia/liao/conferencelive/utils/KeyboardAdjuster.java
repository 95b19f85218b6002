/*
 * Lifts a target view when the soft keyboard would cover an anchor view, and drops it back when
 * the keyboard shrinks. attach registers a global layout listener on the activity's content view.
 * On each layout pass the listener takes the keyboard height as the screen height minus the bottom
 * of the visible window frame. setAnchorView measures how far the anchor sits from the screen
 * bottom, and setTargetView names the view whose top margin is changed. destroy removes the
 * listener.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardAdjuster {
    private Context mContext;
    private int previousKeyboardHeight = 0;
    private View rootView;
    private View targetView;
    private int screenHeight = 0;
    private View anchorView;
    private int anchorBottomSpace = 0;//锚点视图底部到屏幕底部的像素值
    /**
     * The context must be an Activity, because the constructor looks up its content view and
     * registers the listener immediately.
     */
    private KeyboardAdjuster(Context context) {
        this.mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        rootView = ((Activity) context).findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static KeyboardAdjuster attach(Context context) {
        return new KeyboardAdjuster(context);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * The measurement is posted so that it runs after the anchor has been laid out. Until then
     * anchorBottomSpace keeps its earlier value, which starts at 0.
     */
    public void setAnchorView(final View anchorView) {
        this.anchorView = anchorView;
        if (anchorView != null) {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                    int[] locations= new int[2];
                    anchorView.getLocationOnScreen(locations);
                    int y = locations[1];
                    int screemHeight = dm.heightPixels;
                        anchorBottomSpace = screemHeight - (y + anchorView.getHeight());
                }
            });
        }
    }

    public void destroy() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            ((Activity) mContext).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(r);

            // Example: a 1920 px screen whose visible frame ends at 1200 gives a keyboard height
            // of 720.
            int keyboardHeight = screenHeight - r.bottom;
            if (targetView != null) {
                // The target's layout params must be MarginLayoutParams, or this cast throws.
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
                if (keyboardHeight != previousKeyboardHeight) {
                    if (keyboardHeight > previousKeyboardHeight) {//软键盘弹出
                        // The target moves only when the keyboard is taller than the space below
                        // the anchor. Example: with 300 px below the anchor and a 720 px keyboard,
                        // the margin becomes 300 - 720 - 10 = -430. That leaves the anchor 10 px
                        // above the keyboard.
                        if (anchorBottomSpace < keyboardHeight) {
                            layoutParams.topMargin = anchorBottomSpace - keyboardHeight - 10;
                            targetView.setLayoutParams(layoutParams);
                        }


                    } else {//软键盘消失
                        // Any drop in height, not only a full close, resets the margin to 0.
                        if (layoutParams.topMargin != 0) {
                            layoutParams.topMargin = 0;
                            targetView.setLayoutParams(layoutParams);
                        }
                    }
                }
                // This is updated only while a target is set. A target added later is therefore
                // compared against the height last seen with a target.
                previousKeyboardHeight = keyboardHeight;
            }
        }
    };


}
