/*
 * Resets a forgotten password by phone in three steps. The send button first checks whether the
 * number is registered, and an SMS code is sent only for a registered number. The confirm button
 * then submits the code, and the new password goes out only after the code is accepted.
 * MessageUiManager callbacks link these steps: a sent code starts the resend countdown, and an
 * accepted code calls getAccountBack. An unregistered number is handed to RegisterActivity with
 * the number filled in, and a successful reset finishes the activity.
 */
package com.lorberix.malesocialbase.view.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.login.manager.ForgetManager;
import com.lorberix.malesocialbase.controller.login.manager.LoginManager;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.CountDownTimerHelper;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.PasswordChecker;
import com.lorberix.malesocialbase.view.base.utils.task.MessageUiManager;
import com.lorberix.malesocialbase.view.register.activity.RegisterActivity;
import com.lorberix.uikit.editor.MaleEditText;
import com.lorberix.uikit.toast.MaleToast;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Result codes of checkRequirement: the first empty field in the order phone, code, password
     * wins, and EMPTY_NORMAL means all three are filled.
     */
    private static final int EMPTY_NORMAL = -1;
    private static final int EMPTY_PHONE = 0;
    private static final int EMPTY_VER = 1;
    private static final int EMPTY_PASSWORD = 2;

    private Button mSendSmsButton;
    private Button mConfirmButton;
    private MaleEditText mVerCodeText;
    private MaleEditText mPhoneText;
    private MaleEditText mPasswordText;
    private CountDownTimerHelper mTimer;
    /**
     * True while the password field shows plain text; it is toggled by the field's right button.
     */
    private boolean isPasswordShowed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        setTitleName("找回密码");
        initView();

        // A number passed in through the phoneNum extra is prefilled, and the cursor is put after
        // its last character.
        String phoneNum = getIntent().getStringExtra("phoneNum");
        mPhoneText.setText(phoneNum);
        mPhoneText.getEditText().setSelection(mPhoneText.getEditText().getText().length());

    }

    private void initView() {
        mSendSmsButton = (Button) findViewById(R.id.forget_send_message);
        mConfirmButton = (Button) findViewById(R.id.forget_finish_button);
        mVerCodeText = (MaleEditText) findViewById(R.id.forget_ver_code);
        mPhoneText = (MaleEditText) findViewById(R.id.forget_phone);
        mPasswordText = (MaleEditText) findViewById(R.id.forget_password);
        mPasswordText.setRightButtonFunction(new MaleEditText.OnRightFunctionButtonClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle swaps the icon and the transformation method, then moves the cursor
                // back to the end of the text.
                if (isPasswordShowed) {
                    isPasswordShowed = false;
                    mPasswordText.setRightButtonImageById(R.mipmap.login_hide_pw);
                    mPasswordText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordText.getEditText().setSelection(mPasswordText.getEditText().getText().length());
                } else {
                    isPasswordShowed = true;
                    mPasswordText.setRightButtonImageById(R.mipmap.login_show_pw);
                    mPasswordText.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordText.getEditText().setSelection(mPasswordText.getEditText().getText().length());
                }
            }
        });
        mTimer = new CountDownTimerHelper();
        mSendSmsButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        MessageUiManager.getInstance().init(this).setRegister(new MessageUiManager.MessageEventRegister() {
            @Override
            public void onSendingSuccess() {
                // A fresh listener is set on each successful send before the countdown is built
                // and started.
                mTimer.setCountDownTimerListener(new CountDownTimerHelper.CountDownTimerListener() {
                    @Override
                    public void onTickEvent(long millisUntilFinished) {
                        // The button is disabled on every tick and shows the whole seconds left,
                        // truncated; for example, 59500 ms shows 59.
                        mSendSmsButton.setEnabled(false);
                        mSendSmsButton.setText(millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinishEvent() {
                        // When the countdown ends, the button is enabled again so the code can be
                        // resent.
                        mSendSmsButton.setEnabled(true);
                        mSendSmsButton.setText("重新发送");
                    }
                }).build().start();
            }

            @Override
            public void onSendingFailed() {
                MaleToast.showFailureMsg(ForgetActivity.this, "验证码发送失败，请重试");
            }

            // Only an accepted code leads to the password change request.
            @Override
            public void onSubmitSuccess() {
                getAccountBack();
            }

            @Override
            public void onSubmitFailed() {
                MaleToast.showFailureMsg(ForgetActivity.this, "验证码验证失败，请重试");
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mSendSmsButton) {
            int requirement = checkRequirement();
            // Sending needs only a phone number; a missing code or password still gives a value
            // other than EMPTY_PHONE, so the registration check goes ahead.
            if (requirement != EMPTY_PHONE) {
                checkPhoneNumberAvailable();
            } else {
                MaleToast.showMessage(this, "请填写电话号码");
            }
        } else if (view == mConfirmButton) {
            int requirement = checkRequirement();
            // Password format is checked before empty fields, so a format message is shown ahead
            // of the empty-field messages whenever PasswordChecker reports one.
            if (PasswordChecker.TYPE_ILLEGE_CHAR == PasswordChecker.check(mPasswordText.getText())) {
                MaleToast.showFailureMsg(this, "密码只能为数字和字母");
            } else if (PasswordChecker.TYPE_TOO_FEW == PasswordChecker.check(mPasswordText.getText())) {
                MaleToast.showFailureMsg(this, "密码必须大于6位");
            } else {
                switch (requirement) {
                    // The code is submitted only when all three fields are filled; the reset
                    // itself waits for onSubmitSuccess.
                    case EMPTY_NORMAL:
                        MessageUiManager.getInstance().init(this).submitSMS(
                                mPhoneText.getText().toString(),
                                mVerCodeText.getText().toString());
                        break;
                    case EMPTY_PHONE:
                        MaleToast.showFailureMsg(this, "请填写电话号码");
                        break;
                    case EMPTY_VER:
                        MaleToast.showFailureMsg(this, "请填写验证码");
                        break;
                    case EMPTY_PASSWORD:
                        MaleToast.showFailureMsg(this, "请填写密码");
                        break;
                }
            }

        }
    }

    private int checkRequirement() {
        // For example, a filled phone with an empty code gives EMPTY_VER whatever the password
        // holds.
        return TextUtils.isEmpty(mPhoneText.getText()) ? EMPTY_PHONE :
                TextUtils.isEmpty(mVerCodeText.getText()) ? EMPTY_VER :
                        TextUtils.isEmpty(mPasswordText.getText()) ? EMPTY_PASSWORD :
                                EMPTY_NORMAL;
    }

    private void getAccountBack() {
        String mobile = mPhoneText.getText();
        String password = mPasswordText.getText();
        // Sends the phone number and new password; success closes the activity, while both failure
        // paths keep it open and show a toast.
        ForgetManager.getAccountBack(this, mobile, password, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                finish();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showFailureMsg(ForgetActivity.this, "修改密码失败，请重试");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showFailureMsg(ForgetActivity.this, "修改失败，请重试");
            }
        });
    }

    private void checkPhoneNumberAvailable() {
        String mobile = mPhoneText.getText();
        LoginManager.checkPhoneNumber(this, mobile, new HttpUiCallBack<String>() {
            // A successful check means the number is not yet registered, so the user is sent to
            // RegisterActivity with the number and this screen is closed.
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                MaleToast.showMessage(ForgetActivity.this, "该手机号尚未注册");
                Intent intent = new Intent(ForgetActivity.this, RegisterActivity.class);
                intent.putExtra("phoneNum", mPhoneText.getText());
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // an already registered number may reset its password
                if ("该手机号已注册过".equals(tip)) {
                    // The code is sent only when the tip matches that exact text; any other tip is
                    // shown to the user unchanged.
                    MessageUiManager.getInstance().init(ForgetActivity.this).sendSMS(mPhoneText.getText().toString());
                } else {
                    MaleToast.showFailureMsg(ForgetActivity.this, tip);
                }
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                // An exception during the check is reported as a failed code send, since no code
                // was sent.
                MaleToast.showFailureMsg(ForgetActivity.this, "验证码发送失败，请重试");
            }
        });
    }
}
