/*
 * Message dialog showing an optional title and a message, or a custom view, with either one button
 * or a positive/negative pair. It is set up through the public setters before showing, or through
 * Builder, whose fields the private constructor copies; init inflates the layout and finds the
 * buttons once. Each onStart rebuilds the content area, rewires the clicks and picks the button
 * row from mType, so setter changes made before a later show take effect then. A button with no
 * listener just dismisses; a listener must dismiss the dialog itself.
 */
package com.lorberix.uikit.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorberix.uikit.R;

/**
 * 信息提示dialog
 */
public class BaseMessageDialog extends BaseDialog {

    private CharSequence mMessage;

    private CharSequence mPositive;

    private CharSequence mNegative;

    private CharSequence mTitle;

    private View mCustomView;

    public static final int TYPE_ONE_BUTTON = 1;

    public static final int TYPE_TWO_BUTTON = 2;

    private Button confirm;

    private Button cancel;

    private Button okBtn;

    /**
     * TYPE_ONE_BUTTON shows only okBtn; any other value shows the confirm and cancel pair.
     */
    private int mType = TYPE_ONE_BUTTON;

    private DialogInterface.OnClickListener mPositiveButtonListener = null;

    private DialogInterface.OnClickListener mNegativeButtonListener = null;

    private View oneBtnLayout;

    private View twoBtnLayout;

    /**
     * Compared with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE to pick the bold button;
     * the default 0 matches neither, so no button is bold.
     */
    private int mHighLightButton;

    public BaseMessageDialog(Context context, int type) {
        super(context);
        // The type passed here stays fixed; later setters change texts and listeners but never the
        // number of buttons.
        mType = type;
        init();
    }

    private BaseMessageDialog(Builder builder) {
        super(builder.mContext);

        mPositiveButtonListener = builder.mPositiveButtonListener;
        mNegativeButtonListener = builder.mNegativeButtonListener;

        mMessage = builder.mMessage;
        mPositive = builder.mPositive;
        mNegative = builder.mNegative;
        mTitle = builder.mTitle;
        mCustomView = builder.mCustomView;
        // Two buttons are used as soon as a negative text or a negative listener is given; for
        // example, only setNegative("Cancel") gives two buttons, and cancel simply dismisses.
        if (mNegative == null && mNegativeButtonListener == null) {
            mType = BaseMessageDialog.TYPE_ONE_BUTTON;
        } else {
            mType = BaseMessageDialog.TYPE_TWO_BUTTON;
        }
        mHighLightButton = builder.mHighLightButton;
        // Builder defaults cancelable to true, and the cancel listener may be null.
        setCancelable(builder.mCancelable);
        setOnCancelListener(builder.mOnCancelListener);
        init();

    }

    public BaseMessageDialog(Context context) {
        this(context, TYPE_ONE_BUTTON);
    }

    private void init() {
        // Goes through BaseDialog.setContentView, so the layout gets the fixed dialog width; the
        // lookups below need this layout to hold all three buttons and both button rows.
        setContentView(R.layout.muna_base_dialog_message);

        confirm = (Button) findViewById(R.id.base_message_positive_button);
        cancel = (Button) findViewById(R.id.base_message_negative_button);
        okBtn = (Button) findViewById(R.id.base_message_ok_button);

        oneBtnLayout = findViewById(R.id.base_message_one_button_layout);
        twoBtnLayout = findViewById(R.id.base_message_two_button_layout);
    }

