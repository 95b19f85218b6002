/*
 * Receives arrays of faces reported by camera face detection.
 */
package com.duanqu.qupai.camera.core;

import android.hardware.Camera;

/**
 * 人脸检测结果回调
 */
public interface FaceDetectionCallback {

    void onFacesDetected(Camera.Face[] faces);
}
