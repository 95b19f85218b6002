/*
 * Holds a watermark's file path, x and y position and opacity; with only a no-argument constructor
 * and getters, fields stay null or zero.
 */
package com.media.recorder.watermark;

/**
 * 水印
 */

public class Watermark {
    //水印文件地址
    private String path;
    //水印位置
    private int positionX;
    private int positionY;
    private int opacity;

    public Watermark() {
    }

    public String getPath() {
        return this.path;
    }

    public int getPositionX() {
        return this.positionX;
    }

    public int getPositionY() {
        return this.positionY;
    }

    public int getOpacity() {
        return this.opacity;
    }
}
