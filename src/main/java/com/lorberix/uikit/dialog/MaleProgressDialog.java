/*
 * Shares one loading dialog per Context across all MaleProgressDialog instances and counts nested
 * show calls, so the spinner stays up until the same number of dismiss calls arrive. The static
 * map holds a Progress record per Context. show creates and shows a new ProgressDialog only when
 * none is visible, and a detach callback drops the record when its dialog's window goes away.
 * dismiss decrements the count and, at zero or below, closes the dialog and removes the record.
 */
package com.lorberix.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorberix.uikit.R;

import java.util.HashMap;

/**
 * 自定义进度条
 */
public class MaleProgressDialog {
    /**
     * Keyed by Context, so the map keeps each context referenced until dismiss or a detach removes
     * its record.
     */
    private static HashMap<Context, Progress> sProgressHashMap = new HashMap<Context, Progress>();

    private boolean mCancelable = false;

    private Context mContext;


    public MaleProgressDialog(Builder builder) {
        mContext = builder.mContext;
    }

    public void show() {
        Progress progress;
        // Lookup and insert run under the class lock, so concurrent first show calls for one
        // Context share one record.
        synchronized (MaleProgressDialog.class) {
            progress = sProgressHashMap.get(mContext);
            if (progress == null) {
                progress = new Progress();
                sProgressHashMap.put(mContext, progress);
            }
        }
        // A dialog that is missing, hidden or detached is replaced and the count restarts. For
        // example, two shows give 2; after the window detaches, a third show gives 1.
        if (progress.progressDialog == null || !progress.progressDialog.isShowing() || progress.progressDialog.hasDetachedWindow) {
            progress.progressDialog = new ProgressDialog(mContext);
            progress.progressDialog.setCancelable(mCancelable);
            progress.progressDialog.detachedListener = new DetachedListener() {
                @Override
                public void onDetached(DialogInterface dialog) {
                    Progress progress = sProgressHashMap.get(mContext);
                    // Removes the record only while it still points at this dialog, so the detach
                    // of an older, replaced dialog leaves the newer one tracked.
                    if (progress != null && progress.progressDialog == dialog) {
                        sProgressHashMap.remove(mContext);
                    }
                }
            };
            progress.progressDialog.show();
            progress.showTimes = 0;
        }
        progress.showTimes++;
    }

    public void dismiss() {
        Progress progress = sProgressHashMap.get(mContext);
        if (progress != null) {
            // For example, a count of 2 becomes 1 and the dialog stays; the next dismiss brings it
            // to 0, closes the dialog and removes the record. Further dismiss calls find no record
            // and do nothing.
            progress.showTimes--;
            if (progress.showTimes <= 0 && progress.progressDialog != null && progress.progressDialog.isShowing() &&
                    !progress.progressDialog.hasDetachedWindow) {
                progress.progressDialog.dismiss();
                progress.progressDialog = null;
            }
            if (progress.showTimes <= 0) {
                sProgressHashMap.remove(mContext);
            }
        }
    }

    public boolean isShowing() {
        Progress progress = sProgressHashMap.get(mContext);
        if (progress != null) {
            return progress.progressDialog != null && progress.progressDialog.isShowing() && !progress.progressDialog.hasDetachedWindow;
        }
        return false;
    }

    public void setCancelable(boolean cancelable) {
        // Stored for dialogs created by later show calls, and applied to the current dialog if
        // there is one.
        mCancelable = cancelable;
        Progress progress = sProgressHashMap.get(mContext);
        if (progress != null) {
            if (progress.progressDialog != null) {
                progress.progressDialog.setCancelable(cancelable);
            }
        }
    }

    private class Progress {
        ProgressDialog progressDialog;
        int showTimes = 0;
    }

    private class ProgressDialog extends Dialog {

        private Animation animation;
        private ImageView mLoadingView;

        /**
         * Set once the window detaches and never reset; after that, this dialog counts as not
         * showing.
         */
        private boolean hasDetachedWindow = false;

        private DetachedListener detachedListener = null;

        public ProgressDialog(Context context) {
            super(context, R.style.baseLoading);
            setContentView(R.layout.male_base_dialog_loading);
            setCancelable(false);
            mLoadingView = (ImageView) findViewById(R.id.loading_dialog_image);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotate);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            hasDetachedWindow = true;
            if (detachedListener != null) {
                detachedListener.onDetached(this);
            }
        }

        @Override
        public void show() {
            try {
                // Exceptions from the platform show are swallowed, and the rotation starts only if
                // super.show returned normally.
                super.show();
                if (animation != null)
                    mLoadingView.startAnimation(animation);
            } catch (Exception e) {
            }
        }

        @Override
        public void dismiss() {
            try {
                super.dismiss();
                if (animation != null)
                    mLoadingView.clearAnimation();
            } catch (Exception e) {
            }
        }
    }

    private interface DetachedListener {
        void onDetached(DialogInterface dialog);
    }

    public static class Builder {
        private Context mContext;

        private CharSequence mContent;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public MaleProgressDialog build() {
            return new MaleProgressDialog(Builder.this);
        }
    }
}
