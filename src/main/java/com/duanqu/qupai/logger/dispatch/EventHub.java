/*
 * Keeps one process-wide hub with at most one listener; setListener replaces any earlier listener,
 * and dispatch silently drops events while no listener is set.
 */
package com.duanqu.qupai.logger.dispatch;

import android.os.Bundle;

/**
 * Dispatch event.
 */
public class EventHub {

    private static EventHub instance = new EventHub();
    private EventListener listener = null;

    public static EventHub getInstance() {
        return instance;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void dispatch(int event, Bundle values) {
        if (listener != null) {
            listener.onEvent(event, values);
        }
    }

}
