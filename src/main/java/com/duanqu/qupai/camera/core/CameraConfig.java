/*
 * Plain holder of one opened camera's fixed facts and current choices, written by the backend
 * through the Capabilities subclass and read by controllers and callers. The two helper checks
 * derive support from the fields: zoom from a non-null zoomRatios, and face detection from a
 * positive face count.
 */
package com.duanqu.qupai.camera.core;

/**
 * 相机的能力与数据方向。Filled by the camera backend from the opened camera (see
 * legacy.ParamCapabilities); sizes are in the sensor's orientation.
 */
public class CameraConfig {

    public int id;

    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int facing;

    /**
     * Sensor orientation in degrees, as in Camera.CameraInfo.orientation.
     */
    public int orientation;

    /**
     * 前置摄像头的预览数据是否已经镜像
     */
    public boolean previewDataMirrored;

    public int pictureDataRotation;

    /**
     * 停止预览时保留预览的Surface
     */
    public boolean keepPreviewSurface;

    /**
     * Sorted by shorter side, then by area.
     */
    public CameraSize[] previewSizes;

    public CameraSize preferredPreviewSize;

    /**
     * 输出画面的裁剪尺寸
     */
    public CameraSize cropSize;

    /**
     * Zoom ratios in hundredths (100 = 1x), one per zoom index; null when zoom is not supported.
     */
    public int[] zoomRatios;

    /**
     * The compensation index times the step gives exposure in EV, as in Camera.Parameters. With
     * step 0.5 and a range of -4 to 4, the camera covers -2 to +2 EV.
     */
    public float exposureCompensationStep;
    public int minExposureCompensation;
    public int maxExposureCompensation;

    public CameraSize[] pictureSizes;
    public CameraSize pictureSize;

    public boolean videoStabilizationSupported;

    /**
     * 支持的闪光灯模式, never null once filled.
     */
    public String[] flashModes;

    /**
     * 当前闪光灯模式
     */
    public String flashMode;

    public int maxNumFocusAreas;

    public int maxNumDetectedFaces;

    public boolean isFaceDetectionSupported() {
        return maxNumDetectedFaces > 0;
    }

    public boolean isZoomSupported() {
        return zoomRatios != null;
    }

    /**
     * Base for the backend classes that read these values from a camera.
     */
    public static abstract class Capabilities extends CameraConfig {

        /**
         * Only backend subclasses can replace the flash mode list.
         */
        protected void setFlashModes(String[] modes) {
            flashModes = modes;
        }
    }
}
