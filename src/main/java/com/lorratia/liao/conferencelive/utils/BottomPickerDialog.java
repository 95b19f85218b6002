/*
 * A three-row bottom sheet: the first two rows call listeners that the caller sets, and the third
 * row dismisses the sheet. The layout and the row texts are set up in the constructor. Listeners
 * are looked up only when a row is clicked, so they can be set at any time before the user taps.
 * Each time the sheet is shown, show() pins the window to the bottom at full width.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;

/**
 * Bottom sheet to pick where an image comes from: the album (first row), the camera (second row)
 * or cancel. The same sheet as ImagePickDialog, with the two actions left to the caller.
 */
public class BottomPickerDialog extends Dialog {

    private Title1ClickListener title1ClickListener;
    private Title2ClickListener title2ClickListener;

    public BottomPickerDialog(Context context) {
        // The dialog style comes from the app's resources, and the content view is filled
        // immediately after.
        super(context, R.style.TakePictureDialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.common_bottom_dialog_layout);
        TextView title1 = findViewById(R.id.title1);
        TextView title2 = findViewById(R.id.title2);
        TextView title3 = findViewById(R.id.title3);
        title1.setText("从相册中选择");
        title2.setText("拍照");
        title3.setText("取消");

        // The listener field is read at click time. A listener set after construction is therefore
        // still used, and a row with no listener does nothing.
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title1ClickListener != null) {
                    title1ClickListener.onTitle1Clicked(v);
                }
            }
        });
        // Like the first row, this does not dismiss the sheet, so the listener must dismiss it if
        // that is wanted.
        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title2ClickListener != null) {
                    title2ClickListener.onTitle2Clicked(v);
                }
            }
        });
        // Only the cancel row closes the sheet by itself.
        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle1ClickListener(Title1ClickListener listener) {
        title1ClickListener = listener;
    }

    public void setTitle2ClickListener(Title2ClickListener listener) {
        title2ClickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The attributes are changed after super.show(), and they are applied again on every show.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public interface Title1ClickListener {
        void onTitle1Clicked(View v);
    }

    public interface Title2ClickListener {
        void onTitle2Clicked(View v);
    }
}
