/*
 * Wraps a recording engine in a FrameLayout. setupCamera adds a full-size SurfaceView, creates and
 * configures the engine, and fills cameraParams with rotation, facing, zoom and output settings.
 * When the surface is created, startPreview passes those params and the surface to the engine,
 * waiting in 100 ms steps until previewReady is true. Size changes on the surface reach the engine
 * and the tap math, and a destroyed surface resets the engine. Pinch scale factors and normalized
 * tap points go to the engine, and engine callbacks go to optional listeners. setupCamera must run
 * first, because cameraEngine is null until then.
 */
package com.lorratia.liao.conferencelive.utils.LiveCamera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.media.recorder.core.ErrorListener;
import com.media.recorder.core.RecordListener;
import com.media.recorder.core.StateListener;
import com.media.recorder.core.e;
import com.media.recorder.core.g;

import java.util.HashMap;
import java.util.Map;

public class LiveCameraView extends FrameLayout {

    /**
     * Zero until the first surfaceChanged. Taps are ignored while either value is zero, which also
     * avoids a division by zero.
     */
    int previewWidth = 0;
    int previewHeight = 0;
    private RecordStatusListener recordStatusListener;
    private NetworkStatusListener networkStatusListener;
    /**
     * Null until setupCamera. Every gesture, surface callback and toggle dereferences it.
     */
    private e cameraEngine;
    private SurfaceView cameraSurfaceView;
    /**
     * Set in surfaceCreated and never cleared. setupCamera passes it to the engine only if a
     * surface already exists.
     */
    private Surface previewSurface;
    /**
     * 是否是后置摄像头，默认是true
     */
    private boolean rearCamera = true;
    /**
     * 横屏还是竖屏，默认是竖屏
     */
    private boolean landscape = false;
    /**
     * preview是否准备好
     */
    private boolean previewReady = false;
    /**
     * 开关标示状态
     */
    private boolean flashOn = false;
    /**
     * Starts true to match the cy(1) call in setupCamera, so the first toggleBeauty call runs
     * cz(1) and returns false.
     */
    private boolean beautyOn = true;
    /**
     * 摄像头的状态
     */
    private int cameraFacing = 0;
    /**
     * 视频输出编码尺寸
     */
    private int outputResolution = 5;
    /**
     * Created in setupCamera together with the touch listener that feeds them, so both exist
     * before any touch arrives.
     */
    private GestureDetector mDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * 摄像头的配置
     */
    Map<String, Object> cameraParams;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private GestureDetector.OnGestureListener gestureListener;
    private OnTouchListener touchListener;
    private RecordListener engineListener;
    private StateListener engineStatusListener;
    private ErrorListener engineErrorListener;
    private final int zoomLimit = 100;
    /**
     * Surface 生命周期回调
     */
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Runs startPreview's retries; a destroyed surface cancels them.
     */
    private final Handler retryHandler = new Handler();

    public LiveCameraView(Context context) {
        this(context, null);
    }

    public LiveCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cameraParams = new HashMap<>();

