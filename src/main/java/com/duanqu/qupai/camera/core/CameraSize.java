/*
 * Immutable width and height pair; neither value is checked, so zero or negative sizes pass
 * through.
 */
package com.duanqu.qupai.camera.core;

/**
 * 相机尺寸（预览或拍照），in the camera's own landscape orientation.
 */
public final class CameraSize {

    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
