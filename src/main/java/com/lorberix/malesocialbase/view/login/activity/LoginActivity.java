/*
 * Drives phone-number sign-in and Weibo/QQ sign-in from one screen with two panels: a welcome
 * panel that takes a phone number and a login panel that takes the password. The welcome panel's
 * number is checked with the server first. A success opens registration, and the "already
 * registered" failure switches to the login panel with the number copied and locked. Password
 * login and third-party login both send a request through LoginManager. On success each builds a
 * UserBean from the reply, saves it and notifies the User singleton, then closes the activity.
 * Third-party login first gets a user-info map from ShareManager.verify, which needs activity
 * results forwarded to ShareManager.
 */
package com.lorberix.malesocialbase.view.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.login.manager.LoginManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.login.LoginBean;
import com.lorberix.malesocialbase.model.login.ThirdPartyLoginBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.PasswordChecker;
import com.lorberix.malesocialbase.view.register.activity.RegisterActivity;
import com.lorberix.share.ShareManager;
import com.lorberix.uikit.dialog.MaleProgressDialog;
import com.lorberix.uikit.dialog.ShareDialog;
import com.lorberix.uikit.editor.MaleEditText;
import com.lorberix.uikit.toast.MaleToast;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TYPE_FILLED and TYPE_EMPTY are what checkRequirement returns, while TYPE_WELCOME and
     * TYPE_LOGIN pick a panel or the field to check. The two pairs share the values 0 and 1, so a
     * value only has meaning next to the method that takes or returns it.
     */
    public static final int TYPE_FILLED = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_WELCOME = 0;
    public static final int TYPE_LOGIN = 1;

    /**
     * The two panels of the layout; showView keeps exactly one of them visible and the other GONE.
     */
    private View mLoginView;
    private View mWelcomeView;

    private Button mLoginButton;
    private Button mNextButton;
    private TextView mLoginForgetText;
    private TextView mWelcomeForgetText;
    private SimpleDraweeView mUserPhoto;
    private TextView mUserName;
    private MaleEditText mPhoneInputText;
    private MaleEditText mLoginPhoneText;
    private MaleEditText mPasswordText;
    private ImageView mWeixinAuth;
    private ImageView mWeiboAuth;
    private ImageView mQQAuth;
    private ImageView mBack;

    /**
     * True while the password field shows plain text; it starts false, matching the masked state
     * the toggle assumes on its first press.
     */
    private boolean isPasswordShowed;

    /**
     * User-info maps from a successful Weibo or QQ authorization, kept after being passed to
     * sendThirdPartyLoginMessage.
     */
    private Map<String, String> mWeiboInfoMap;
    private Map<String, String> mWeixinInfoMap;
    private Map<String, String> mQQInfoMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks up views
        // inside it.
        setContentView(R.layout.activity_login);
        hideTitleBar();
        initView();
    }

    private void initView() {
        mLoginView = findViewById(R.id.layout_login);
        mWelcomeView = findViewById(R.id.layout_welcome);

        mLoginButton = (Button) findViewById(R.id.login_login_button);
        mNextButton = (Button) findViewById(R.id.phone_input_next_button);
        mLoginForgetText = (TextView) findViewById(R.id.login_forget);
        mWelcomeForgetText = (TextView) findViewById(R.id.phone_input_forget);
        mUserPhoto = (SimpleDraweeView) findViewById(R.id.login_register_head);
        mUserName = (TextView) findViewById(R.id.login_register_name);
        mWeixinAuth = (ImageView) findViewById(R.id.auth_weixin);
        mWeiboAuth = (ImageView) findViewById(R.id.auth_weibo);
        mQQAuth = (ImageView) findViewById(R.id.auth_qq);
        mBack = (ImageView) findViewById(R.id.login_back);

        mPhoneInputText = (MaleEditText) findViewById(R.id.phone_input_phone);
        mLoginPhoneText = (MaleEditText) findViewById(R.id.login_phone);
        mPasswordText = (MaleEditText) findViewById(R.id.login_password);
        // The right-hand button toggles the password between masked and plain text, and swaps its
        // icon to match the new state.
        mPasswordText.setRightButtonFunction(new MaleEditText.OnRightFunctionButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordShowed) {
                    isPasswordShowed = false;
                    mPasswordText.setRightButtonImageById(R.mipmap.login_hide_pw);
                    mPasswordText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so the selection is
                    // put back at the end of the current text.
                    mPasswordText.getEditText().setSelection(mPasswordText.getEditText().getText().length());
                } else {
                    isPasswordShowed = true;
                    mPasswordText.setRightButtonImageById(R.mipmap.login_show_pw);
                    mPasswordText.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordText.getEditText().setSelection(mPasswordText.getEditText().getText().length());
                }
            }
        });

        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by comparing the view reference.
        mLoginButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mLoginForgetText.setOnClickListener(this);
        mWelcomeForgetText.setOnClickListener(this);
        mWeixinAuth.setOnClickListener(this);
        mWeiboAuth.setOnClickListener(this);
        mQQAuth.setOnClickListener(this);
        mBack.setOnClickListener(this);

        if (getCurrentUser() != null) {
        }
    }

    @Override
    public void onClick(View v) {
        // A progress dialog is built on every click but only shown in the Weibo and QQ branches;
        // each of their callbacks dismisses it if it is still showing.
        final MaleProgressDialog progressDialog = new MaleProgressDialog.Builder(this).
                setContent("请稍后...").build();
        if (mLoginButton == v) {
            // Empty input is reported before PasswordChecker runs. PasswordChecker.check is then
            // called once per category: illegal characters are reported first, then too few
            // characters, and only input that passes both is sent.
            if (checkRequirement(TYPE_LOGIN) == TYPE_EMPTY) {
                MaleToast.showFailureMsg(this, "请输入密码");
            } else {
                if (PasswordChecker.TYPE_ILLEGE_CHAR == PasswordChecker.check(mPasswordText.getText())) {
                    MaleToast.showFailureMsg(this, "密码只能为数字和字母");
                } else if (PasswordChecker.TYPE_TOO_FEW == PasswordChecker.check(mPasswordText.getText())) {
                    MaleToast.showFailureMsg(this, "密码必须大于6位");
                } else {
                    sendLoginMessage();
                }
            }
        } else if (mNextButton == v) {
            // An empty phone number stops here. Any non-empty number goes to the server check,
            // which decides between registration and the login panel.
            if (checkRequirement(TYPE_WELCOME) == TYPE_EMPTY) {
                MaleToast.showFailureMsg(this, "请输入电话号码");
            } else {
                sendCheckPhoneNumberMessage();
            }
        } else if (mLoginForgetText == v) {
            // Both "forget" links open ForgetActivity with the number typed in the welcome panel's
            // field under the extra "phoneNum".
            Intent intent = new Intent(this, ForgetActivity.class);
            intent.putExtra("phoneNum", mPhoneInputText.getText());
            startActivity(intent);
        } else if (mWelcomeForgetText == v) {
            Intent intent = new Intent(this, ForgetActivity.class);
            intent.putExtra("phoneNum", mPhoneInputText.getText());
            startActivity(intent);
        } else if (mWeixinAuth == v) {
            // WeChat shows an informational toast only; no authorization is started.
            MaleToast.showMessage(this, "暂不支持微信登陆，敬请期待");
        } else if (mWeiboAuth == v) {
            // For Weibo, the dialog stays up while ShareManager authorizes. On success the
            // returned map starts the server login, and on error or cancel a toast is shown.
            progressDialog.show();
            ShareManager.getInstance().verify(new ShareManager.iAuthStatus() {
                @Override
                public void success(Map<String, String> infoMap) {
                    mWeiboInfoMap = infoMap;
                    sendThirdPartyLoginMessage(mWeiboInfoMap, "WEIBO");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void error() {
                    MaleToast.showMessage(LoginActivity.this, "出现错误，请重试");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void cancel() {
                    MaleToast.showMessage(LoginActivity.this, "授权取消");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, this, ShareDialog.SHARE_WEIBO);
        } else if (mQQAuth == v) {
            progressDialog.show();
            // For QQ, the installed check runs before verify; if the app is missing, the dialog is
            // dismissed and no authorization starts.
            if (!ShareManager.getInstance().isInstalled(this, ShareDialog.SHARE_QQ)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                MaleToast.showMessage(LoginActivity.this, "请先安装QQ");
            } else {
                ShareManager.getInstance().verify(new ShareManager.iAuthStatus() {
                    @Override
                    public void success(Map<String, String> infoMap) {
                        mQQInfoMap = infoMap;
                        sendThirdPartyLoginMessage(mQQInfoMap, "QQ");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void error() {
                        MaleToast.showMessage(LoginActivity.this, "出现错误，请重试");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void cancel() {
                        MaleToast.showMessage(LoginActivity.this, "授权取消");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, this, ShareDialog.SHARE_QQ);
            }
        } else if (mBack == v) {
            finish();
        }
    }

    /**
     * Types other than TYPE_WELCOME and TYPE_LOGIN leave both panels as they are.
     */
    private void showView(int type) {
        switch (type) {
            case TYPE_WELCOME: {
                mLoginView.setVisibility(View.GONE);
                mWelcomeView.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_LOGIN: {
                mLoginView.setVisibility(View.VISIBLE);
                mWelcomeView.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to ShareManager, which lets the authorization started
        // by verify deliver its outcome to the callbacks above.
        ShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Example: with type TYPE_LOGIN and an empty password field, result stays TYPE_EMPTY (1);
     * typing "abc" makes it TYPE_FILLED (0).
     */
    private int checkRequirement(int type) {
        int result = TYPE_EMPTY;
        if (TYPE_LOGIN == type) {
            if (!TextUtils.isEmpty(mPasswordText.getText()))
                result = TYPE_FILLED;
        } else if (type == TYPE_WELCOME) {
            if (!TextUtils.isEmpty(mPhoneInputText.getText()))
                result = TYPE_FILLED;
        } else {
            // Any type other than the two known ones is treated as filled, so no field blocks it.
            result = TYPE_FILLED;
        }
        return result;
    }

    private void sendCheckPhoneNumberMessage() {
        String mobile = mPhoneInputText.getText();
        LoginManager.checkPhoneNumber(this, mobile, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                // A successful check leads to registration: RegisterActivity gets the number as
                // "phoneNum", and this activity finishes.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("phoneNum", mPhoneInputText.getText());
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // Only a failure whose tip text exactly matches this server message moves to the
                // login panel. Any other tip, even for the same case in different wording, is
                // shown as a toast.
                if ("该手机号已注册过".equals(tip)) {
                    showView(TYPE_LOGIN);
                    mLoginPhoneText.setText(mPhoneInputText.getText());
                    // The copied number is disabled so the number sent by sendLoginMessage is the
                    // one that was checked.
                    mLoginPhoneText.enable(false);
                } else {
                    MaleToast.showFailureMsg(LoginActivity.this, tip);
                }
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showFailureMsg(LoginActivity.this, "出现错误，请重试");
            }
        });
    }

    private void sendLoginMessage() {
        // The number is read from the login panel's field, which is filled only through the
        // "already registered" path above.
        final String mobile = mLoginPhoneText.getText();
        final String password = mPasswordText.getText();

        // The mobile and password are captured as finals because the callback runs later and uses
        // them to complete the saved user.
        LoginManager.login(this, mobile, password, true, new HttpUiCallBack<LoginBean>() {
            @Override
            public void onSuccess(BaseActivity activity, LoginBean result) {
                // Server fields are copied one by one from LoginBean into a new UserBean; a field
                // added to either bean must also be copied here.
                UserBean userBean = new UserBean();
                userBean.setAccountId(result.getAccountId());
                userBean.setCreateDate(result.getCreateDate());
                userBean.setExpiresTime(result.getExpiresTime());
                userBean.setHeadImage(result.getHeadImage());
                userBean.setLat(result.getLat());
                userBean.setLng(result.getLng());
                userBean.setNickName(result.getNickName());
                userBean.setToken(result.getToken());
                userBean.setUserId(result.getUserId());
                userBean.setUserIp(result.getUserIp());
                // LoginBean does not carry credentials, so the password and the mobile, as user
                // name, come from the inputs read before the request.
                userBean.setPassword(password);
                userBean.setUserName(mobile);
                // The user is saved before observers are notified, and the activity finishes only
                // after both.
                User.getInstance().saveUser(userBean);
                User.getInstance().notify(userBean);
                finish();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showFailureMsg(LoginActivity.this, "登陆失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showFailureMsg(LoginActivity.this, "登陆失败");
            }
        });
    }

    private void sendThirdPartyLoginMessage(Map<String, String> infoMap, final String loginType) {
        // Providers differ in their id key: a map with no "uid" but a "unionid" of "u42" sends
        // "u42", and if both are absent uid is null.
        String uid = infoMap.get("uid") == null ? infoMap.get("unionid") : infoMap.get("uid");
        // The provider's "name" value fills both userName and nickName, and "iconurl" becomes the
        // head image.
        String userName = infoMap.get("name");
        String headImage = infoMap.get("iconurl");
        String nickName = infoMap.get("name");
        LoginManager.thirdPartyLogin(this, uid, headImage, loginType, userName, nickName, new HttpUiCallBack<ThirdPartyLoginBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ThirdPartyLoginBean result) {
                // Same field copy as password login, but no password or user name is set, since a
                // third-party login has neither.
                UserBean userBean = new UserBean();
                userBean.setAccountId(result.getAccountId());
                userBean.setCreateDate(result.getCreateDate());
                userBean.setExpiresTime(result.getExpiresTime());
                userBean.setHeadImage(result.getHeadImage());
                userBean.setLat(result.getLat());
                userBean.setLng(result.getLng());
                userBean.setNickName(result.getNickName());
                userBean.setToken(result.getToken());
                userBean.setUserId(result.getUserId());
                userBean.setUserIp(result.getUserIp());
                User.getInstance().saveUser(userBean);
                User.getInstance().notify(userBean);
                finish();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // Failure and exception give the same toast, and the activity stays open so the
                // user can retry.
                MaleToast.showFailureMsg(LoginActivity.this, "登陆失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showFailureMsg(LoginActivity.this, "登陆失败");
            }
        });
    }

}
