/*
 * Bottom sheet offering three actions: choose a photo from the album, take a photo, or cancel.
 * Each button dismisses the dialog first. The album action starts ImageSelectorActivity for a
 * result with request code 35, and the camera action goes to ImageCaptureHelper. Both rely on the
 * context being an Activity, which then receives the results.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.framelibrary.imageseletor.ImageCaptureHelper;
import com.lorratia.liao.framelibrary.imageseletor.ImageSelectorActivity;

public class ImagePickDialog extends Dialog{

    private Context mContext;

    /**
     * The context is later cast to Activity for startActivityForResult, so a non-Activity context
     * fails with ClassCastException when the album button is pressed.
     */
    public ImagePickDialog(Context context) {
        super(context, R.style.TakePictureDialog);
        mContext = context;
        initView();
    }

    private void initView(){
        // The shared layout's title1 to title3 rows are relabelled here as album, camera and
        // cancel.
        setContentView(R.layout.common_bottom_dialog_layout);
        TextView chooseFromAlbum = findViewById(R.id.title1);
        TextView takePhoto = findViewById(R.id.title2);
        TextView cancel = findViewById(R.id.title3);
        chooseFromAlbum.setText("从相册中选择");
        takePhoto.setText("拍照");
        cancel.setText("取消");

        //从相册中选择
        chooseFromAlbum.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                dismiss();
                // The chosen images return to the hosting Activity's onActivityResult under
                // request code 35, so that code must match there.
                Intent picker = new Intent(mContext, ImageSelectorActivity.class);
                ((Activity)mContext).startActivityForResult(picker, 35);
                ((Activity)mContext).overridePendingTransition(R.anim.activity_start, 0);
            }
        });

        //拍照
        takePhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                dismiss();
                ImageCaptureHelper.takePhoto(mContext);
            }
        });

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Set after show, so back and outside taps cannot close the sheet; only its three buttons
        // dismiss it.
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp= window.getAttributes();
        lp.gravity = Gravity.BOTTOM;//设置对话框底部显示
        // Width is the raw display width in pixels, which makes the sheet span the screen.
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(lp);
    }
}
