/*
 * Probes the camera by trying to open it and treats any exception as unavailable; a camera that
 * did open is released so other code can open it.
 */
package com.lorratia.liao.conferencelive.utils;

import android.hardware.Camera;

/**
 * 摄像头工具类
 */

public class CameraUtils {
    /**
     * 检测摄像头是否可用
     * @return
     */
    public static boolean isCameraAvailable(){
        Camera camera = null;
        boolean available = true;
        try{
            camera = Camera.open();
        }catch (Exception e){
            // 摄像头不可用
            available = false;
        }
        if (available && camera != null)    // 确定摄像头可用再释放掉
            camera.release();
        return available;
    }
}
