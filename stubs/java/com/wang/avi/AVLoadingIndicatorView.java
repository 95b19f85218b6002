/*
 * Stand-in for AVLoadingIndicatorView 2.x (com.wang.avi), which Maven Central does not serve.
 * Written from the app's calls: a busy indicator (a ring of dots that turns while shown) with
 * show() and hide().
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 8;
    private static final long STEP_MS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step = 0;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % DOTS;
            invalidate();
            if (isShown()) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xff999999);
    }

    /**
     * Makes the indicator visible; it turns while it stays on screen.
     */
    public void show() {
        // Shows at once in this stub; the library's show() waits a short delay before showing, and
        // its hide() keeps a just-shown view up for a minimum time, so brief work shows nothing.
        setVisibility(VISIBLE);
    }

    /**
     * Takes the indicator out of the layout.
     */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(turn);
        if (isShown()) {
            postDelayed(turn, STEP_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float dot = size / 10f;
        float radius = size / 2f - dot;
        // The dot at the current step is the largest and darkest; the others fade behind it.
        for (int i = 0; i < DOTS; i++) {
            int age = (step - i + DOTS) % DOTS;
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(255 - age * 25);
            canvas.drawCircle(cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)),
                    dot * (1 - age / (float) (DOTS * 2)), paint);
        }
    }
}
