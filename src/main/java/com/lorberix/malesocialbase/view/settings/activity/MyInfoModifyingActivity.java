/*
 * Edits one profile text field (name, intro or signing), chosen by the "request" extra, and
 * returns the new text to MyInfoActivity. onCreate reads the request and the starting text, and
 * changeView sets the length limit, hint and layout for that field. A text watcher keeps a
 * remaining-characters counter and enables the title bar's done button only while the text differs
 * from the starting text. The result defaults to UNMODIFIED_RESULT; only the done button replaces
 * it with a field-specific result code and the new text under that field's key.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.uikit.title.Title;

/**
 * 个人资料修改
 * 包括，昵称 与 简介 签名 三个部分
 *
 */

public class MyInfoModifyingActivity extends BaseActivity {

    /**
     * Result codes returned to the caller, separate from MyInfoActivity's request codes of 0 to 2.
     */
    public static int MODIFIED_NAME = 200;
    public static int UNMODIFIED_RESULT = 201;
    public static int MODIFIED_INTRO = 202;
    public static int MODIFIED_SIGNING = 203;

    /**
     * Extra keys the caller reads the edited text from, one per field.
     */
    public static String NAME_KEY = "name";
    public static String INTRO_KEY = "intro";
    public static String SIGNING_KEY = "signing";

    private int mRequestCode;

    private String mContent;

    /**
     * Cap used by the counter; changeView sets it to the same value as that field's LengthFilter.
     */
    private int mMaxInputLength;

    private EditText mInfoEdit;
    private TextView mHintView;
    private TextView mTextLengthView;

    private InputMethodManager mInputMethodManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_modifying);
        initView();

        // Defaults to the name field when no request extra is present.
        mRequestCode = getIntent().getIntExtra("request", MyInfoActivity.MODIFIED_NAME);
        mContent = getIntent().getStringExtra("content");

        // Must run after mContent is read, because each branch copies mContent into the edit box
        // and uses its length.
        changeView(mRequestCode);

        // Starts disabled because the text still equals the original.
        getTitleBar().disableRight();
        mInfoEdit.requestFocus();
        // The keyboard is toggled 300 ms after the edit box takes focus. toggleSoftInput flips the
        // current state, so the same call on the back button hides it again.
        mInfoEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
        // Set first so that leaving by the system back key also reports no change to the caller.
        setResult(UNMODIFIED_RESULT);
    }

    private void initView()
    {
        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mInfoEdit = ((EditText)findViewById(R.id.my_info_modifying_edit));
        mHintView = (TextView)findViewById(R.id.my_info_modifying_hint);
        mTextLengthView = (TextView)findViewById(R.id.my_info_modifying_length);

        mInfoEdit.addTextChangedListener(mTextWatcher);

        Title title = getTitleBar();
        title.setTitle("资料修改", "完成", null, new Title.OnFunctionalAreaClickListener() {
            @Override
            public void onLeftClick(View v) {
                setResult(UNMODIFIED_RESULT);
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                MyInfoModifyingActivity.this.finish();
            }

            @Override
            public void onRightClick(View v) {
                Intent intent = new Intent();
                // Matches on MyInfoActivity's request codes. An unknown request sets nothing here,
                // so the caller still gets UNMODIFIED_RESULT.
                if(mRequestCode == MyInfoActivity.MODIFIED_NAME)
                {
                    intent.putExtra(NAME_KEY, mInfoEdit.getText().toString());
                    setResult(MODIFIED_NAME, intent);
                }
                else if(mRequestCode == MyInfoActivity.MODIFIED_INTRO)
                {
                    intent.putExtra(INTRO_KEY, mInfoEdit.getText().toString());
                    setResult(MODIFIED_INTRO, intent);
                }
                else if(mRequestCode == MyInfoActivity.MODIFIED_SIGNING)
                {
                    intent.putExtra(SIGNING_KEY, mInfoEdit.getText().toString());
                    setResult(MODIFIED_SIGNING, intent);
                }
                MyInfoModifyingActivity.this.finish();
            }
        });

    }
    /**
     * A field initializer, so it exists before onCreate calls initView and registers it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Remaining characters, e.g. 30 - 12 = 18 for a 12-character intro; the length filter
            // keeps this from going below zero.
            mTextLengthView.setText("" + (mMaxInputLength - mInfoEdit.getText().length()));

            // Compared with the original text, so typing a change and then undoing it disables the
            // done button again.
            if(mInfoEdit.getText().toString().equals(mContent))
                getTitleBar().disableRight();
            else
                getTitleBar().enableRight();
        }

    };
    private void changeView(int code)
    {
        if(code == MyInfoActivity.MODIFIED_NAME)
        {
            // setText fires the watcher before mMaxInputLength is set, so each branch writes the
            // counter again after setting the cap.
            mInfoEdit.setText(mContent);
            mInfoEdit.setSelection(mContent.length());
            mInfoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            mInfoEdit.setHint("好名字可以让你的朋友更容易记住你");
            mMaxInputLength = 10;
            mTextLengthView.setText("" + mContent.length());
            // For names the counter is hidden and the fixed hint view stays; intro and signing
            // show the counter and hide the hint view.
            mTextLengthView.setVisibility(View.INVISIBLE);
        }
        else if(code == MyInfoActivity.MODIFIED_INTRO)
        {
            mInfoEdit.setText(mContent);
            mInfoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            mMaxInputLength = 30;
            mInfoEdit.setHint("介绍下自己，让更多人了解你吧");
            mInfoEdit.setSelection(mContent.length());
            wiseEditHeight();
            mTextLengthView.setText("" + (mMaxInputLength - mContent.length()));
            mHintView.setVisibility(View.INVISIBLE);
        }
        else if(code == MyInfoActivity.MODIFIED_SIGNING)
        {
            mInfoEdit.setText(mContent);
            mInfoEdit.setSelection(mContent.length());
            mInfoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            mInfoEdit.setHint("彪悍的人手怎能少了一个好的签名");
            wiseEditHeight();
            mMaxInputLength = 10;
            mTextLengthView.setText("" + (mMaxInputLength - mContent.length()));
            mHintView.setVisibility(View.INVISIBLE);
        }
    }
    private void wiseEditHeight()
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mInfoEdit.getLayoutParams();
        // Height is in pixels, since layout params take raw pixels; top gravity starts the text at
        // the top of the taller box.
        params.height = 300;
        mInfoEdit.setGravity(Gravity.TOP);
        mInfoEdit.setLayoutParams(params);
    }


}
