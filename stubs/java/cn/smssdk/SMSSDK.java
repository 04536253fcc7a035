// Stand-in for the Mob SMS verification SDK (cn.smssdk), which no registry serves: see README.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issues a random 4-digit code for a phone and "delivers" it by writing it to the device log
 * (tag SMSSDK), which stands in for the phone's SMS inbox. A submitted code completes only when it
 * matches the last code issued for that phone. Results reach the handlers from a worker thread.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new ArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * This stub's initSDK does nothing and ignores the key and secret, while the real SDK
     * initializes itself with them.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        sHandlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (SMSSDK.class) {
            sCodes.put(country + phone, code);
        }
        Log.i("SMSSDK", "+" + country + " " + phone + " code " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean match;
        synchronized (SMSSDK.class) {
            match = code != null && code.equals(sCodes.get(country + phone));
        }
        report(EVENT_SUBMIT_VERIFICATION_CODE, match ? RESULT_COMPLETE : RESULT_ERROR,
                match ? null : new Throwable("verification code mismatch"));
    }

    private static void report(final int event, final int result, final Object data) {
        final List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<>(sHandlers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, "SMSSDK").start();
    }
}
