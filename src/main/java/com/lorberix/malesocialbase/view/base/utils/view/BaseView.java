/*
 * Declares the status displays a screen provides: a loading indicator with a message, and error,
 * network-error, empty and exception states, each given a click listener for the caller's action.
 */
package com.lorberix.malesocialbase.view.base.utils.view;

import android.view.View;

/**
 * Base of Message/Toast
 *
 */
public interface BaseView {
    /**
     * loading
     */
    void showLoading(String message);


    /**
     * hide loading
     */

    void hideLoading();

    /**
     * error message
     */
    void showError(String text,View.OnClickListener listener);

    /**
     * Net work is not connected
     *
     */
    void showNetError(View.OnClickListener listener);

    /**
     * no data
     *
     */
    void showEmpty(String text,View.OnClickListener listener);

    void showException(String text, View.OnClickListener listener);
}
