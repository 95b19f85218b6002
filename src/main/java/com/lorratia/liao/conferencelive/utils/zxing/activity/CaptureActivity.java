/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, while the surface arrives separately through the SurfaceHolder callbacks; whichever of
 * the two is ready last calls startPreview. Every preview frame goes to onPreviewFrame, which
 * decodes it with a reader limited to QR codes. The first success removes the preview callback,
 * sets the result and finishes the activity.
 */
package com.lorratia.liao.conferencelive.utils.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorratia.liao.conferencelive.R;

import java.io.IOException;
import java.util.Collections;

/**
 * 二维码扫描: shows the camera preview and decodes its frames with zxing. The first QR code found
 * is returned with result code 161 and the extra "qr_scan_result" (see QrCodeUtils).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between onResume and onPause, or not at all if opening failed.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs both this and the
     * camera.
     */
    private SurfaceHolder surfaceHolder;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // With only QR_CODE allowed, the reader does not try other barcode formats on each frame.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.QR_CODE)));
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no id opens the first back-facing camera and throws a
            // RuntimeException when it cannot be opened.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // the callers check the camera first; nothing to scan with
            finish();
            return;
        }
        // Turns only the on-screen preview to portrait; the frames passed to onPreviewFrame keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated. It returns until both exist, so the second
        // of the two starts the preview.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not stopped here; onPause does that.
        surfaceHolder = null;
    }

    /**
     * Each preview frame (NV21: its first width*height bytes are the luminance) is decoded.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame with no crop and no horizontal mirroring (the final false).
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // decodeWithState reuses the QR-only hints set in onCreate, rather than resetting them
            // on every frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // A frame without a code just waits for the next frame; the finally block still resets
            // the reader.
            return;
        } finally {
            reader.reset();
        }
        // Stops further frames so the result is delivered only once while finish takes effect.
        camera.setPreviewCallback(null);
        Intent intent = new Intent();
        intent.putExtra("qr_scan_result", result.getText());
        setResult(161, intent);
        finish();
    }
}
