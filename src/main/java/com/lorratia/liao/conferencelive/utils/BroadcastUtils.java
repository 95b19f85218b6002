package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtils {

    /**
     * 通过context发送Action为action子的广播
     *
     * @param context 上下文对象
     * @param action  广播动作
     */
    public static void sendActionBroadcast(Context context, String action) {
        // Implicit broadcast that carries only the action, so receivers get no extras.
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param intent
     */
    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
