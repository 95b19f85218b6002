/*
 * Mutable, cloneable settings record for a camera session: preview and picture sizes, orientation,
 * JPEG quality, frame rate, focus, zoom and mirroring, with continuous-video focus, quality 100
 * and 30 fps as defaults.
 */
package com.duanqu.qupai.camera.core;

import android.hardware.Camera;

public final class CameraParameters implements Cloneable {

    public boolean autoFocus;

    /**
     * 预览的宽度
     */
    public int previewWidth;

    /**
     * 预览的高度
     */
    public int previewHeight;

    /**
     * 拍摄照片的宽度
     */
    public int pictureWidth;

    /**
     * 拍摄照片的高度
     */
    public int pictureHeight;

    /**
     * 预览的视图的方向
     */
    public int orientation;

    /**
     * Jpeg编码的质量
     */
    public int jpegQuality;

    /**
     * 帧率
     */
    public int frameRate;

    /**
     * 彩色滤镜
     */
    public int colorEffect;

    /**
     * 是否需要执行镜像
     */
    public boolean mirror;

    /**
     * 焦点模式
     */
    public String focusMode;

    /**
     * 缩放级别
     */
    public int zoomLevel;

    {
        jpegQuality = 100;
        autoFocus = true;
        colorEffect = 0;
        focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        frameRate = 30;
    }

    /**
     * Shallow copy through copy(); every field is a primitive or a String, so the clone shares
     * nothing mutable.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Width as seen on screen: preview dimensions swap at 90 or 270 degrees, so 1280x720 at
     * orientation 90 gives 720 here and 1280 from getDisplayHeight.
     */
    public int getDisplayWidth() {
        switch (orientation) {
            case 90:
            case 270:
                return previewHeight;
            default:
                return previewWidth;
        }
    }

    public int getDisplayHeight() {
        switch (orientation) {
            case 90:
            case 270:
                return previewWidth;
            default:
                return previewHeight;
        }
    }

    public CameraParameters copy() {
        try {
            return (CameraParameters) super.clone();
        } catch (CloneNotSupportedException ex) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(ex);
        }
    }
}
