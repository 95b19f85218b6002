/*
 * Full-width dialog with a title, a content text and one OK button, all from common_button_dialog.
 * Callers set the texts through the getters, attach an OK handler through setOnOkClickListener and
 * call show(), which widens the window after the parent shows it.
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

public class SingleButtonDialog extends Dialog{

    /**
     * Assigned once in the constructor via initViews; the getters expose them so callers can set
     * their text.
     */
    private TextView titleView;
    private TextView contentView;
    private TextView okView;

    public SingleButtonDialog(Context context) {
        super(context, R.style.Dialog);

        initViews();
    }

    private void initViews() {

        setContentView(R.layout.common_button_dialog);

        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        okView = findViewById(R.id.dialog_ok_text);

    }

    /**
     * A null listener leaves the button with a handler that does nothing; calling again replaces
     * the previous handler.
     */
    public void setOnOkClickListener(final SingleOkListener okListener) {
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
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Callback for the OK button; LiveDetailDialog uses it too.
     */
    public interface SingleOkListener {
        void onOkClick(View view);
    }
}
