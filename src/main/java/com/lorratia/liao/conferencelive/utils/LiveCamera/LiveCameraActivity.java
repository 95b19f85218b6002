/*
 * Hosts the live camera preview screen. onCreate injects the views, settles camera and microphone
 * permission, and passes the result to LiveCameraView.setupCamera. It also shows toasts for the
 * view's status callbacks and routes four buttons to camera switch, orientation, flash and beauty
 * actions. On API 23 and above, a missing permission starts a request whose answer arrives later
 * in onRequestPermissionsResult. That answer reaches the view through setPreviewReady, which lets
 * the view's waiting preview start. Below API 23 permissions are treated as granted.
 */
package com.lorratia.liao.conferencelive.utils.LiveCamera;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.Toast;

import com.duanqu.qupai.logger.a_2;
import com.lorratia.liao.conferencelive.R;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class LiveCameraActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Both permissions are checked and requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private final static String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    @ViewInject(R.id.camera_surface)
    private LiveCameraView cameraView;
    @ViewInject(R.id.switch_camera_tv)
    private View switchCameraView;
    @ViewInject(R.id.orientation_tv)
    private View orientationView;
    @ViewInject(R.id.switch_Flash_tv)
    private View flashView;
    @ViewInject(R.id.switch_beauty_tv)
    private View beautyView;
    @ViewInject(R.id.camera_surface_bg)
    private View cameraBackground;
    /**
     * Written only by toggleOrientation, which recomputes it from the current configuration on
     * each call.
     */
    private boolean landscape = false;
    /**
     * Passed to setupCamera in onCreate; a later grant is passed on to the view.
     */
    private boolean permissionGranted = false;
    private a_2.a_3 loggerListener = new a_2.a_3() {
        @Override
        public void sO() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_camera);
        // The layout must be set first, because injection fills the @ViewInject fields from it.
        // Those fields are null before this call.
        x.view().inject(this);

        // When a request is issued here, permissionGranted is still false at setupCamera, so the
        // view's preview waits until the grant arrives.
        if (Build.VERSION.SDK_INT >= 23) {
            requestCameraPermissions();
        } else {
            permissionGranted = true;
        }
        //init camera
        cameraView.setupCamera(permissionGranted);
        cameraView.setRecordStatusListener(new LiveCameraView.RecordStatusListener() {
            @Override
            public void onCameraOpened() {
                Toast.makeText(LiveCameraActivity.this, "摄像头打开成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPreviewFailed(int errorCode) {
                Toast.makeText(LiveCameraActivity.this, "预览失败" + errorCode, Toast.LENGTH_SHORT).show();
            }

            /**
             * 预览打开成功后，显示surfaceView及其背景
             */
            @Override
            public void onPreviewStarted() {
                Toast.makeText(LiveCameraActivity.this, "预览打开成功", Toast.LENGTH_SHORT).show();
                // The surface and its background are made visible only once the preview has
                // started.
                cameraView.setVisibility(View.VISIBLE);
                cameraBackground.setVisibility(View.VISIBLE);

            }
        });

        //set listeners
        bindClickListeners();
    }

    /**
     * Must run after injection, because the four views are null before it.
     */
    public void bindClickListeners() {
        switchCameraView.setOnClickListener(this);
        orientationView.setOnClickListener(this);
        flashView.setOnClickListener(this);
        beautyView.setOnClickListener(this);
    }

    /**
     * If any one permission is missing, a single request asks for both. If both are held, the flag
     * is set synchronously so that setupCamera sees true.
     */
    private void requestCameraPermissions() {
        boolean denyPermission = false;
        for (String p : requiredPermissions) {
            if (PermissionChecker.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                denyPermission = true;
            }
        }
        if (denyPermission) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        } else {
            permissionGranted = true;
        }
    }

    /**
     * The landscape flag is read from the orientation in force, since rotation recreates the
     * activity.
     */
    public void toggleOrientation() {
        // Example: in portrait the check gives false, landscape is requested, and the flag ends up
        // true.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        landscape = !landscape;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
        );
        // Only request code 1 is handled, and other codes are ignored.
        switch (requestCode) {
            case 1:
                boolean result = true;
                // A denial of any permission other than the two listed leaves messageId at 0, so
                // it neither shows a toast nor clears result.
                for (int j = 0; j < permissions.length; j++) {
                    if (grantResults[j] == PackageManager.PERMISSION_DENIED) {
                        int messageId = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[j])) {
                            messageId = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[j])) {
                            messageId = R.string.no_record_audio_permission;
                        }
                        if (messageId != 0) {
                            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
                            result = false;
                        }
                    }
                }
                permissionGranted = result;
                // true ends the view's 100 ms retry loop, so the preview starts on the live
                // surface. false keeps the loop retrying.
                cameraView.setPreviewReady(permissionGranted);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The ids match the four views wired in bindClickListeners, and any other id does nothing.
        // The booleans returned by the view's toggles are discarded.
        switch (view.getId()) {
            case R.id.switch_camera_tv:
                cameraView.switchCamera();
                break;
            case R.id.orientation_tv:
                this.toggleOrientation();
                break;
            case R.id.switch_Flash_tv:
                cameraView.toggleFlash();
                break;
            case R.id.switch_beauty_tv:
                cameraView.toggleBeauty();
                break;
            default:
                break;
        }
    }
}