    @Override
    public void onStart() {
        super.onStart();
        FrameLayout content = (FrameLayout) findViewById(R.id.base_message_content_text);
        // A second show builds the content again.
        content.removeAllViews();
        // A custom view replaces both title and message and is added as is, so it must not already
        // have another parent.
        if (mCustomView != null) {
            content.addView(mCustomView);
        } else {
            //判断是否有标题
            if (TextUtils.isEmpty(mTitle)) {
                // The title-less layout is used when mTitle is null or empty; the message view is
                // looked up only after adding, because it lives in the inflated content.
                content.addView(View.inflate(getContext(), R.layout.muna_base_dialog_message_content_no_title, null));
                TextView messageText = (TextView) findViewById(R.id.base_message_message_text);
                messageText.setText(mMessage);
            } else {
                content.addView(View.inflate(getContext(), R.layout.muna_base_dialog_message_content, null));
                TextView titleText = (TextView) findViewById(R.id.base_message_title_text);
                titleText.setText(mTitle);
                TextView messageText = (TextView) findViewById(R.id.base_message_message_text);
                messageText.setText(mMessage);
            }

        }
        // okBtn and confirm share the same positive handling: the listener gets this dialog and
        // BUTTON_POSITIVE.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(BaseMessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(BaseMessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(BaseMessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });

        if (mType == TYPE_ONE_BUTTON) {
            // 显示一个按钮
            oneBtnLayout.setVisibility(View.VISIBLE);
            twoBtnLayout.setVisibility(View.GONE);
            // Empty or null text keeps the label that the layout defines.
            if (!TextUtils.isEmpty(mPositive)) {
                okBtn.setText(mPositive);
            }
            // Fake bold is never cleared here, so once set it stays on for later shows.
            if (mHighLightButton == DialogInterface.BUTTON_POSITIVE)
                okBtn.getPaint().setFakeBoldText(true);
        } else {
            // 显示两个按钮
            oneBtnLayout.setVisibility(View.GONE);
            twoBtnLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mPositive)) {
                confirm.setText(mPositive);
            }
            if (!TextUtils.isEmpty(mNegative)) {
                cancel.setText(mNegative);
            }

            if (mHighLightButton == DialogInterface.BUTTON_POSITIVE)
                confirm.getPaint().setFakeBoldText(true);
            else if (mHighLightButton == DialogInterface.BUTTON_NEGATIVE) {
                cancel.getPaint().setFakeBoldText(true);
            }
        }
    }


    /**
     * The setters only store values and return this for chaining; the values appear at the next
     * onStart.
     */
    public BaseMessageDialog setDialogTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public BaseMessageDialog setDialogTitle(int resid) {
        // Resource ids are resolved right away against the dialog's context.
        mTitle = getContext().getResources().getString(resid);
        return this;
    }

    public BaseMessageDialog setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public BaseMessageDialog setMessage(int resid) {
        mMessage = getContext().getResources().getString(resid);
        return this;
    }

    public BaseMessageDialog setPositiveButton(DialogInterface.OnClickListener l) {
        mPositiveButtonListener = l;
        return this;
    }

    public BaseMessageDialog setNegativeButton(DialogInterface.OnClickListener l) {
        mNegativeButtonListener = l;
        return this;
    }

    public BaseMessageDialog setPositiveText(CharSequence text) {
        mPositive = text;
        return this;
    }

    public BaseMessageDialog setNegativeText(CharSequence text) {
        mNegative = text;
        return this;
    }


    /**
     * Acts on the button views directly, so it works any time after construction; onStart does not
     * reset the enabled state.
     */
    public void setPositiveEnable(boolean enable) {
        confirm.setEnabled(enable);
        okBtn.setEnabled(enable);
    }

    public void setNegativeEnable(boolean enable) {
        cancel.setEnabled(enable);
    }

    /**
     * Collects settings for the private constructor; a context must be given through the
     * constructor or setContext before build.
     */
    public static class Builder {

        private CharSequence mMessage;

        private CharSequence mPositive;

        private CharSequence mNegative;

        private CharSequence mTitle;

        private Context mContext;

        private View mCustomView;

        private int mHighLightButton;

        private boolean mCancelable;

        private DialogInterface.OnClickListener mPositiveButtonListener = null;

        private DialogInterface.OnClickListener mNegativeButtonListener = null;

        private DialogInterface.OnCancelListener mOnCancelListener = null;

        public Builder() {
            mCancelable = true;
        }

        public Builder(Context context) {
            mCancelable=true;
            mContext = context;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositive(CharSequence positive) {
            mPositive = positive;
            return this;
        }

        public Builder setNegative(CharSequence negative) {
            mNegative = negative;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setPositiveButtonListener(DialogInterface.OnClickListener positiveButtonListener) {
            mPositiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButtonListener(DialogInterface.OnClickListener negativeButtonListener) {
            mNegativeButtonListener = negativeButtonListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setCustomView(View customView) {
            mCustomView = customView;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }


        /**
         * 设置高亮的那个按钮
         *
         * @param highLightButton
         * @return
         */
        public Builder setHighLightButton(int highLightButton) {
            mHighLightButton = highLightButton;
            return this;
        }

        public BaseMessageDialog build() {
            // Each build makes a new dialog from the current field values, so one Builder can
            // produce several dialogs.
            return new BaseMessageDialog(Builder.this);
        }
    }
}
