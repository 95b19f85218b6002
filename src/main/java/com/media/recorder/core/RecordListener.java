package com.media.recorder.core;

/**
 * Recorder events. onProgress reports elapsed time in milliseconds.
 */
public interface RecordListener {

    /*录制进度*/
    void onProgress(int milliSecond);

    /*视频生成完毕*/
    void onFinish();

    /**
     * 编码器准备完毕
     */
    void onPrepared();

    /*已完成切换模式*/
    void onSeek();

    /*已完成暂停*/
    void onPause();

    /*已完成继续*/
    void onResume();
}
