/*
 * Draws a 0–100 horizontal progress bar with a status label on top, where an int state code chosen
 * through setState picks the label text and layout. onDraw lets ProgressBar paint the bar, then
 * drawStateText styles the shared Paint via applyStateStyle, looks up the label with getText and
 * draws it. For states shown beside the progress, a second copy of the label is drawn into an
 * offscreen bitmap and masked by a white rectangle as wide as mProgressValue percent, so the
 * covered part of the text turns white. setProgressValue feeds both the bar and that mask width.
 */
package com.lorratia.liao.conferencelive.utils.PWView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;

public class CustomProgressBar extends ProgressBar {
    private Context mContext;
    private Paint mPaint;
    /**
     * State code read by onDraw; it is 0 until setState is called, and 0 falls to the default
     * branch, which draws the 101 label.
     */
    private int mState;
    /**
     * Float copy of the progress used only for the white mask width, so a value such as 42.7 gives
     * a wider mask than the int 42 kept by ProgressBar.
     */
    private float mProgressValue;
    /**
     * SRC_IN keeps the drawn colour only where the bitmap already has pixels, so the white
     * rectangle recolours just the text glyphs it covers.
     */
    private PorterDuffXfermode mXfermode;

    public CustomProgressBar(Context context) {
        // Only this constructor passes the horizontal progress style attribute; the XML
        // constructor takes its style from attrs.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        mContext = context;
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public synchronized void setState(int state) {
        mState = state;
        // invalidate makes onDraw run again, so the new label appears.
        invalidate();
    }

    public synchronized void setProgressValue(float progress) {
        // The cast truncates, so ProgressBar gets a whole percent while the exact value is kept
        // for the mask.
        super.setProgress((int) progress);
        mProgressValue = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mState) {
            case 101:
                drawStateText(canvas, 101, false);
                break;
            case 102:
                drawStateText(canvas, 102, false);
                break;
            case 103:
                drawStateText(canvas, 103, false);
                break;
            case 104:
                drawStateText(canvas, 104, true);
                break;
            case 105:
                drawStateText(canvas, 105, true);
                break;
            default:
                // 默认绘制第一种状态
                drawStateText(canvas, 101, false);
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void init() {
        // 设置为确定的模式
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.pb_defalt_blue));
        // A maximum of 100 makes progress a percentage, matching the mProgressValue / 100 used for
        // the mask width.
        setMax(100);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(DisplayUtils.spToPx(mContext, 12.0F));
        mPaint.setTypeface(Typeface.MONOSPACE);

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * 根据state改变样式
     *
     * @param state 状态
     */
    private void applyStateStyle(int state) {
        // Every draw swaps in pb_shape_blue, replacing the drawable set in init.
        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.pb_shape_blue));
        // States 102 and 103 keep the current progress; 101, 104 and every other code, 105
        // included, reset it to 0 before the label is drawn.
        switch (state) {
            case 101:
                setProgress(0);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
                break;
            case 102:
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
                break;
            case 103:
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
                break;
            case 104:
                setProgress(0);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
                break;
            default:
                setProgress(0);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.app_theme_normal_color));
                break;
        }
    }

    /**
     * @param canvas     画布
     * @param state      状态
     * @param isBackDraw 是否只绘制居中文字
     */
    private void drawStateText(Canvas canvas, int state, boolean isBackDraw) {
        // 根据状态绘制样式
        applyStateStyle(state);
        String drawText = getText(state);
        Rect rect = new Rect();
        mPaint.getTextBounds(drawText, 0, drawText.length(), rect);
        if (isBackDraw) {
            // getTextBounds measures from the baseline, so subtracting the bounds centre from the
            // view centre puts the text's middle at the middle of the view.
            canvas.drawText(drawText, getWidth() / 2 - rect.centerX(), getHeight() / 2 - rect.centerY(), mPaint);
        } else {
            // With leftOff 0 and rightOff 2, a bounds centerX of 30 and 2dp = 6px, measureOffset
            // returns 6/2 + 30 − 2 = 31, so the text starts at width/2 − 31.
            float bodyTextX = getWidth() / 2 - measureOffset(0f, rect.centerX(), 2f, true);
            float bodyTextY = getHeight() / 2 - rect.centerY();
            canvas.drawText(drawText, bodyTextX, bodyTextY, mPaint);

            // State 101 shows plain text only; other states in this branch get the white masked
            // overlay.
            if (state != 101) {
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawText(drawText, bodyTextX, bodyTextY, mPaint);

                mPaint.setXfermode(mXfermode);
                mPaint.setColor(Color.WHITE);
                // The mask covers the left mProgressValue percent: width 300 at 40 gives a
                // rectangle from 0 to 120 px.
                c.drawRect(new RectF(0, 0, getWidth() * mProgressValue / 100, getHeight()), mPaint);

                canvas.drawBitmap(bitmap, 0, 0, null);

                // The transfer mode is cleared because mPaint is shared; the white colour is
                // replaced by applyStateStyle on the next draw.
                mPaint.setXfermode(null);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private String getText(int state) {
        String res;
        switch (state) {
            // 下载
            case 101:
                res = getResources().getString(R.string.pb_download);
                break;
            // 下载中
            case 102:
                res = "下载中";
                break;
            // 继续
            case 103:
                res = getResources().getString(R.string.pb_continue);
                break;
            // 打开
            case 104:
                res = getResources().getString(R.string.pb_open);
                break;
            // 等待
            case 105:
                res = getResources().getString(R.string.pb_wait);
                break;
            // 默认状态显示下载
            default:
                res = getResources().getString(R.string.pb_download);
                break;
        }
        return res;
    }

    private float measureOffset(float leftOff, float centerOff, float rightOff, boolean subtractRight) {
        float offset;
        // Adds rightOff converted from dp to leftOff and twice centerOff; rightOff is subtracted
        // below as a raw number, not in pixels.
        float allOffset = DisplayUtils.dpToPx(mContext, rightOff) + leftOff + centerOff * 2;
        if (subtractRight) {
            offset = allOffset / 2 - leftOff - rightOff;
        } else {
            offset = allOffset / 2 - leftOff;
        }
        return offset;
    }

}
