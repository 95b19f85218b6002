/*
 * An ImageView that clips its image to the largest circle centred in the view. In each draw it
 * rebuilds a circular path, clips the canvas to it, lets ImageView draw, and restores the canvas.
 * Subclasses can draw on top without the clip. applyShadow is optional: it sets an oval outline of
 * the same size and a small elevation, so the shadow matches the round shape.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Round image, for avatars: the image is drawn inside the largest circle centred in the view.
 */
public class CircleImage extends ImageView {

    /**
     * Kept as a field and reset on each draw, so onDraw does not allocate a new path every frame.
     */
    private final Path clipPath = new Path();

    public CircleImage(Context context) {
        super(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Based on the shorter side. A 200×120 view gives a radius of 60.
     */
    protected float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A Path adds to what it already holds, so it must be cleared before the circle is added
        // again.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), Path.Direction.CW);
        // The save and restore pair limits the clip to the image. Anything drawn after this method
        // returns is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Casts a round shadow under the image.
     */
    public void applyShadow() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Builds a square from the shorter side, centred in the view. A 200×120 view gives
                // size 120, left 40 and top 0, which is the same circle as the clip.
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        // The elevation is 2 dp, and the shadow follows the oval outline set above.
        setElevation(DisplayUtils.dpToPx(getContext(), 2));
    }
}
