/*
 * Offline notice dialog that offers to log in again or to exit. getInstance caches one dialog and
 * builds a new one whenever it is asked for a different context. Logging in again starts
 * LoginActivity. Exiting clears the AppPrefs preferences, finishes the hosting Activity and starts
 * MainActivity.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.LoginActivity;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

public class LogoutDialog extends Dialog{

    private Context mContext;
    /**
     * Cached dialog, reused only while callers pass the same context object; it keeps a reference
     * to that context.
     */
    private static LogoutDialog instance = null;
    private TextView okView;
    private TextView cancelView;
    private TextView contentView;
    private TextView titleView;

    public static LogoutDialog getInstance(Context context){
        // The context is compared by reference, and it is checked again inside the lock so that
        // two threads with a new context build only one dialog.
        if(instance == null || instance.mContext != context){
            synchronized (LogoutDialog.class){
                if(instance == null || instance.mContext != context){
                    instance = new LogoutDialog(context);
                }
            }
        }
        return instance;
    }

    /**
     * Calling the public constructor directly creates a dialog outside the cache.
     */
    public LogoutDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        initView();
    }

    private void initView(){
        setContentView(R.layout.common_buttons_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        cancelView = findViewById(R.id.dialog_cancel);
        okView = findViewById(R.id.dialog_ok);
        // Outside taps do not dismiss the notice, so the user must pick one of the two buttons or
        // press back.
        setCanceledOnTouchOutside(false);
        titleView.setText("下线通知");
        contentView.setText("您的账号可能在另一台手机登录。如非本人操作，请立即更改密码。");
        okView.setText("重新登录");
        cancelView.setText("退出");

        okView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every key in the AppPrefs preferences; commit writes them synchronously,
                // so the clear is already on disk when MainActivity starts.
                SharedPreferences.Editor editor = AppPrefs.getPreferences(getContext()).edit();
                editor.clear();
                editor.commit();
                ((Activity)mContext).finish();
                // The context is cast to Activity and finished before MainActivity is started, so
                // it must be an Activity.
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                dismiss();
            }
        });
    }
}
