/*
 * Maps between camera preview-buffer coordinates and the rotated, possibly mirrored on-screen
 * preview. Callers set rotation, sizes and a CameraConfig first; update() then rebuilds the
 * display matrix and its inverse, which mapRect and mapRectMirrored use to bring screen rectangles
 * back into preview space. computeSurfaceMatrix separately builds a matrix that crops the picture
 * to the config's crop size, fits it to the preview, mirrors it for the front camera and rotates
 * it about the oriented center.
 */
package com.duanqu.qupai.camera.core;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.duanqu.qupai.util.Assertions;

/**
 * 预览界面的旋转变换定义
 */
public class PreviewTransform {

    private int rotation;   // 预览界面旋转
    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final Matrix scratchMatrix = new Matrix();
    private final Rect pictureRect = new Rect();
    private final Rect previewRect = new Rect();
    private CameraConfig config;

    /**
     * Only right angles are accepted, so the default branches in the oriented getters cannot be
     * reached.
     */
    public void setRotation(int rotation) {
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            throw new IllegalArgumentException("unsupported rotation: " + rotation);
        }
        this.rotation = rotation;
    }

    public void setConfig(CameraConfig config) {
        this.config = config;
    }

    /**
     * Even sizes keep previewWidth/2 and previewHeight/2 exact for the integer centers used in the
     * matrices.
     */
    public void setPreviewSize(int width, int height) {
        if (width % 2 != 0 || height % 2 != 0) {
            throw new IllegalArgumentException("unsupported size: " + width + "x" + height);
        }
        previewWidth = width;
        previewHeight = height;
    }

    public int getOrientedWidth() {
        final int width;
        switch (rotation) {
        case 0:
        case 180:
            width = previewWidth;
            break;
        case 90:
        case 270:
            width = previewHeight;
            break;
        default:
            throw new AssertionError("unsupported rotation: " + rotation);
        }
        return width;
    }

    public int getOrientedHeight() {
        final int height;
        switch (rotation) {
        case 0:
        case 180:
            height = previewHeight;
            break;
        case 90:
        case 270:
            height = previewWidth;
            break;
        default:
            throw new AssertionError("unsupported rotation: " + rotation);
        }
        return height;
    }

    /**
     * For a back camera, a 640x480 preview at rotation 90 sends preview corner (0,0) through
     * (-320,-240) and the rotated (240,-320) to (480,0), the top-right of a 480x640 display.
     */
    public void update() {

        displayMatrix.reset();
        // Mirror around the vertical center line only for a front camera whose preview data is not
        // already mirrored.
        if (config.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (!config.previewDataMirrored) {
                displayMatrix.postScale(-1.0f, 1.0f, previewWidth /2, 0);
            }
        }

        final int previewCenterX;
        final int previewCenterY;
        switch (rotation) {
        case 0:
        case 180:
            previewCenterX = previewWidth /2;
            previewCenterY = previewHeight /2;
            break;
        case 90:
        case 270:
            previewCenterX = previewHeight /2;
            previewCenterY = previewWidth /2;
            break;
        default:
            throw new AssertionError("unsupported rotation: " + rotation);
        }
        displayMatrix.postTranslate(-previewWidth /2, -previewHeight /2);
        displayMatrix.postRotate(rotation);
        displayMatrix.postTranslate(previewCenterX, previewCenterY);

        // mapRect relies on this inverse; until the first update() both matrices are still
        // identity.
        Assertions.assertTrue(displayMatrix.invert(inverseMatrix));
    }

    /**
     * Maps a screen-space rectangle back into preview-buffer coordinates using the inverse from
     * the last update().
     */
    public void mapRect(RectF rect) {
        inverseMatrix.mapRect(rect);
    }

    /**
     * 将坐标转换到镜像坐标
     */
    public void mapRectMirrored(RectF rect) {
        // After the inverse mapping, the x range is reflected across the preview width again for
        // an unmirrored front camera, so left 100 and right 200 in a 640-wide preview become 440
        // and 540.
        mapRect(rect);
        if (config.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (!config.previewDataMirrored) {
                float left = previewWidth - rect.right;
                float right = previewWidth - rect.left;

                rect.left = left;
                rect.right = right;
            }
        }
    }

    /**
     * 拷贝预览的显示矩阵
     */
    public void copyDisplayMatrix(Matrix matrix) {
        matrix.set(displayMatrix);
    }

    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    /**
     * Needs config.cropSize plus picture and preview sizes; the chain scales the picture into its
     * centered crop rectangle, shifts that onto the preview's crop rectangle, then stretches the
     * preview crop to the full preview before mirroring and rotating.
     */
    public void computeSurfaceMatrix(Matrix matrix) {

        final CameraSize cropSize = config.cropSize;
        computeFitRect(cropSize.width, cropSize.height,
                pictureWidth, pictureHeight, 1, pictureRect);

        computeFitRect(cropSize.width, cropSize.height,
                previewWidth, previewHeight, 1, previewRect);

        matrix.setScale(pictureRect.width() / (float)pictureWidth,
                        pictureRect.height() / (float)pictureHeight);
        matrix.postTranslate(pictureRect.left - previewRect.left,
                            pictureRect.top - previewRect.top);
        matrix.postScale(previewWidth / (float)previewRect.width(),
                        previewHeight / (float)previewRect.height());

        // Unlike update(), this flip ignores previewDataMirrored.
        if (config.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1.0f, 1.0f, previewWidth / 2, 0);
        }

        matrix.postTranslate(-previewWidth / 2, -previewHeight / 2);
        matrix.postRotate(rotation);
        final int centerX = getOrientedWidth() / 2;
        final int centerY = getOrientedHeight() / 2;
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Largest rectangle with the destination's aspect that fits centered in the source: a 480x480
     * source and 640x480 destination give height 480/640*480 = 360, so the result is (0, 60, 480,
     * 420).
     */
    private static void computeFitRect(int srcWidth, int srcHeight,
                                int dstWidth, int dstHeight,
                                float zoom,
                                Rect dstRect) {

        float rectWidth = (float) Math.floor(srcWidth / zoom);
        float rectHeight = (float) Math.floor(srcHeight / zoom);
        if (dstHeight * rectWidth > dstWidth * rectHeight) {
            rectWidth = rectHeight / dstHeight * dstWidth;
        } else {
            rectHeight = rectWidth / dstWidth * dstHeight;
        }

        final int left = Math.round((srcWidth - rectWidth) / 2);
        final int top = Math.round((srcHeight - rectHeight) / 2);
        dstRect.set(left, top,
                    Math.round(rectWidth) + left, Math.round(rectHeight) + top);
    }

}
