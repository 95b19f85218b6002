package com.media.recorder.core;

/**
 * 状态监听
 */

public interface StateListener {
    //获得当前状态
    void onStatus(int status);

    //开始录制
    void onStart();

    //停止录制
    void onStop();

    //是否处于录制状态
    boolean isRecording();
}