        // onScale passes the raw scale factor between consecutive pinch events, a ratio near 1,
        // not a running total.
        scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                cameraEngine.setZoom(scaleGestureDetector.getScaleFactor());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Returning true here lets the detector go on to deliver onScale calls.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

            }
        };
        gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Example: a tap at (540, 960) on a 1080x1920 surface sends (0.5, 0.5), the same
                // point that onPrepared sends.
                if (previewWidth > 0 && previewHeight > 0) {
                    float x = motionEvent.getX() / previewWidth;
                    float y = motionEvent.getY() / previewHeight;
                    cameraEngine.g(x, y);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
                return false;
            }
        };
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both detectors see every event. Returning true takes the gesture, so its later
                // events (the UP, a second finger) come here too.
                mDetector.onTouchEvent(motionEvent);
                scaleDetector.onTouchEvent(motionEvent);
                return true;
            }
        };
        /**
         * 录制器状态回调，转发给recordStatusListener
         */
        engineListener = new RecordListener() {
            // Mapping: onFinish reports onCameraOpened, onProgress passes its int as
            // onPreviewFailed's error code, and onPrepared reports onPreviewStarted.
            @Override
            public void onFinish() {
                if (recordStatusListener != null) {
                    recordStatusListener.onCameraOpened();
                }
            }

            @Override
            public void onProgress(int i) {
                if (recordStatusListener != null) {
                    recordStatusListener.onPreviewFailed(i);
                }
            }

            @Override
            public void onPrepared() {
                if (recordStatusListener != null) {
                    recordStatusListener.onPreviewStarted();
                }
                // After the preview is announced, the centre point (0.5, 0.5) is sent to the
                // engine, in the same normalized units as a tap.
                cameraEngine.g(0.5f, 0.5f);
            }

            @Override
            public void onSeek() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        };
        // The engine's start and stop are reported as network available and lost. isRecording
        // returns the listener's shouldRetry, or false when no listener is set.
        engineStatusListener = new StateListener() {
            @Override
            public void onStart() {
                if (networkStatusListener != null) {
                    networkStatusListener.onNetworkAvailable();
                }
            }

            @Override
            public void onStop() {
                if (networkStatusListener != null) {
                    networkStatusListener.onNetworkLost();
                }
            }

            @Override
            public void onStatus(int i) {

            }

            @Override
            public boolean isRecording() {
                if (networkStatusListener != null) {
                    return networkStatusListener.shouldRetry();
                }
                return false;
            }
        };
        engineErrorListener = new ErrorListener() {
            @Override
            public void onError(int i) {

            }
        };
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceHolder.setKeepScreenOn(true);
                // Must be stored before startPreview runs, because startPreview passes
                // previewSurface, not the holder, to the engine.
                previewSurface = surfaceHolder.getSurface();
                startPreview(surfaceHolder);

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                // This size resizes the engine's preview and also scales tap coordinates in
                // onSingleTapUp.
                cameraEngine.setPreviewSize(width, height);
                previewWidth = width;
                previewHeight = height;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The engine is torn down here and a pending retry dropped. A new surface goes
                // through surfaceCreated and startPreview again.
                retryHandler.removeCallbacksAndMessages(null);
                cameraEngine.na();
                cameraEngine.reset();
            }
        };

    }

    /**
     * Must be called before the view's surface is created. It creates both the SurfaceView whose
     * callbacks start the preview and the engine that those callbacks use. previewReady takes the
     * permission outcome here, and setPreviewReady can change it later.
     */
    public LiveCameraView setupCamera(boolean permissionGranted) {
        this.previewReady = permissionGranted;
        cameraSurfaceView = new SurfaceView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cameraSurfaceView.setLayoutParams(layoutParams);
        addView(cameraSurfaceView);
        cameraSurfaceView.getHolder().addCallback(surfaceCallback);
        cameraSurfaceView.setOnTouchListener(touchListener);
        mDetector = new GestureDetector(cameraSurfaceView.getContext(), gestureListener);
        scaleDetector = new ScaleGestureDetector(cameraSurfaceView.getContext(), scaleListener);
        cameraEngine = g.nf();
        cameraEngine.init(getContext());
        cameraEngine.cy(1);
        cameraEngine.a(engineListener);
        cameraEngine.a(engineStatusListener);
        cameraEngine.a(engineErrorListener);
        // landscape is never changed in this class, so display-rotation is always stored as 0
        // here.
        cameraParams.put("display-rotation", landscape ? 90 : 0);
        cameraParams.put("camera-facing", cameraFacing);
        cameraParams.put("max-zoom-level", 3);
        cameraParams.put("output-resolution", outputResolution);
        // Usually null at this point because the SurfaceView has only just been added. The params
        // then reach the engine from startPreview instead.
        if (previewSurface != null) {
            cameraEngine.a(cameraParams, previewSurface);
        }
        return this;
    }

    /**
     * Returns the new state, where true means beauty is now on.
     */
    public boolean toggleBeauty() {
        if (beautyOn) {
            // cy and cz take the same flag value. Beauty uses 1 and flash uses 8.
            cameraEngine.cz(1);
        } else {
            cameraEngine.cy(1);
        }
        beautyOn = !beautyOn;
        return beautyOn;
    }

    /**
     * flashOn starts false, so the first call runs cy(8) and returns true.
     */
    public boolean toggleFlash() {
        if (flashOn) {
            cameraEngine.cz(8);
        } else {
            cameraEngine.cy(8);
        }
        flashOn = !flashOn;
        return flashOn;
    }

    public boolean switchCamera() {
        // "camera-facing" in cameraParams follows, so a later startPreview opens the same camera.
        rearCamera = !rearCamera;
        // Example: from the default rear camera, the first call stores CAMERA_FACING_FRONT (1) and
        // returns false.
        cameraParams.put("camera-facing", rearCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraEngine.mZ();
        return rearCamera;
    }

    private void startPreview(final SurfaceHolder holder) {
        // Reposts itself every 100 ms while previewReady is false and the surface lives. setupCamera
        // and a later grant (setPreviewReady) set previewReady.
        if (!previewReady) {
            //if the camera isn't ready, retry after a short delay
            retryHandler.postDelayed(new Runnable() {
                // Each retry reuses the same holder. The surface itself is read from
                // previewSurface only when the preview finally starts.
                @Override
                public void run() {
                    startPreview(holder);
                }
            }, 100);
            return;
        }
        // This also runs after every surface recreation, so the settings in cameraParams,
        // including a switched camera, are applied again.
        cameraEngine.a(cameraParams, previewSurface);
        // Uses the SurfaceView's measured size. surfaceChanged sets the size again with the
        // surface's own dimensions.
        cameraEngine.setPreviewSize(cameraSurfaceView.getMeasuredWidth(), cameraSurfaceView.getMeasuredHeight());
        // cameraFacing starts at 0, which equals CAMERA_FACING_BACK, so this branch runs only after
        // switchCamera has turned to the front camera.
        if ((int) cameraParams.get("camera-facing") == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraEngine.cy(1);
        }
    }

    /**
     * Package-private. LiveCameraActivity calls it with the permission outcome.
     */
    void setPreviewReady(boolean previewReady) {
        this.previewReady = previewReady;
    }

    /**
     * Optional, because every forward checks for null and drops events that arrive before
     * registration.
     */
    public void setRecordStatusListener(RecordStatusListener recordStatusListener) {
        this.recordStatusListener = recordStatusListener;
    }

    public void setOnLiveNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        this.networkStatusListener = networkStatusListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface RecordStatusListener {

        void onCameraOpened();

        void onPreviewFailed(int errorCode);

        void onPreviewStarted();
    }

    interface NetworkStatusListener {
        void onNetworkAvailable();

        void onNetworkLost();

        boolean shouldRetry();
    }
}
