/*
 * A mutable width and height, both 0 until set.
 */
package com.media.recorder.core;

/**
 * 宽高尺寸。RecordConfig swaps mWidth and mHeight in place, so the fields stay package-visible.
 */
public class Size {
    /**
     * Package-visible so code in this package can change them without the setters.
     */
    int mWidth;
    int mHeight;

    public Size() {
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }
}
