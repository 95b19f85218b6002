/*
 * A ScrollView that does two things. As the content scrolls through the fade height, it sets the
 * toolbar background's alpha and the title's alpha from the scroll position and reports each new
 * value to a listener. When the view is at the top and the user pulls down, it scales the header
 * image up from its top edge and animates it back to normal size when the touch ends. The fade
 * starts working only after setFadeHeight receives a positive value. The stretch needs
 * setHeaderView and a header that has been laid out.
 */
package com.lorratia.liao.conferencelive.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView under a see-through toolbar, with a poster as header. Scrolling the first fade
 * height fades the toolbar's background and title in (alpha 0 at the top, 1 from the fade height
 * on), and each change of alpha is reported. Pulling down at the top stretches the poster, which
 * springs back on release.
 */
public class SpecialScrollView extends ScrollView {

    private View fadeToolbar;
    private TextView fadeTitle;
    private int fadeHeight;
    /**
     * Starts at -1, which no real alpha can equal, so the first update is always applied.
     */
    private float lastAlpha = -1f;
    private OnAlphaChangedListener alphaChangedListener;

    private ImageView headerView;
    /**
     * -1 means no pull is in progress.
     */
    private float pullStartY = -1f;

    public SpecialScrollView(Context context) {
        super(context);
    }

    public SpecialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this so the setup calls can be chained.
     */
    public SpecialScrollView bindFadeViews(View toolbar, TextView title) {
        fadeToolbar = toolbar;
        fadeTitle = title;
        return this;
    }

    public SpecialScrollView setFadeHeight(int height) {
        fadeHeight = height;
        // Applies the fade for the current scroll position at once, without waiting for the next
        // scroll.
        updateAlpha(getScrollY());
        return this;
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
        alphaChangedListener = listener;
    }

    public void setHeaderView(ImageView header) {
        headerView = header;
        if (header != null) {
            // Stretches from the top edge down.
            header.setPivotY(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateAlpha(t);
    }

    private void updateAlpha(int scrollY) {
        // With no fade height set, nothing fades and the division below never happens.
        if (fadeHeight <= 0) return;
        // For example, with a fade height of 300 and a scroll of 150, alpha is 0.5 and the
        // background alpha becomes 127. Scrolling past 300 stays at 1.
        float alpha = Math.max(0f, Math.min(1f, (float) scrollY / fadeHeight));
        // Scroll steps that produce the same alpha cause no redraw and no listener call.
        if (alpha == lastAlpha) return;
        lastAlpha = alpha;
        if (fadeToolbar != null && fadeToolbar.getBackground() != null) {
            // mutate() makes the alpha change only this toolbar's drawable, not other views that
            // share the same drawable.
            Drawable background = fadeToolbar.getBackground().mutate();
            background.setAlpha((int) (alpha * 255));
        }
        if (fadeTitle != null) {
            fadeTitle.setAlpha(alpha);
        }
        if (alphaChangedListener != null) {
            alphaChangedListener.onAlphaChanged(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A header with height 0 has not been laid out yet, and dividing by its height would not
        // work.
        if (headerView != null && headerView.getHeight() > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The pull is measured from the first move seen at the top. A finger that
                        // scrolls back up to the top starts its pull from that point.
                        if (pullStartY < 0) {
                            pullStartY = ev.getY();
                        }
                        float pulled = ev.getY() - pullStartY;
                        if (pulled > 0) {
                            // Half the pulled distance goes into the stretch.
                            float scale = 1f + pulled / 2f / headerView.getHeight();
                            // The pivot is set on every move so horizontal scaling stays centred,
                            // even if the width has changed.
                            headerView.setPivotX(headerView.getWidth() / 2f);
                            headerView.setScaleX(scale);
                            headerView.setScaleY(scale);
                            // Consuming the move keeps the ScrollView from handling it while the
                            // header is stretched.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resetting the origin means the next pull starts measuring fresh.
                    pullStartY = -1f;
                    if (headerView.getScaleY() != 1f) {
                        // Springs back over 200 ms. The event is still passed to the ScrollView
                        // below.
                        headerView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                    }
                    break;
                default:
                    break;
            }
        }
        // Every event that was not consumed above, including up and cancel, still reaches the
        // normal ScrollView handling.
        return super.onTouchEvent(ev);
    }

    public interface OnAlphaChangedListener {
        /**
         * @param alpha from 0 (toolbar clear) to 1 (toolbar solid)
         */
        void onAlphaChanged(float alpha);
    }
}
