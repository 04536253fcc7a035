/*
 * Wraps the SMS verification library behind one shared instance. Requesting or submitting a code
 * goes straight to the library. Its result callbacks are re-posted through a Handler into
 * handleMessage, which maps each event and outcome to one of four iRegister callbacks. A receiver
 * must be set with setRegister before any result arrives.
 */
package com.lorberix.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class MessagingManager implements Handler.Callback{
	private static MessagingManager mInstance;
	private Handler mHandler;
	
	public interface iRegister{
		public void submitSuccess();
		public void submitFail();
		public void sendingSuccess();
		public void sendingFail();
	}
	private iRegister mRegister;
	
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static MessagingManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessagingManager(context);
		}
		return mInstance;
	}

	private MessagingManager(Context context) {
		// The Handler binds to the Looper of the thread that builds the instance, so results are
		// handled on that thread.
		mHandler = new Handler(this);
		SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		registerEventHandler();
	}
	
	public void setRegister(iRegister r){
		mRegister = r;
	}
	
	public void registerEventHandler(){
	    // Clearing first keeps repeated calls from stacking handlers, but it also drops any
	    // handler registered elsewhere.
	    SMSSDK.unregisterAllEventHandler();
		SMSSDK.registerEventHandler(new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				// Only event and result are forwarded; the data argument is dropped.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.sendToTarget();
			}
		});
	}
	
	public void sendSMS(String phone){
		SMSSDK.getVerificationCode("86", phone);
	}
	
	public void submitSMS(String phone, String code){
		SMSSDK.submitVerificationCode("86", phone, code);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;

		if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
			if (result == SMSSDK.RESULT_COMPLETE) {
				mRegister.submitSuccess();
			} else {
				mRegister.submitFail();
			}
		} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
			if (result == SMSSDK.RESULT_COMPLETE) {
				mRegister.sendingSuccess();
			} else {
				mRegister.sendingFail();
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
