/*
 * Turns touches into changes of this view's own scale and translation. onTouchEvent first feeds
 * every event to a ScaleGestureDetector for pinches and a GestureDetector for taps, double taps
 * and long presses, then tracks a one-finger drag in raw screen coordinates. The scale, dragging
 * and last-position fields are shared by both paths. Only setZoom changes the scale field, and it
 * keeps any pan inside clampPan's bounds. The drag-down path shrinks the view through
 * scaleX/scaleY while scale stays 1, so scale == 1f still means "not zoomed" during that drag.
 */
package com.lorratia.liao.conferencelive.utils.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen photo: pinch or double-tap to zoom, drag to pan a zoomed photo. At normal size,
 * dragging the photo down moves and shrinks it; let go further than a sixth of the height down
 * and it reports exit, else it springs back. A single tap reports tap; a long press performs the
 * view's long click.
 */
public class ZoomImageView extends ImageView {

    /**
     * Upper bound that setZoom applies to both pinch and double tap.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnExitListener exitListener;
    private OnTapListener tapListener;

    /**
     * Zoom level, always between 1 and MAX_SCALE because only setZoom assigns it; the drag-down
     * shrink never changes it.
     */
    private float scale = 1f;
    /**
     * True from a one-finger ACTION_DOWN until a second finger, up, cancel or cancelDrag. Only
     * while it is true does ACTION_MOVE pan or drag down.
     */
    private boolean dragging;
    /**
     * Raw position of the previous event, so each move applies only the delta since then.
     */
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so multiplying
                // accumulates: factors 1.5 then 1.2 give 1.8.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets GestureDetector go on to report taps,
                // double taps and long presses for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Acts as a toggle: any zoom above 1 goes back to 1, otherwise the view zooms to
                // 2.
                setZoom(scale > 1f ? 1f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /**
     * Ends the drag under way: the photo follows the finger no more and springs back to rest.
     */
    public void cancelDrag() {
        dragging = false;
        if (scale == 1f && (getTranslationX() != 0 || getTranslationY() != 0)) {
            springBack();
        }
    }

    private void setZoom(float newScale) {
        // Clamps the request: 5 becomes 4 and 0.8 becomes 1, so a pinch can never shrink the photo
        // below its fitted size.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        // At scale 1 there is no room to pan, so any translation left over is dropped.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        } else {
            clampPan();
        }
    }

    /* A zoomed photo may move only as far as its edges reach. */
    private void clampPan() {
        // The view scales about its centre, so each edge overhangs by half the growth: a width of
        // 1080 at scale 2 allows ±540.
        float maxX = getWidth() * (scale - 1f) / 2f;
        float maxY = getHeight() * (scale - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }

    private void springBack() {
        // Undoes both the translation and the drag-down shrink over 200 ms. A new ACTION_DOWN
        // cancels this animation, so the finger picks up from wherever it stopped.
        animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including those the switch ignores, so their gesture
        // state stays consistent.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Raw coordinates: the view itself moves under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running springBack so the new touch starts from the view's current
                // position.
                animate().cancel();
                dragging = true;
                lastX = x;
                lastY = y;
                // A zoomed photo keeps the finger from the pager.
                if (scale > 1f && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers zoom; they do not drag.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a second finger has touched, dragging stays false for the rest of the
                // gesture. Lifting back to one finger then neither pans nor drags down until the
                // next ACTION_DOWN.
                if (dragging && !scaleDetector.isInProgress()) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (scale > 1f) {
                        setTranslationX(getTranslationX() + dx);
                        setTranslationY(getTranslationY() + dy);
                        clampPan();
                    } else if (getTranslationY() + dy > 0 && Math.abs(dy) > Math.abs(dx) || getTranslationY() > 0) {
                        // Flooring at 0 keeps the photo from being pushed above its resting place.
                        float translationY = Math.max(0, getTranslationY() + dy);
                        setTranslationX(getTranslationX() + dx);
                        setTranslationY(translationY);
                        // Shrinks to half size over a full height of drag.
                        float shrink = 1f - Math.min(0.5f, translationY / Math.max(1, getHeight()) / 2f);
                        setScaleX(shrink);
                        setScaleY(shrink);
                        if (getParent() != null) {
                            // Keeps the parent from taking over once the drag-down has begun.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                // Updated on every move, even ignored ones, so a later drag starts without a jump.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag-down at scale 1 ends here. For a height of 1600 the threshold is
                // 266.67 px. On exit the view is left where it is and the listener receives its
                // current position, shrink and rotation; without a listener the view always
                // springs back.
                if (dragging && scale == 1f && getTranslationY() > 0) {
                    if (getTranslationY() > getHeight() / 6f && exitListener != null) {
                        exitListener.onExit(this, getTranslationX(), getTranslationY(), getScaleX(), getRotation());
                    } else {
                        springBack();
                    }
                }
                dragging = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnExitListener {
        void onExit(ZoomImageView view, float translateX, float translateY, float scale, float rotate);
    }

    public interface OnTapListener {
        void onTap(ZoomImageView view);
    }
}
