/*
 * Dialog that shows a caller-supplied layout docked at the bottom of the screen at full width,
 * with a height derived from the screen size each time it is shown. Instances come only from
 * create, and findView exposes the layout's views to the caller.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorratia.liao.conferencelive.R;

public class BottomDialog extends Dialog{

    private Context mContext;

    private BottomDialog(Context context, int layoutId) {
        super(context, R.style.video_detail_dialog_style);
        mContext = context;
        setLayout(layoutId);
    }

    public static BottomDialog create(Context context, int layoutId){
        return new BottomDialog(context, layoutId);
    }

    private void setLayout(int layoutId){
        setContentView(layoutId);
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view class fails there
     * with ClassCastException.
     */
    public <T extends View> T findView(int id){
        return findViewById(id);
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show, so gravity, animation and size are set
        // on the window that is actually displayed.
        super.show();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setAttributes(window.getAttributes());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度按照屏幕大小
        // Height is the screen height minus 0.6 × width, the status bar and 42dp. For example, on
        // 1920x1080 with a 63px status bar and 42dp = 126px: 1920 − 648 − 63 − 126 = 1083px.
        params.height = (int)(height - width * 0.6 - DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.dpToPx(getContext(), 42.0F));
        window.setAttributes(params);
    }
}
