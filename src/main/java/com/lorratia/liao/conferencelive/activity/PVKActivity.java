/*
 * Drives a two-button QR screen through QrCodeUtils. One button starts a scan activity, and the
 * text it returns is shown as a toast in onActivityResult. The other button builds a QR bitmap
 * from a fixed string and shows it in the image view. Resume and pause are also reported to
 * MobclickAgent.
 */
package com.lorratia.liao.conferencelive.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.utils.QrCodeUtils;
import com.umeng.analytics.MobclickAgent;

public class PVKActivity extends FragmentActivity {

    private TextView messageText;
    private int state=1;
    private int RESULT_OK = 0x00a1;
    ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvk);
        messageText = findViewById(R.id.mtext);
        qrImage = findViewById(R.id.image);
    }

    /**
     * Has the public void (View) signature that a layout click attribute needs; the scan result
     * comes back later through onActivityResult.
     */
    public void click(View view){
        QrCodeUtils.startCaptureActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so the result code and data of any returned activity are
        // passed to getScanResult.
        String info = QrCodeUtils.getScanResult(resultCode, data);
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    public void click2(View view){
        Bitmap bitmap = QrCodeUtils.createQrCode("生成二维码");
        qrImage.setImageBitmap(bitmap);
    }


    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause in onPause form a pair for each visible period
        // of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
