package com.media.recorder.core;

/**
 * 记录错误
 */

public interface ErrorListener {
    /*记录错误*/
    void onError(int errorCode);

}
