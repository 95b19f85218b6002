/*
 * Enum singleton that reuses one Toast with a custom layout. Whichever show method runs first
 * creates the Toast and its TextView from that call's context. Later calls only replace the text,
 * and in showToastAt also the gravity, before showing it again.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;

public enum ToastUtils {

    INSTANCE;

    /**
     * Created lazily by the first call and kept for the life of the process; later contexts are
     * used only to resolve strings.
     */
    private Toast toast;

    private TextView toastText;

    public void showToast(Context context, String text){
        if(toast == null){
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            View layout= LayoutInflater.from(context).inflate(R.layout.common_toast_layout, null);
            toastText = layout.findViewById(R.id.toast_text);
            toast.setView(layout);
        }
        toastText.setText(text);
        toast.show();
    }

    public void showResToast(Context context, int resId){
        showToast(context, context.getString(resId));
    }

    public void showResToastAt(Context context, int resId, int y){
        showToastAt(context, context.getString(resId), y);
    }

    public void showToastAt(Context context, String text, int y) {
        if(toast == null){
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            View layout= LayoutInflater.from(context).inflate(R.layout.common_toast_layout, null);
            toastText = layout.findViewById(R.id.toast_text);
            toast.setView(layout);
        }
        // Gravity stays set on the shared toast, so a later showToast call appears at the last
        // position set here.
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, y);
        toastText.setText(text);
        toast.show();
    }

}
