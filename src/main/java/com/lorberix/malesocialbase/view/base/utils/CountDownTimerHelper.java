/*
 * Collects a duration, a tick interval and a listener, then build() wraps them in a fresh
 * CountDownTimer that forwards its tick and finish callbacks to that listener. The settings stay
 * in the helper, so one helper can build several timers.
 */
package com.lorberix.malesocialbase.view.base.utils;

import android.os.CountDownTimer;

/**
 * Builder over android.os.CountDownTimer. Without setTime it counts 60 s in 1 s ticks (the SMS
 * resend wait). Every build() makes a new timer with the current time and listener; call start()
 * on it. Like CountDownTimer, it must be built on a thread with a Looper (the main thread).
 */
public class CountDownTimerHelper {

    private static final long DEFAULT_MILLIS_IN_FUTURE = 60 * 1000;
    private static final long DEFAULT_INTERVAL = 1000;

    /**
     * Start at the defaults; setTime overwrites both together.
     */
    private long mMillisInFuture = DEFAULT_MILLIS_IN_FUTURE;
    private long mCountDownInterval = DEFAULT_INTERVAL;
    private CountDownTimerListener mListener;

    public CountDownTimerHelper() {
    }

    /**
     * @param millisInFuture    total time in ms, e.g. 2000
     * @param countDownInterval time between ticks in ms, e.g. 1000
     */
    public CountDownTimerHelper setTime(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
        return this;
    }

    public CountDownTimerHelper setCountDownTimerListener(CountDownTimerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The timer keeps the listener set at build time; a later setCountDownTimerListener only affects
     * timers built after it.
     */
    public CountDownTimer build() {
        final CountDownTimerListener listener = mListener;
        return new CountDownTimer(mMillisInFuture, mCountDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A null listener leaves the timer running silently to the end.
                if (listener != null) {
                    // millisUntilFinished is the time left, so dividing by 1000 gives the seconds
                    // to show, for example 45000 gives 45.
                    listener.onTickEvent(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    // Called once after the full duration, unless the caller cancels the timer
                    // first.
                    listener.onFinishEvent();
                }
            }
        };
    }

    public interface CountDownTimerListener {
        void onTickEvent(long millisUntilFinished);

        void onFinishEvent();
    }
}
