/*
 * Inflates a keypad layout and forwards its key taps to one listener: text keys report their
 * trimmed label through click, and image keys report remove. setOnChildClick walks the inflated
 * tree once in the constructor, so keys added later get no handler.
 */
package com.lorratia.liao.conferencelive.utils.PWView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.R;

public class CustomerKeyboard extends LinearLayout implements View.OnClickListener {
    private OnKeyboardClickListener clickListener;

    public CustomerKeyboard(Context context) {
        this(context, null);
    }

    public CustomerKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.kayboard, this);
        // Must run after inflate, since it only reaches views already in the tree.
        setOnChildClick(this);
    }

    public void setOnChildClick(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);

            // Recurses into nested groups and attaches the handler only to leaf views, so
            // container layouts themselves never react.
            if (child instanceof ViewGroup) {
                setOnChildClick((ViewGroup) viewGroup.getChildAt(i));
            } else {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // TextView subclasses such as Button take this branch; blank labels and a missing listener
        // are ignored, and views that are neither kind do nothing.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            String s = textView.getText().toString().trim();
            if (!TextUtils.isEmpty(s) && clickListener != null) {
                clickListener.click(s);
            }
        } else if (v instanceof ImageView) {
            if (clickListener != null) {
                clickListener.remove();
            }
        }
    }

    /**
     * 设置键盘按键点击事件监听器
     *
     * @param listener 监听器
     */
    public void setOnCustomerKeyboardClickListener(OnKeyboardClickListener listener) {
        clickListener = listener;
    }

    /**
     * Description: 键盘按键点击事件监听器.
     */
    public interface OnKeyboardClickListener {
        void click(String number);

        void remove();
    }
}
