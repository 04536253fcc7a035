/*
 * Extends ScrollView so that each scroll change is forwarded to at most one registered listener,
 * after the framework has done its own handling of the change; the only state kept is that
 * listener.
 */
package com.lorberix.uikit.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to one listener, so callers can tell when the
 * bottom is reached or when to show a scroll-to-top icon.
 */
public class ObservedScrollView extends ScrollView {

    /**
     * Holds at most one listener, and onScrollChanged reads it on every scroll step; it stays null
     * until setScrollViewListener is called.
     */
    private ScrollViewListener mScrollViewListener;

    public ObservedScrollView(Context context) {
        super(context);
    }

    public ObservedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A setter: a second call replaces the first listener. null removes it.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // sees the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the scroll is still applied and nothing is reported.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener {
        /**
         * x and y are the new scroll offsets, oldx and oldy the previous ones.
         */
        void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
    }
}
