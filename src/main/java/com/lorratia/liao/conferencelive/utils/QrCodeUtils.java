/*
 * Starts a scanning screen for a result, reads the scanned text from the returned intent, and
 * renders text into a QR bitmap with ZXing. Scanning starts only after a camera probe succeeds,
 * and the caller's onActivityResult hands its result code and intent to getScanResult.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.utils.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;

/**
 * 二维码扫描或制作工具类
 *
 */
public class QrCodeUtils {

    /**
     * 打开二维码扫描界面
     * @param context
     */
    //扫描二维码
    public static void startCaptureActivity(Context context) {
        // The context is cast to Activity, so it must be one; the scan is launched with request
        // code 1 and a custom enter animation.
        if (CameraUtils.isCameraAvailable()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            ((Activity) context).startActivityForResult(intent, 1);
            ((Activity) context).overridePendingTransition(R.anim.activity_start, 0);
        } else {
            Toast.makeText(context, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回二维码扫描结果
     * @param resultCode
     * @param data
     */
    public static String getScanResult(int resultCode, Intent data) {
        // Only result code 161 yields the "qr_scan_result" extra; any other code returns null
        // without reading the intent.
        if (resultCode == 161) {
            return data.getExtras().getString("qr_scan_result");
        }
        return null;
    }

    /**
     * 创建二维码
     *
     * @param content
     */
    public static Bitmap createQrCode(String content) {

        Bitmap bitmap = null;

        if(!TextUtils.isEmpty(content) ) {
            try {
                // Re-reads the UTF-8 bytes as ISO-8859-1, so each byte becomes one character,
                // which the encoder writes back as that byte.
                content = new String(content.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();

        try {

            // Encodes a 500 by 500 pixel QR matrix; a WriterException or an
            // IllegalArgumentException leaves the returned bitmap null.
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(content, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500);
            com.journeyapps.barcodescanner.BarcodeEncoder barcodeEncoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);

        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException iae) {

        }
        return bitmap;
    }
}
