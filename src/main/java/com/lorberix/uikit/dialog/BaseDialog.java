/*
 * Base dialog with a titleless dialog theme and a custom background that gives every content view
 * a fixed width from a dimension resource and full height. show and dismiss catch any exception,
 * so a failed show or dismiss produces no error for the caller.
 */
package com.lorberix.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorberix.uikit.R;

/**
 * dialog基类
 */
public class BaseDialog extends Dialog {
    private static final String TAG = "BaseDialog";

    private Context mContext;

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        getWindow().setBackgroundDrawableResource(R.drawable.muna_base_dialog_bg);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(mContext, layoutResID, null);
        // getDimension returns pixels as a float and the cast truncates, for example 280.7 becomes
        // 280.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(R.dimen.muna_base_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(R.dimen.muna_base_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(view, params);
    }

    @Override
    public void show() {
        try {
            // An exception from the platform show is swallowed here, and the dialog simply does
            // not appear.
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
