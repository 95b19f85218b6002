/*
 * One camera request, used alike for taking pictures, focusing and applying parameters, and told
 * apart by its integer key. A Builder collects key, areas, flash and focus modes, zoom and
 * rotation; build copies them into final fields, so later builder changes leave built requests
 * alone. The camera side fills in result and photo data, then notifyListener reports completion.
 */
package com.duanqu.qupai.camera.core;

import android.graphics.Rect;

/**
 * 拍照和聚焦都可以用此请求
 */
public final class CaptureRequest {

    private final int key;
    public final Rect focusArea = new Rect();
    public final Rect meteringArea = new Rect();
    public final String flashMode;
    public final String focusMode;
    public final int zoom;
    public final int rotation;

    private CaptureListener listener;

    /**
     * Starts at 1 and keeps that value unless the camera sets another, as LegacyCamera does with 4
     * when autofocus cannot run.
     */
    private int result  = 1;

    private byte[] photoData;

    CaptureRequest(Builder builder, CaptureListener listener) {
        this.key = builder.key;
        this.listener = listener;
        this.zoom = builder.zoom;
        this.flashMode = builder.flashMode;
        this.focusMode = builder.focusMode;
        // Rect.set copies coordinates, so the request owns its own rectangles.
        this.focusArea.set(builder.focusArea);
        this.meteringArea.set(builder.meteringArea);
        this.rotation = builder.rotation;
    }

    public int getKey(){
        return key;
    }

    public void setData(byte [] photoData){
        this.photoData = photoData;
    }

    public byte[] getData(){
        return photoData;
    }

    public void setResult(int result){
        this.result = result;
    }

    public int getResult(){
        return result;
    }

    /**
     * Does nothing for requests from buildDefault, which have no listener.
     */
    public void notifyListener(){
        if (listener != null) {
            listener.onCaptureComplete(this);
        }
    }

    public static class Builder {

        private int key;
        private final Rect focusArea = new Rect();
        private final Rect meteringArea = new Rect();
        private String flashMode;
        private String focusMode;
        private int zoom;
        private int rotation;

        public void setKey(int key) {
            this.key = key;
        }

        /**
         * Bounds are stored as given; an area with zero width or height makes LegacyCamera pass no
         * focus areas.
         */
        public void setFocusAreaBounds(int left, int top, int right, int bottom) {
            focusArea.set(left, top, right, bottom);
        }

        public void setFocusArea(Rect area) {
            focusArea.set(area);
        }

        public void setMeteringArea(Rect area) {
            meteringArea.set(area);
        }

        public void setFlashMode(String mode) {
            this.flashMode = mode;
        }

        public void setFocusMode(String mode){
            this.focusMode = mode;
        }

        public void setZoom(int zoom) {
            this.zoom = zoom;
        }

        public int getZoom() {
            return zoom;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public CaptureRequest build(CaptureListener listener) {
            return new CaptureRequest(this, listener);
        }

        public CaptureRequest buildDefault() {
            return build(null);
        }
    }

    public interface CaptureListener {

        void onCaptureComplete(CaptureRequest request);
    }

}
