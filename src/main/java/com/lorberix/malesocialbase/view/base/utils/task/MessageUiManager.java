/*
 * Process-wide singleton that wraps MessagingManager to send and verify SMS codes while showing a
 * waiting dialog over the bound activity. init must be called with an activity before any other
 * method, because every call looks up the activity through the weak reference that init stores.
 * setRegister should come before sendSMS or submitSMS: the listener it installs passes each
 * outcome to the caller's MessageEventRegister and then dismisses the dialog.
 */
package com.lorberix.malesocialbase.view.base.utils.task;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.messaging.MessagingManager;
import com.lorberix.uikit.dialog.MaleProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 实现逻辑：绑定activity，通发送短信，：修改状态，提交短信验证码
 *
 */

public class MessageUiManager {
    private static MessageUiManager mInstance;

    private MaleProgressDialog mDialog;

    public static MessageUiManager getInstance() {
        if (mInstance == null) {
            mInstance = new MessageUiManager();
        }
        return mInstance;
    }

    /**
     * Static and weak, so the singleton does not keep a finished activity alive. Calling init
     * again rebinds it to a new activity.
     */
    private static WeakReference<BaseActivity> mActivityWeakReference;
    public MessageUiManager init(BaseActivity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
        return this;
    }

    private MessageUiManager() {
    }


    public interface MessageEventRegister {
        void onSendingSuccess();
        void onSendingFailed();
        void onSubmitSuccess();
        void onSubmitFailed();
    }
    public void setRegister(MessageEventRegister register){
        MessagingManager.getInstance( getLivedActivity() ).setRegister( new MessagingManager.iRegister() {
            @Override
            public void sendingSuccess() {
                register.onSendingSuccess();
                dismissWaitingDialog();
            }

            @Override
            public void sendingFail() {
                register.onSendingFailed();
                dismissWaitingDialog();
            }

            @Override
            public void submitSuccess() {
                register.onSubmitSuccess();
                dismissWaitingDialog();
            }

            @Override
            public void submitFail() {
                register.onSubmitFailed();
                dismissWaitingDialog();
            }
        });
    }

    public void sendSMS(String phone) {
        MessagingManager.getInstance( getLivedActivity() ).sendSMS( phone );
        showWaitingDialog();
    }

    public void submitSMS(String phone,String code) {
        MessagingManager.getInstance( getLivedActivity() ).submitSMS( phone, code);
        showWaitingDialog();
    }


    private void showWaitingDialog() {
        BaseActivity activity = getLivedActivity();
        // Only one dialog exists at a time. While one is showing, further sends reuse it, and
        // nothing is shown once the activity is gone.
        if (mDialog == null && activity != null) {
            mDialog = new MaleProgressDialog.Builder(activity).setContent("请稍等...").build();
            mDialog.show();
        }
    }

    private void dismissWaitingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so the next show builds a new dialog.
            mDialog = null;
        }
    }

    protected BaseActivity getLivedActivity() {
        BaseActivity activity = mActivityWeakReference.get();
        if (activity != null) {
            // A destroyed activity is treated the same as a collected one and yields null.
            if (activity.isDestroyed()) {
                activity = null;
            }
        }
        return activity;
    }

}
