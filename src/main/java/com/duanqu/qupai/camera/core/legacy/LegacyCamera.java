/*
 * Drives one camera through the legacy android.hardware.Camera API using two handlers.
 * WorkerHandler runs on the camera thread and serializes preview start, capture requests and
 * teardown; CallbackHandler runs on the looper of the constructing thread and delivers opened,
 * error, focus-moving, preview-started and request-complete notifications. Requests run one at a
 * time: currentRequest holds the one awaiting a camera callback, and pendingRequests keeps at most
 * the latest waiting request per key, drained by completeRequest while previewing.
 */
package com.duanqu.qupai.camera.core.legacy;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.camera.core.CameraController;
import com.duanqu.qupai.camera.core.CameraEventListener;
import com.duanqu.qupai.camera.core.CameraParameters;
import com.duanqu.qupai.camera.core.CaptureRequest;
import com.duanqu.qupai.camera.core.FaceDetectionCallback;
import com.duanqu.qupai.util.Assertions;
import com.duanqu.qupai.util.WeakHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LegacyCamera extends CameraController implements Camera.FaceDetectionListener {

    /**
     * Applied to the camera parameters and display orientation when preview starts, and shared
     * with the PreviewHelper.
     */
    protected final CameraParameters settings;

    private final SurfaceHolder previewHolder;

    private final SurfaceTexture previewTexture;

    private final PreviewHelper previewHelper;

    private final WorkerHandler workerHandler;

    private final CallbackHandler callbackHandler;

    /**
     * Requests that arrived while currentRequest was busy, in arrival order, with at most one
     * entry per key.
     */
    private List<CaptureRequest> pendingRequests = new ArrayList<CaptureRequest>();

    /**
     * Non-null from the moment handleRequest starts a request until completeRequest finishes it;
     * while set, new requests are queued.
     */
    private CaptureRequest currentRequest;

    private final FaceDetectionCallback faceListener;

    /** 截图回调 */
    private Camera.PictureCallback pictureCallback;

    /** 是否已关闭相机 */
    private boolean closed;

    /** 控制是否继续处理预览请求 */
    private boolean previewing = false;

    /**
     * Services are matched by runtime type; when two share a type the later one wins, and any
     * other object is ignored.
     */
    LegacyCamera(List<?> services, CameraParameters settings,
                 Callback callback, CameraDevice device) {
        super(device);
        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The legacy API leaves preview stopped after a picture, so it is restarted before
                // the request completes and the next queued one runs.
                currentRequest.setData(data);
                LegacyCamera.this.camera.startPreview();
                completeRequest(currentRequest);
            }
        };

        // Worker messages run on cameraThread; callback messages go to Looper.myLooper(), the
        // looper of the constructing thread.
        workerHandler = new WorkerHandler(cameraThread.getLooper(), this);
        callbackHandler = new CallbackHandler(Looper.myLooper(), this);

        PreviewHelper previewHelper = null;
        SurfaceHolder previewHolder = null;
        FaceDetectionCallback faceListener = null;
        SurfaceTexture previewTexture = null;

        for (final Object service : services) {
            if (service instanceof CameraEventListener) {
                previewHelper = new PreviewHelper(camera, (CameraEventListener) service, settings);
            } else if (service instanceof FaceDetectionCallback) {
                faceListener = (FaceDetectionCallback) service;
            } else if (service instanceof SurfaceHolder) {
                previewHolder = (SurfaceHolder) service;
            } else if (service instanceof SurfaceTexture) {
                previewTexture = (SurfaceTexture) service;
            }
        }

        this.previewHolder = previewHolder;
        this.previewHelper = previewHelper;
        this.faceListener = faceListener;
        this.previewTexture = previewTexture;
        this.settings = settings;
        this.callback = callback;

        // 初始化工作在workerHandler线程中执行
        workerHandler.obtainMessage(WorkerHandler.MSG_INIT).sendToTarget();
    }

    /**
     * 启动预览
     */
    public void startPreviewInternal() {

        // Failures while applying settings or starting preview post MSG_ERROR and return early,
        // leaving previewing false; a surface that cannot be attached also posts MSG_ERROR but
        // startup continues. Only a run that reaches the end posts MSG_OPEN.
        Camera.Parameters params = null;
        try {
            params = camera.getParameters();
            CameraDevice.applySettings(params, settings);
            camera.setParameters(params);
            camera.setDisplayOrientation(settings.orientation);

            // AutoFocusMoveCallback exists from API 16 and is registered only when the applied
            // focus mode is continuous; movement is forwarded to the callback thread as arg1 1 or
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(camera.getParameters().getFocusMode()) ||
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(camera.getParameters().getFocusMode())) {
                    camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                        @Override
                        public void onAutoFocusMoving(boolean start, Camera camera) {
                            callbackHandler.obtainMessage(CallbackHandler.MSG_FOCUS_MOVING,
                                    start ? 1 : 0, 0).sendToTarget();
                        }
                    });
                }
            }

        } catch (Throwable ex) {
            Log.e("CameraCapture", "", ex);
            callbackHandler.obtainMessage(CallbackHandler.MSG_ERROR).sendToTarget();
            return;
        }

        if (previewHelper != null) {
            previewHelper.start();
        }

        if (previewHolder != null) {
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException ex) {
                callbackHandler.obtainMessage(CallbackHandler.MSG_ERROR).sendToTarget();
            }
        }

        if (previewTexture != null) {
            try {
                camera.setPreviewTexture(previewTexture);
            } catch (IOException ex) {
                Log.e("CameraCapture", "failed to set preview texture", ex);
                callbackHandler.obtainMessage(CallbackHandler.MSG_ERROR).sendToTarget();
            }
        }

        try {
            camera.startPreview();
        } catch (Throwable ex) {
            Log.e("CameraCapture", "failed to start preview", ex);
            callbackHandler.obtainMessage(CallbackHandler.MSG_ERROR).sendToTarget();
            return;
        }

        // Face detection runs only with a listener and hardware support; otherwise any earlier
        // listener is cleared.
        if (faceListener != null && config.isFaceDetectionSupported()) {
            camera.setFaceDetectionListener(this);
            camera.startFaceDetection();
        } else {
            camera.setFaceDetectionListener(null);
        }

        // completeRequest drains the queue only while this is true.
        previewing = true;

        callbackHandler.obtainMessage(CallbackHandler.MSG_OPEN).sendToTarget();
    }

    void notifyOpened() {
        callback.onCameraOpened(this);
    }

    void notifyError() {
        callback.onCameraError(this);
    }

    @Override
    public void submitRequest(CaptureRequest request) {
        workerHandler.obtainMessage(WorkerHandler.MSG_REQUEST, request)
                .sendToTarget();
    }

    /**
     * Example: while a picture (key 8) is current, two autofocus requests (key 4) and then an
     * apply request (key 1) arrive; the second autofocus replaces the first, leaving pending as
     * [autofocus #2, apply].
     */
    void handleRequest(CaptureRequest request) {
        if (currentRequest != null) {
            // 移除之前和type相同的所有未处理的请求。
            // 总是应该只缓存最后一个请求
            for (int i = 0, count = pendingRequests.size(); i < count; i++) {
                final CaptureRequest r = pendingRequests.get(i);
                if (r.getKey() == request.getKey()) {
                    // Removing shifts later entries left, so i and count are decremented to
                    // revisit the same index.
                    pendingRequests.remove(r);
                    --i;
                    --count;
                }
            }
            pendingRequests.add(request);
            return;
        }
        currentRequest = request;
        switch (request.getKey()) {
        // Parameters apply synchronously, so currentRequest is released at once; this path posts
        // MSG_PREVIEW_START and never MSG_COMPLETE, so the request's listener is not called.
        case 1: // 应用参数
            applyParameters(request);
            currentRequest = null;
            break;

        // Picture and autofocus requests stay current until their camera callbacks call
        // completeRequest.
        case 8: // 拍照
            takePictureRequest(request);
            break;
        case 4: // 自动对焦
            handleAutoFocus(request);
            break;
        }
    }

    /**
     * 停止预览
     */
    void stopPreviewInternal() {
        // A failing stopPreview is passed to handleError and the rest of the teardown still runs.
        try {
            camera.stopPreview();

        } catch (Throwable ex) {
            handleError(3, ex);
        }

        if (previewHelper != null) {
            previewHelper.stop();
        }

        // With keepPreviewSurface the surface stays attached across stop and start.
        final boolean keepSurface = config.keepPreviewSurface;
        if (previewHolder != null && !keepSurface) {

            try {
                camera.setPreviewDisplay(null);
            } catch (IOException ex) {
                Log.e("CameraCapture", "setPreviewDisplay", ex);
            }
        }
        if (previewTexture != null && !keepSurface) {
            try {
                camera.setPreviewTexture(null);
            } catch (IOException ex) {
                Log.e("CameraCapture", "setPreviewTexture", ex);
            }
        }
        // Requests finishing after this are not followed by queued ones: completeRequest clears
        // the queue instead.
        previewing = false;
    }

    /**
     * Runs on the callback thread; the Camera argument is passed as null.
     */
    public void dispatchFocusMoving(boolean focusing) {
        if (focusCallback != null) {
            focusCallback.onFocusMoving(focusing, null);
        }
    }

    public void dispatchResult(CaptureRequest request) {
        request.notifyListener();
    }

    private void notifyPreviewStarted() {
        callback.onPreviewStarted(this);
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Log.d("CameraCapture", "face count: " + faces.length);
        faceListener.onFacesDetected(faces);
    }

    private void handleError(int type, Throwable ex) {
    }

    @Override
    public void close() {

        // The closed flag makes repeated calls post MSG_RELEASE once; the worker handles it with
        // stopPreviewInternal after any earlier queued messages.
        if (!closed) {
            closed = true;
            workerHandler.obtainMessage(WorkerHandler.MSG_RELEASE).sendToTarget();
        }
    }

    /**
     * Needs a focus mode containing auto, continuous-video or continuous-picture, and at least one
     * focus area. Otherwise, or when the camera refuses the call, it completes at once with
     * result 4.
     */
    private void handleAutoFocus(final CaptureRequest request) {
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getFocusMode() != null && (
                    (params.getFocusMode().contains("auto")
                    || (params.getFocusMode().contains("continuous-video")
                    || params.getFocusMode().contains("continuous-picture")))
                    && params.getMaxNumFocusAreas() >= 1)) {

                // Focus areas are set only when config reports at least one; a focus rectangle
                // with zero width or height passes null, otherwise one area with weight 1.
                if (config.maxNumFocusAreas > 0) {
                    params.setFocusAreas(request.focusArea.width() > 0 &&
                            request.focusArea.height() > 0 ?
                            Arrays.asList(new Camera.Area(request.focusArea, 1)) : null);
                }
                camera.setParameters(params);
                // The callback cancels the focus cycle and completes currentRequest whatever
                // success is, leaving its result as it was, 1 by default.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                        LegacyCamera.this.camera.cancelAutoFocus();
                        completeRequest(currentRequest);

                    }
                });
            } else {

                request.setResult(4);
                completeRequest(request);
            }
        } catch (RuntimeException e) {
            Log.e("CameraCapture", "Get Camera Parameters Error!", e);
            request.setResult(4);
            completeRequest(request);
        }
    }

    /**
     * Flash and focus modes change only when set on the request and zoom only when supported,
     * while rotation is always written.
     */
    private void applyParameters(CaptureRequest req) {
        final Camera.Parameters params = camera.getParameters();
        final String flashMode = req.flashMode;
        if (flashMode != null) {
            params.setFlashMode(flashMode);
        }
        if (config.isZoomSupported()) {
            params.setZoom(req.zoom);
        }
        params.setRotation(req.rotation);

        if (req.focusMode != null) {
            Log.d("FOCUS_MODE", "Camera set FocusMode " + req.focusMode);
            params.setFocusMode(req.focusMode);
        }
        camera.setParameters(params);
        scheduleNotifyPreview();
    }

    /**
     * On two device models, identified by Build.MODEL, with flash on or auto, an autofocus cycle
     * runs first and the picture is taken from its callback; elsewhere the picture is taken
     * immediately.
     */
    private void takePictureRequest(final CaptureRequest request) {
        boolean isNeedHoldOn = false;
        if (Build.MODEL.equals("MI 3") || Build.MODEL.equals("Mi-4c")) {
            Camera.Parameters params = camera.getParameters();
            if (params.getFlashMode() != null &&
                    (params.getFlashMode().contains("on") || params.getFlashMode().contains("auto"))) {
                isNeedHoldOn = true;
            }
        }

        if (isNeedHoldOn) {
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    LegacyCamera.this.camera.takePicture(null, null, null, pictureCallback);
                }
            });

        } else {
            camera.takePicture(null, null, null, pictureCallback);
        }
    }

    private  void scheduleNotifyPreview() {
        callbackHandler.obtainMessage(CallbackHandler.MSG_PREVIEW_START).sendToTarget();
    }

    /**
     * Must be called with the current request. MSG_COMPLETE is posted before the next request
     * starts, and that next request runs synchronously on the same call stack; when preview is
     * stopped, every queued request is dropped without notification.
     */
    private void completeRequest(final CaptureRequest request) {
        Assertions.assertEquals(request, currentRequest);
        callbackHandler.obtainMessage(CallbackHandler.MSG_COMPLETE, request).sendToTarget();
        currentRequest = null;
        if (!pendingRequests.isEmpty()) {
            if(previewing) {
                handleRequest(pendingRequests.remove(0));
            }
            else {
                pendingRequests.clear();
            }
        }
    }

    /**
     * Message codes only need to be distinct within this handler; WorkerHandler reuses 1 and 2 for
     * its own messages.
     */
    static class CallbackHandler extends WeakHandler<LegacyCamera> {

        private static final int MSG_OPEN = 1;
        private static final int MSG_ERROR = 2;

        private static final int MSG_FOCUS_MOVING = 8;
        private static final int MSG_PREVIEW_START = 9;
        private static final int MSG_COMPLETE = 16;

        CallbackHandler(Looper looper, LegacyCamera owner) {
            super(looper, owner);
        }

        @Override
        protected void onMessage(LegacyCamera owner, Message message) {

            switch (message.what) {

                case MSG_OPEN:
                    owner.notifyOpened();
                    break;

                case MSG_ERROR:
                    owner.notifyError();
                    break;
                case MSG_FOCUS_MOVING:
                    owner.dispatchFocusMoving(message.arg1 == 1);
                    break;
                case MSG_PREVIEW_START:
                    owner.notifyPreviewStarted();
                    break;
                case MSG_COMPLETE:
                    owner.dispatchResult((CaptureRequest) message.obj);
                    break;
            }
        }
    }

    /** 处理消息的线程 */
    static class WorkerHandler extends WeakHandler<LegacyCamera> {

        private static final int MSG_INIT = 1;
        private static final int MSG_REQUEST = 2;
        private static final int MSG_RELEASE = 18;

        WorkerHandler(Looper looper, LegacyCamera owner) {
            super(looper, owner);
        }

        @Override
        protected void onMessage(LegacyCamera owner, Message message) {
            // Runs on cameraThread and handles messages in posting order, so preview start,
            // requests and release never overlap one another here.
            switch (message.what) {
                case MSG_INIT:
                    owner.startPreviewInternal();
                    break;
                case MSG_RELEASE:
                    owner.stopPreviewInternal();
                    break;
                case MSG_REQUEST:
                    owner.handleRequest((CaptureRequest) message.obj);
                    break;
            }
        }
    }
}
