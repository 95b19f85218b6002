/*
 * Contract that EventHub.dispatch calls with an event code and its Bundle.
 */
package com.duanqu.qupai.logger.dispatch;

import android.os.Bundle;

/**
 * Listen for events.
 */
public interface EventListener {

    public void onEvent(int event, Bundle values);

}
