/*
 * Shows a full-width dialog for writing a question post with an anonymous checkbox and a live
 * character counter. Callers first hand it the draft text and checkbox state through setDialogInfo
 * and register the three listeners. onStart then writes that state into the views and opens the
 * keyboard after a short delay. Edits and checkbox changes are reported to the listeners as they
 * happen, and the post button calls the post listener, hides the keyboard and dismisses.
 */
package com.lorberix.malesocialbase.view.questions.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;

public class QuestionPostDialog extends Dialog implements View.OnClickListener {

    private Button mPostButton;
    private CheckBox mAnonymousCheck;
    private EditText mPostEdit;
    private TextView mContentLength;

    private InputMethodManager mInputMethodManager;
    private OnQuestionPostListener mListener;
    private OnAnonyCheckedListener mAnonyListener;
    private OnTextChangedListener mTextChangedListener;
    /**
     * Kept as an Activity, not a plain Context, so the dialog can reach the window manager and the
     * input method service.
     */
    private Activity mContext;

    /**
     * Draft text and anonymous state restored into the views on every onStart; they change only
     * through setDialogInfo, not as the user types.
     */
    private String mMessage = "";
    private boolean mChecked;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit, including the setText in onStart, reaches this line, so the text
            // listener must be registered before the dialog is shown. The counter is the current
            // length over 800, e.g. 35/800字.
            mTextChangedListener.onTextChanged(mPostEdit.getText().toString());
            mContentLength.setText(mPostEdit.getText().toString().length() + "/800字");
        }
    };

    public QuestionPostDialog(@NonNull Activity context) {
        super(context);
        mContext = context;
    }

    public QuestionPostDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected QuestionPostDialog(@NonNull Activity context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * mInputMethodManager is assigned only by the delayed task in onStart. A post tap before that
     * task has run has no keyboard to close.
     */
    @Override
    public void onClick(View view){
        // The post listener must be set before the button is tapped. The dialog closes after the
        // listener runs, whatever the listener does.
        if (mPostButton == view){
            mListener.post();
            if (mInputMethodManager != null) {
                mInputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
            dismiss();
        }
    }

    public void setOnQuestionPostListener(OnQuestionPostListener listener){
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The window attributes are changed after setContentView so the width override applies to
        // the already configured window.
        setContentView(R.layout.dialog_question_post);

        Window dialogWindow = getWindow();
        mContext.getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog spans the full window width.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(p);

        initView();

    }

    private void initView(){
        mPostEdit = (EditText) findViewById(R.id.dialog_question_post_content);
        mAnonymousCheck = (CheckBox) findViewById(R.id.dialog_question_post_anony_check);
        mPostButton = (Button) findViewById(R.id.dialog_question_post_finish_button);
        mContentLength = (TextView) findViewById(R.id.dialog_question_post_text_length);

        mPostEdit.addTextChangedListener(mTextWatcher);

        mPostButton.setOnClickListener(this);
        mAnonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The anonymous listener must be set before the dialog starts if the restored
                // state is checked, because setChecked in onStart fires this callback when the box
                // changes.
                mAnonyListener.onAnonyChecked(b);
            }
        });
    }

    @Override
    public void onStart(){
        mPostEdit.requestFocus();
        // The keyboard is toggled 200 ms after the focus request so the edit text is laid out and
        // focused before the input method is asked to open.
        mPostEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager = (InputMethodManager)mContext.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        }, 200);

        // State is reapplied on every start, so showing the dialog again brings back the last
        // setDialogInfo values, not what the user last typed.
        mPostEdit.setText(mMessage);
        mAnonymousCheck.setChecked(mChecked);
        mContentLength.setText(mPostEdit.getText().toString().length() + "/800字");
    }

    public void setOnTextChangedListener(OnTextChangedListener listener){
        mTextChangedListener = listener;
    }

    public void setOnAnonyCheckedListener(OnAnonyCheckedListener listener){
        this.mAnonyListener = listener;
    }

    public void setDialogInfo(String message, boolean checked){
        mMessage = message;
        mChecked = checked;
    }

    public interface OnQuestionPostListener {
        void post();
    }

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public interface OnAnonyCheckedListener {
        void onAnonyChecked(boolean ischecked);
    }
}
