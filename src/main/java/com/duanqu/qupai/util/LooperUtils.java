/*
 * Stops the Looper behind a Handler, using quitSafely on API 18 and above and a posted quit on
 * older versions.
 */
package com.duanqu.qupai.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class LooperUtils {

    /**
     * Isolated behind TargetApi so that the API 18 call is only reached after the SDK check in
     * quitHandlerLooper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void quitLooperSafely(Looper looper) {
        looper.quitSafely();
    }

    public static void quitHandlerLooper(Handler handler) {
        final Looper looper = handler.getLooper();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            quitLooperSafely(looper);
        } else {
            // The quit is posted as a message, so messages already queued ahead of it still run
            // before the looper stops.
            Runnable quitTask = new Runnable() {
                @Override
                public void run() {
                    looper.quit();
                }
            };
            handler.post(quitTask);
        }
    }
}
