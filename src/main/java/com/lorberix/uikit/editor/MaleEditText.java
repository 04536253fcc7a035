/*
 * Builds a text field with a trailing image button from one inflated layout, configuring both from
 * XML attributes in the constructor. The button's clicks go through one fixed inner listener to
 * whatever OnRightFunctionButtonClickListener is currently set, so that listener can be set or
 * swapped at any time. getText, setText and enable act on the inner EditText and button, and
 * getEditText gives direct access for anything else.
 */
package com.lorberix.uikit.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorberix.uikit.R;

/**
 * Input row: an EditText with an image button on its right. Created from XML only.
 * <p>
 * XML attributes (styleable MaleEditText): android:text, android:hint, android:inputType,
 * android:maxLength, and app:right_image for the button. Without right_image the button is hidden,
 * except for password input types, which start masked with R.mipmap.login_hide_pw so the caller
 * can toggle the mask from setRightButtonFunction.
 */
public class MaleEditText extends LinearLayout {

    private EditText mEditText;
    private ImageView mRightButton;
    private OnRightFunctionButtonClickListener mListener;

    public MaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this LinearLayout the parent of the inflated views, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.male_edit_text_view, this, true);

        mEditText = (EditText) findViewById(R.id.male_edit_text_edit);
        mRightButton = (ImageView) findViewById(R.id.male_edit_text_button);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaleEditText);
        CharSequence text = typedArray.getText(R.styleable.MaleEditText_android_text);
        CharSequence hint = typedArray.getText(R.styleable.MaleEditText_android_hint);
        // TYPE_NULL marks a missing attribute, so in that case the layout's own input type is
        // kept.
        int inputType = typedArray.getInt(R.styleable.MaleEditText_android_inputType, InputType.TYPE_NULL);
        int maxLength = typedArray.getInt(R.styleable.MaleEditText_android_maxLength, -1);
        int rightImage = typedArray.getResourceId(R.styleable.MaleEditText_right_image, 0);
        // Recycled only after every attribute is read, as the array cannot be used afterwards.
        typedArray.recycle();

        if (inputType != InputType.TYPE_NULL) {
            mEditText.setInputType(inputType);
        }
        if (maxLength >= 0) {
            // This replaces any filters the layout set; e.g. maxLength 11 cuts input at 11
            // characters, and a missing attribute, read as -1, adds no filter.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (hint != null) {
            mEditText.setHint(hint);
        }
        if (text != null) {
            mEditText.setText(text);
        }

        // Uses the attribute value, so a password type set only inside the inflated layout gets
        // neither the default button nor the mask.
        boolean password = isPasswordInputType(inputType);
        if (password) {
            // setInputType alone does not mask on every platform version, so the mask is set
            // explicitly; callers switch it with setTransformationMethod.
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (rightImage == 0) {
                rightImage = R.mipmap.login_hide_pw;
            }
        }
        if (rightImage != 0) {
            setRightButtonImageById(rightImage);
        }

        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    private static boolean isPasswordInputType(int inputType) {
        // Flag bits are masked off; e.g. textPassword, 0x81, keeps class 0x1 and variation 0x80
        // and matches the first case, with or without flags like textNoSuggestions.
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * A null text clears the field.
     */
    public void setText(String text) {
        mEditText.setText(text == null ? "" : text);
    }

    /**
     * Never null: an empty field gives "".
     */
    public String getText() {
        CharSequence text = mEditText.getText();
        return text == null ? "" : text.toString();
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Shows the right button with this image.
     */
    public void setRightButtonImageById(int resId) {
        mRightButton.setImageResource(resId);
        // Visibility is set here too, so any image call also reveals the button if it is hidden.
        mRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The listener gets the right button's clicks; the button is made visible if it was hidden.
     */
    public void setRightButtonFunction(OnRightFunctionButtonClickListener listener) {
        mListener = listener;
        if (listener != null) {
            // A null listener leaves the button as it was and just drops later clicks.
            mRightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * false makes the row read-only: no typing, no focus, no button clicks.
     */
    public void enable(boolean enable) {
        setEnabled(enable);
        mEditText.setEnabled(enable);
        // Clearing focusability keeps the disabled field from taking focus by touch or keys.
        mEditText.setFocusable(enable);
        mEditText.setFocusableInTouchMode(enable);
        mRightButton.setEnabled(enable);
    }

    public interface OnRightFunctionButtonClickListener {
        void onClick(View v);
    }
}
