/*
 * Switches a button view between an enabled look and a disabled look, based on boolean conditions
 * that must all be true; a null view is ignored.
 */
package com.lorratia.liao.conferencelive.utils;

import android.view.View;

import com.lorratia.liao.conferencelive.R;

/**
 * 按钮状态更新辅助类
 */
public class ButtonStateUtils {

    /**
     * 更新按钮状态
     * @param bool1
     * @param bool2
     * @param bool3
     * @param view
     * @param listener
     */
    public static void updateButtonState(boolean bool1,boolean bool2,boolean bool3,
            View view,View.OnClickListener listener){
        if (view != null) {
            // All three conditions must hold; any single false disables the button.
            boolean isTrue = bool1 && bool2 && bool3;
            if (isTrue) {
                // The listener is attached only on the enabled path; the disabled path keeps
                // whatever listener the view already had but turns clickability off.
                view.setOnClickListener(listener);
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.common_button_state);
            } else {
                view.setClickable(false);
                view.setBackgroundResource(R.drawable.button_not_used);
            }
        }
    }

    /**
     * 更新按钮背景
     * @param bool1
     * @param bool2
     * @param view
     * @param listener
     */
    public static void updateButtonBackground(boolean bool1,boolean bool2,View view,View.OnClickListener listener){
        if (view != null) {
            // Only the background changes here; the click listener and the clickable state stay as
            // they were.
            boolean isTrue = bool1 && bool2;
            if (isTrue) {
                view.setBackgroundResource(R.drawable.common_button_state);
            } else {
                view.setBackgroundResource(R.drawable.button_background_selector);
            }
        }
    }

    /**
     * Same steps as updateButtonState: all three flags true attaches the listener and enables the
     * view, otherwise it becomes unclickable with the disabled background.
     */
    public static void updateButtonStateAlt(boolean bool1,boolean bool2,boolean bool3,
                                         View view,View.OnClickListener listener){
        if (view != null) {
            boolean isTrue = bool1 && bool2 && bool3;
            if (isTrue) {
                view.setOnClickListener(listener);
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.common_button_state);
            } else {
                view.setClickable(false);
                view.setBackgroundResource(R.drawable.button_not_used);
            }
        }
    }
}
