/*
 * A Button that runs a 60-second CountDownTimer and passes each tick and the finish to a
 * TickListener. The button's text and enabled state are left to that listener. Only one timer runs
 * at a time: startCountDown replaces any running count, and detaching the view from its window
 * cancels the count without calling onFinish.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "send code" button of the SMS-code screens. startCountDown counts 60 seconds down, telling
 * the listener the seconds left once a second and then that the count is over. The screen sets
 * the button's text and state from those calls.
 */
public class TimerButton extends Button {

    /**
     * 60 000 ms counted in steps of 1000 ms.
     */
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    private TickListener tickListener;
    /**
     * Null when no count is running.
     */
    private CountDownTimer timer;

    public TimerButton(Context context) {
        super(context);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is read on every tick, so replacing it mid-count takes effect at the next tick.
     */
    public void setTimeListener(TickListener listener) {
        tickListener = listener;
    }

    /**
     * Starts the count from 60 again, dropping a count that is still running.
     */
    public void startCountDown() {
        if (timer != null) {
            // The old count is stopped, so two timers never report to the listener at once.
            timer.cancel();
        }
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tickListener != null) {
                    // Rounded up: 60, 59, ... 1.
                    tickListener.onTick((millisUntilFinished + 999) / 1000);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the listener is called. If the listener starts a new count, the
                // new timer is not then overwritten with null.
                timer = null;
                if (tickListener != null) {
                    tickListener.onFinish();
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A count cancelled here never reaches onFinish, so the listener is not told it ended.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface TickListener {
        /**
         * @param secondsLeft whole seconds left in the count
         */
        void onTick(long secondsLeft);

        void onFinish();
    }
}
