/*
 * Full-width confirmation dialog with title, content, cancel and OK texts from
 * common_buttons_dialog. The constructor inflates the layout and finds the views; callers fill the
 * texts through the getters, register separate cancel and OK callbacks, then call show(), which
 * sets MATCH_PARENT width after the parent shows the window.
 */
package com.lorratia.liao.conferencelive.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;

/**
 * 包含有两个按钮（取消和确定）的对话框
 */

public class TwoButtonDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView okView;

    public TwoButtonDialog(Context context) {
        super(context, R.style.Dialog);
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.common_buttons_dialog);

        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        cancelView = findViewById(R.id.dialog_cancel);
        okView = findViewById(R.id.dialog_ok);

    }

    /**
     * Each setter installs a click handler that forwards to the given listener only when it is
     * non-null; a second call replaces the first.
     */
    public void setOnCancelClickListener(final TwoButtonDialog.CancelListener cancelListener) {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancelClick(v);
                }
            }
        });
    }

    /**
     * Neither handler dismisses the dialog, so closing it is left to the listener.
     */
    public void setOnOkClickListener(final TwoButtonDialog.OkListener okListener) {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOkClick(v);
                }
            }
        });
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getOkView() {
        return okView;
    }

    /**
     * 充满屏幕对话框显示
     */
    public void show() {
        super.show();

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // The width is widened to MATCH_PARENT each time show() runs; the height keeps whatever
        // the style and layout give.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * One callback type per button; both receive the clicked view.
     */
    public interface CancelListener {
        void onCancelClick(View view);
    }

    public interface OkListener {
        void onOkClick(View view);
    }
}
