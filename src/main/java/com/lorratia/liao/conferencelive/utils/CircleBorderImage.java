/*
 * Draws a white ring on top of the round image that CircleImage draws. The parent clips and draws
 * the picture first, and then this class strokes a circle over it with a paint configured once in
 * the constructor.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Round avatar with a white ring around it.
 */
public class CircleBorderImage extends CircleImage {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleBorderImage(Context context) {
        this(context, null);
    }

    public CircleBorderImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The stroke is 2 dp. At density 3 that is 6 px, so half of it is 3 px.
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent restores the canvas after drawing, so the ring below is drawn without the
        // circular clip.
        super.onDraw(canvas);
        // The ring is drawn inside the circle, so the stroke is not cut off at the edge.
        float half = borderPaint.getStrokeWidth() / 2f;
        // For example, a 100×100 view gives radius 50. With a 6 px stroke the circle is drawn at
        // radius 47, so the ring covers 44 to 50.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - half, borderPaint);
    }
}
