/*
 * Runs the sign-up screen: the user enters a phone number, an SMS code and a password, and
 * registration happens in two steps. The send button asks the shared MessageUiManager to send a
 * code, and on success a countdown runs on that button. The confirm button checks the password and
 * the three fields, then asks MessageUiManager to verify the code. Only its submit-success
 * callback calls sendRegisterMessage, which sends phone and password through RegisterManager. On
 * success it saves and broadcasts the new user through the User singleton and closes the screen.
 */
package com.lorberix.malesocialbase.view.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.register.manager.RegisterManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.register.RegisterBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;
import com.lorberix.malesocialbase.view.base.utils.CountDownTimerHelper;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.PasswordChecker;
import com.lorberix.malesocialbase.view.base.utils.task.MessageUiManager;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.uikit.editor.MaleEditText;
import com.lorberix.uikit.title.Title;
import com.lorberix.uikit.toast.MaleToast;

/**
 * @desc: 该类负责注册，需要验证码发送和注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private Button mSendSmsButton, mConfirmButton;
    /**
     * These inputs are read when a button is clicked and again inside the asynchronous callbacks,
     * so the values sent are whatever the fields hold at that moment.
     */
    private MaleEditText mVerCodeText, mPhoneText, mPasswordText;
    private ImageView  mBackButton;
    private TextView mContract;
    private CountDownTimerHelper mTimer;
    /**
     * Result codes of checkRequirement; fields are checked in the order phone, code, password and
     * the first empty one decides the result, with -1 meaning none is empty.
     */
    private static final int EMPTY_PHONE = 0;  // 手机号为空
    private static final int EMPTY_VER = 1; // 验证码为空
    private static final int EMPTY_PASSWORD = 2; // 密码为空
    private static final int EMPTY_NORMAL = -1; // 全部不为空
    /**
     * False at start, so the first tap on the password field's right button shows the text in
     * plain form.
     */
    private boolean isPasswordShowed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        hideTitleBar();

        setBackGroundResource(R.color.white);
        initView();
        // 设置手机号
        String phoneNum = getIntent().getStringExtra("phoneNum");
        // Pre-fills the phone number passed by the opening screen under the "phoneNum" extra.
        mPhoneText.setText(phoneNum);
        // 将光标 放置到末尾
        mPhoneText.getEditText().setSelection(mPhoneText.getEditText().getText().length());
    }

    private void initView() {

        mSendSmsButton = (Button) findViewById(R.id.register_send_button);
        mConfirmButton = (Button) findViewById(R.id.register_confirm_button);
        mVerCodeText = (MaleEditText) findViewById(R.id.register_ver_code);
        mPhoneText = (MaleEditText) findViewById(R.id.register_phone);
        mPasswordText = (MaleEditText) findViewById(R.id.register_password);
        mBackButton = (ImageView) findViewById(R.id.register_back);
        mContract = (TextView) findViewById(R.id.register_contract);

        // Toggles plain and masked password display, switching the icon to match and moving the
        // cursor back to the end of the text after the change.
        mPasswordText.setRightButtonFunction(new MaleEditText.OnRightFunctionButtonClickListener() {
            @Override
            public void onClick(View v) {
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



        // One helper is kept for the screen's life and gets a new listener and timer on each
        // successful send.
        mTimer = new CountDownTimerHelper();
        mSendSmsButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mContract.setOnClickListener(this);
        // The callbacks are registered once here; every later sendSMS or submitSMS result comes
        // back through them.
        MessageUiManager.getInstance().init(this).setRegister(new MessageUiManager.MessageEventRegister() {
            @Override
            public void onSendingSuccess() {
                // 发送验证码成功 进行短信倒计时
                mTimer.setCountDownTimerListener(new CountDownTimerHelper.CountDownTimerListener() {
                            @Override
                            public void onTickEvent(long millisUntilFinished) {
                                mSendSmsButton.setEnabled(false);
                                // Integer division gives whole seconds, e.g. 59800 ms left shows
                                // "59秒"; the button stays disabled while ticks arrive.
                                mSendSmsButton.setText(millisUntilFinished / 1000 + "秒");
                            }

                            @Override
                            public void onFinishEvent() {
                                // Re-enables sending when the countdown ends, so a new code can be
                                // requested.
                                mSendSmsButton.setEnabled(true);
                                mSendSmsButton.setText("重新发送");
                            }
                        }).build().start();
            }

            @Override
            public void onSendingFailed() {

                // 发送验证码失败
                MaleToast.showFailureMsg(RegisterActivity.this,"验证码发送失败，请重试");
            }

            @Override
            public void onSubmitSuccess() {
                // 验证成功
                sendRegisterMessage();

            }

            @Override
            public void onSubmitFailed() {
                MaleToast.showFailureMsg(RegisterActivity.this,"验证码验证失败，请重试");
            }
        });
    }



    /**
     * Sets the title bar to a transparent background, a grey back icon that closes the screen, and
     * a right-side action that opens LoginActivity and closes this screen.
     */
    private void setTitle(){

        Title title = getTitleBar();
        title.setOnFunctionalAreaClickListener(new Title.OnFunctionalAreaClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        View titleLayout=title.findViewById(R.id.title_bg);
        titleLayout.getBackground().setAlpha(0);

        TextView textView=(TextView) title.findViewById(R.id.center_text);
        textView.setText("注册");
        textView.setTextColor(getResources().getColor(R.color.title_color_light_gray));

        TextView rightTitle=(TextView) title.findViewById(R.id.right_text);
        rightTitle.setText("登陆");
        rightTitle.setTextColor(getResources().getColor(R.color.title_color_light_gray));

        ImageView leftTitle=(ImageView)title.findViewById(R.id.left_image);
        leftTitle.setImageResource(R.mipmap.back_grey);

    }


    @Override
    public void onClick(View view) {
        if (view == mSendSmsButton) {
            // 发送验证码
            if (checkRequirement() != EMPTY_PHONE) {
                MessageUiManager.getInstance().init(RegisterActivity.this).sendSMS(mPhoneText.getText().toString());
            } else {
                MaleToast.showMessage(this, "请填写电话号码");
            }

        } else if (view == mConfirmButton) {
            // 注册
            int checkReq = checkRequirement();
            //密码不能有特殊字符
            if(PasswordChecker.TYPE_ILLEGE_CHAR==PasswordChecker.check(mPasswordText.getText())){
                MaleToast.showFailureMsg(this,"密码只能为数字和字母");
                return;
            }
            //密码最少6位
            if(PasswordChecker.TYPE_TOO_FEW==PasswordChecker.check(mPasswordText.getText())){
                MaleToast.showFailureMsg(this,"密码必须大于6位");
                return;
            }
            // Only the all-filled case goes on; each other case shows which field is missing and
            // stops.
            switch (checkReq) {
                case EMPTY_NORMAL:
                    // 注册
                    MessageUiManager.getInstance().init(RegisterActivity.this).submitSMS(mPhoneText.getText().toString(), mVerCodeText.getText().toString());
                    break;
                case EMPTY_PHONE:
                    // 电话号码为空
                    MaleToast.showFailureMsg(RegisterActivity.this, "请填写电话号码");
                    break;
                case EMPTY_VER:
                    // 验证码为空
                    MaleToast.showFailureMsg(RegisterActivity.this, "请填写验证码");
                    break;
                case EMPTY_PASSWORD:
                    // 密码 为空
                    MaleToast.showFailureMsg(RegisterActivity.this, "请填写密码");
                    break;
                default:
            }
        } else if (view == mBackButton) {
            // 返回
            finish();

        }else if(view==mContract){//注册协议点击事件,打开用户协议
            // Opens the user agreement page in the shared web view screen, which reads its address
            // from the "ClickUrl" extra.
            Intent intent=new Intent(RegisterActivity.this, BaseWebViewActivity.class);
            intent.putExtra("ClickUrl","http://203.0.113.10/tls/H5/userAgreement.html");
            startActivity(intent);
        }
    }

    /**
     * 检查输入
     *
     * @return
     */
    private int checkRequirement() {
        // The early returns make only the first empty field count, e.g. an empty phone and empty
        // code give EMPTY_PHONE.
        if (TextUtils.isEmpty(mPhoneText.getText())) {
            return EMPTY_PHONE;
        }
        if (TextUtils.isEmpty(mVerCodeText.getText())) {
            return EMPTY_VER;
        }
        if (TextUtils.isEmpty(mPasswordText.getText())) {
            return EMPTY_PASSWORD;
        }
        return EMPTY_NORMAL;
    }

    /**
     * 发送注册信息到服务器
     */
    private void sendRegisterMessage() {
        // 获取电话号码和密码
        final String mobile = mPhoneText.getText();
        final String password = mPasswordText.getText();
        // The callback runs after the server answers; success, a server-side refusal and an
        // exception each take their own branch.
        RegisterManager.register(this, mobile, password, null, new HttpUiCallBack<RegisterBean>() {
            @Override
            public void onSuccess(BaseActivity activity, RegisterBean result) {
                // Copies the server's account fields into the locally kept user record.
                UserBean user = new UserBean();
                user.setAccountId(result.getAccountId());
                user.setCreateDate(result.getCreateDate());
                user.setExpiresTime(result.getExpiresTime());
                user.setHeadImage(result.getHeadImage());
                user.setLat(result.getLat());
                user.setLng(result.getLng());
                user.setNickName(result.getNickName());
                user.setToken(result.getToken());
                user.setUserId(result.getUserId());
                user.setUserIp(result.getUserIp());
                // Password and user name are taken from the form, since the stored record uses the
                // phone number as the user name.
                user.setPassword(password);
                user.setUserName(mobile);
                // 将用户信息存储到本地
                User.getInstance().saveUser(user);
                User.getInstance().notify(user);
                // The screen closes only after the user has been saved locally and handed on.
                finish();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // 注册失败, 提示服务器给的原因
                MaleToast.showFailureMsg(RegisterActivity.this, tip);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                // 注册失败
                MaleToast.showFailureMsg(RegisterActivity.this, "注册失败，请重试");

            }
        });
    }
}
