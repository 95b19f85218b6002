package com.media.recorder.core;

/**
 * 回调类
 */
public interface Callback {
}
