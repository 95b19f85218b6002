/*
 * Shows a fixed number of password cells as a bordered box split by divider lines, with one filled
 * dot per character entered. The view is disabled and has no cursor, so callers feed input through
 * appendInput and deleteLastChar. appendInput reports the password to the commit listener once
 * mMaxLength characters are reached. onDraw skips EditText's own text drawing and recomputes the
 * cell width on every pass before drawing border, dividers and dots with one shared Paint.
 */
package com.lorratia.liao.conferencelive.utils.PWView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.lorratia.liao.conferencelive.AttrTable;

/**
 * Description: 密码输入窗.
 */
public class PassWordEditText extends EditText {
    // 输入密码最大长度
    private int mMaxLength = 6;
    // 每个格子的宽度
    private int mCellWidth;
    // 画笔
    private Paint mPaint;
    // 输入框边界颜色
    private int mBorderColor = Color.parseColor("#d1d2d6");
    // 边框宽度
    private int mBorderWidth = 1;
    // 边框圆角度
    private int mCornerRadius = 0;
    // 输入框内分割线的颜色
    private int mDividerColor = mBorderColor;
    // 分割线宽度
    private int mDividerWidth = 1;
    // 密码点的颜色，默认为分割线颜色
    private int mDotColor = mDividerColor;
    // 密码点半径
    private int mDotRadius = 4;

    /**
     * Receives the password in appendInput once mMaxLength characters are reached; it is optional.
     */
    private OnPasswordCommitListener commitListener;

    public PassWordEditText(Context context) {
        this(context, null);
    }

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initAttributes(context, attrs);
        // Runs after initAttributes, so a length set in XML takes effect here.
        setMaxEms(mMaxLength);
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setCursorVisible(false);
        setEnabled(false);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Styleable indices map to fields as follows: 0 is the length, 1 the dot radius, 2 the dot
        // colour, 3 the divider width, 4 the divider colour, 5 the border width, 6 the border
        // colour and 7 the corner radius; missing values keep the defaults converted from dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrTable.Styleable.PassWordEditText);
        mDividerWidth = (int) typedArray.getDimension(3, dpToPx(mDividerWidth));
        mDotRadius = (int) typedArray.getDimension(1, dpToPx(mDotRadius));
        mBorderWidth = (int) typedArray.getDimension(5, dpToPx(mBorderWidth));
        mCornerRadius = (int) typedArray.getDimension(7, 0);
        mBorderColor = typedArray.getColor(6, mBorderColor);
        mDividerColor = typedArray.getColor(4, mDividerColor);
        // Without an XML value the dot colour falls back to the divider colour just read, not to
        // its own field default.
        mDotColor = typedArray.getColor(2, mDividerColor);
        mMaxLength = typedArray.getInt(0, mMaxLength);
        typedArray.recycle();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell width is what remains after the dividers, shared evenly: width 300, length 6 and
        // divider 3 give (300 − 15) / 6 = 47.
        mCellWidth = (getWidth() - (mMaxLength - 1) * mDividerWidth) / mMaxLength;
        // The order matters because each helper resets only some Paint settings, and drawDots
        // leaves FILL set until drawBorder restores STROKE.
        drawBorder(canvas);
        drawDividers(canvas);
        drawDots(canvas);
    }

    /**
     * 添加输入字符
     *
     * @param s 字符串
     */
    public void appendInput(String s) {
        if (!TextUtils.isEmpty(s)) {
            String text = getText().toString().trim();
            text += s;
            // With length 6, "12345" plus "6" is set and committed as "123456"; "123456" plus "7"
            // is not set, and "123456" is committed again.
            if (text.length() >= mMaxLength) {
                if (text.length() == mMaxLength) {
                    setText(text);
                }

                if (commitListener != null) {
                    // Longer input, from a multi-character s or an already full box, is cut to
                    // mMaxLength before committing.
                    if (text.length() > mMaxLength) {
                        text = text.substring(0, mMaxLength);
                    }
                    commitListener.onCommit(text);
                }
            } else {
                setText(text);
            }
        }
    }

    /**
     * 删除最后一位输入字符
     */
    public void deleteLastChar() {
        String text = getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            // Removes one trailing character from the trimmed text; empty text is left as is.
            setText(text.substring(0, text.length() - 1));
        }
    }

    /**
     * 绘制密码点数
     *
     * @param canvas 画布
     */
    private void drawDots(Canvas canvas) {
        int length = getText().length();
        mPaint.setColor(mDotColor);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length; i++) {
            // Cell i starts after the border and i cells plus dividers: with border 1, cell 47 and
            // divider 3, dot 0 is centred at 1 + 23 = 24.
            int left = mBorderWidth + mCellWidth * i + mDividerWidth * i;
            canvas.drawCircle(left + mCellWidth / 2, getHeight() / 2, mDotRadius, mPaint);
        }
    }

    /**
     * 绘制分割线
     *
     * @param canvas 画布
     */
    private void drawDividers(Canvas canvas) {
        mPaint.setColor(mDividerColor);
        mPaint.setStrokeWidth(mDividerWidth);
        for (int i = 0; i < mMaxLength - 1; i++) {
            // Divider i sits after i + 1 cells and dividers, so with cell 47 and divider 3 the
            // first line is at x = 50.
            int left = mCellWidth * (i + 1) + mDividerWidth * (i + 1);
            canvas.drawLine(left, mBorderWidth, left, getHeight() - mBorderWidth, mPaint);
        }
    }

    /**
     * 绘制边框
     *
     * @param canvas 画布
     */
    private void drawBorder(Canvas canvas) {
        mPaint.setColor(mBorderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        // Left, top and right edges are inset by the border width; the bottom edge uses the full
        // height.
        RectF rectF = new RectF(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight());
        if (mCornerRadius != 0) {
            canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, mPaint);
        } else {
            canvas.drawRect(rectF, mPaint);
        }
    }

    /**
     * 设置密码输入完成回调事件
     *
     * @param listener 回调监听器
     */
    public void setOnPWCommitListener(OnPasswordCommitListener listener) {
        commitListener = listener;
    }

    /**
     * Description: 密码输入完成回调事件.
     */
    public interface OnPasswordCommitListener {
        void onCommit(String password);
    }
}
