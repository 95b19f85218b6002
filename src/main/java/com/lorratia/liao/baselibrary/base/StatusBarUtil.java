/*
 * Static helpers that style an activity's status bar by platform level. From Lollipop the window
 * colors the bar itself. On KitKat a translucent bar is combined with a colored view of the bar's
 * height, and below KitKat nothing changes. getStatusBarHeight supplies that height from the
 * system's own dimension resource.
 */
package com.lorratia.liao.baselibrary.base;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置
 */
public class StatusBarUtil {
    /**
     * 将Activity状态栏颜色设置为color
     *
     * @param activity Target Activity
     * @param color    Target Color
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View contentFrame = decorView.findViewById(android.R.id.content);

            View statusBarView = new View(activity);
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity)));
            statusBarView.setBackgroundColor(color);

            contentFrame.setBackgroundColor(color);
            // Added at the decor's top edge, this strip shows through the translucent bar as its
            // color.
            decorView.addView(statusBarView);

            // 内容布局设置
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // Fitting the first content child to system windows keeps it below the bar; this needs
            // the activity's layout already set, since getChildAt(0) is dereferenced.
            contentView.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    /**
     * 将Activity状态栏设置为透明
     *
     * @param activity Target Activity
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content extend under the status bar, which is then drawn
            // transparent.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the platform dimension status_bar_height; if the identifier is not found,
        // getIdentifier returns 0 and the lookup throws Resources.NotFoundException.
        return resources.getDimensionPixelOffset(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }
}
