/*
 * Static helpers that convert dp and sp to pixels using the screen's display metrics, and measure
 * a view's vertical position relative to the status bar. The status bar height is read from the
 * system's own dimension resource.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.view.View;

/**
 * Unit conversions and on-screen positions.
 */
public class DisplayUtils {

    /**
     * dp to px for this screen, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 2 dp at density 2.75 is 5.5, plus 0.5 gives 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp to px for this screen and the user's font scale, rounded to the nearest pixel.
     */
    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so the same sp gives more pixels
        // when the font is set larger.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The status bar's height in px, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        // The resource is looked up by name in the android package. A result of 0 means no such
        // resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The view's top edge measured from the bottom of the status bar, the origin a toast with
     * Gravity.TOP is placed from. Needs a laid-out view.
     */
    public static int getViewOffset(View view, Context context) {
        int[] location = new int[2];
        // location[1] is the view's top edge in screen coordinates, which include the status bar.
        // That is why the bar's height is subtracted.
        view.getLocationOnScreen(location);
        return location[1] - getStatusBarHeight(context);
    }
}
