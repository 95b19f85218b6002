/*
 * Returns a brand-new e from every nf call; nothing is cached or shared.
 */
package com.media.recorder.core;

/**
 * 录制引擎的工厂。Each call builds a new engine; init must be called on it before use.
 */
public class g {

    public static e nf() {
        return new e();
    }
}
