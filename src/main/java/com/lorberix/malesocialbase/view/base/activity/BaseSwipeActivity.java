/*
 * Watches every touch before the views get it: a down inside the left edge strip arms tracking, a
 * clearly rightward move starts a swipe that shifts the content view with the finger, and the
 * release either finishes the activity or slides it back. Gesture state lives in the fields and is
 * reset at each down and at each gesture end.
 */
package com.lorberix.malesocialbase.view.base.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A BaseActivity that closes when the user swipes right from the left edge of the screen. While
 * the finger moves the page follows it; released past a third of the width (or flung right) the
 * activity finishes, otherwise the page slides back. Touches that start elsewhere reach the views
 * as usual.
 */
public class BaseSwipeActivity extends BaseActivity {

    /**
     * Width of the edge strip a swipe must start in, in dp.
     */
    private static final int EDGE_SIZE_DP = 24;

    private int mEdgeSize;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    /**
     * True only for gestures whose down fell within the edge strip; all other gestures pass
     * straight through.
     */
    private boolean mEdgeTouch;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // For example, 24 dp at density 3.0 gives a 72 px strip.
        mEdgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mEdgeTouch = ev.getX() <= mEdgeSize;
                mSwiping = false;
                if (mEdgeTouch) {
                    obtainVelocityTracker().addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mEdgeTouch) {
                    break;
                }
                obtainVelocityTracker().addMovement(ev);
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                // For example, with a touch slop of 8 px, dx 20 and dy 5 start a swipe (20 > 8 and
                // 20 > 10), while dy 12 does not (20 < 24).
                if (!mSwiping && dx > mTouchSlop && dx > Math.abs(dy) * 2) {
                    mSwiping = true;
                    // The views below lose this gesture, so a list row under the finger is not
                    // clicked or scrolled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Clamped at 0 so dragging back past the start point never moves the page
                    // left.
                    getSwipeView().setTranslationX(Math.max(dx, 0));
                    // Returning true keeps the move from the views, which already got their
                    // cancel.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swiping = mSwiping;
                float upDx = ev.getRawX() - mDownX;
                float velocityX = 0;
                // Only edge gestures created a tracker, so other gestures report zero velocity.
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocityX = mVelocityTracker.getXVelocity();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mEdgeTouch = false;
                mSwiping = false;
                if (swiping) {
                    View view = getSwipeView();
                    // For example, on a 1080 px wide view the release must land more than 360 px
                    // right of the down point.
                    boolean far = upDx > view.getWidth() / 3f;
                    // Four times the platform's minimum fling speed, for example 600 px/s if that
                    // minimum is 150.
                    boolean fling = velocityX > mMinFlingVelocity * 4;
                    // A cancelled gesture always slides back, however far or fast it went.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (far || fling)) {
                        finish();
                    } else {
                        view.animate().translationX(0).setDuration(150).start();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Downs, non-edge gestures and edge touches that never became swipes all reach the views
        // normally.
        return super.dispatchTouchEvent(ev);
    }

    private VelocityTracker obtainVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        return mVelocityTracker;
    }

    /**
     * The view that follows the finger: the window's content (title bar and page).
     */
    private View getSwipeView() {
        return findViewById(android.R.id.content);
    }
}
