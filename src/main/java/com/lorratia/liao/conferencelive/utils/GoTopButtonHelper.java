/*
 * Static helpers that fade a view in or out with ViewPropertyAnimator. A hide that finishes sets
 * the view to GONE. Both show and hide first cancel any running fade, so the most recent call
 * wins. Calls with no duration argument use 800 ms.
 */
package com.lorratia.liao.conferencelive.utils;

import android.view.View;

/**
 * Fades the "back to top" button of a list in and out.
 */
public class GoTopButtonHelper {

    /**
     * The fade length in milliseconds.
     */
    private static final int DEFAULT_DURATION = 800;

    public static void show(View button) {
        show(button, DEFAULT_DURATION);
    }

    /**
     * Fades the button in over duration ms; 0 shows it at once. A shown button is left alone.
     */
    public static void show(View button, int duration) {
        if (button == null) return;
        // This cancels a running hide together with its end action. Without it, an earlier hide
        // could set the view to GONE after this show.
        button.animate().cancel();
        if (duration <= 0) {
            button.setAlpha(1f);
            button.setVisibility(View.VISIBLE);
            return;
        }
        // A view that is half faded or still hidden animates from its current alpha. After a
        // completed hide, the alpha is still 0, so the fade-in starts from 0.
        if (button.getVisibility() == View.VISIBLE && button.getAlpha() == 1f) return;
        button.setVisibility(View.VISIBLE);
        button.animate().alpha(1f).setDuration(duration).start();
    }

    public static void hide(View button) {
        hide(button, DEFAULT_DURATION);
    }

    /**
     * Fades the button out over duration ms and then removes it from the layout; 0 hides it at once.
     */
    public static void hide(final View button, int duration) {
        if (button == null) return;
        button.animate().cancel();
        // A view that is already invisible or gone is set to GONE at once, without a fade.
        if (duration <= 0 || button.getVisibility() != View.VISIBLE) {
            button.setVisibility(View.GONE);
            return;
        }
        // The view keeps alpha 0 after this fade, and a later show animates up from that value.
        button.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.GONE);
            }
        }).start();
    }
}
