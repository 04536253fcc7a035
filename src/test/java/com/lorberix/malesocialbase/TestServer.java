/*
 * Test helper that starts the local app server and routes the app's plain HTTP traffic to it
 * through the JVM proxy properties, so the app keeps its own base URL. It also holds the steps the
 * screen tests share. waitFor and settle drive the Robolectric main looper. logIn fills the user
 * store. drag sends synthetic touches. toast and smsCode read what the app showed or logged. start
 * must run before post, because post uses the port that start stores.
 */
package com.lorberix.malesocialbase;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.server.AppServer;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement for a test and points the app's HTTP client at it through the JVM
 * proxy settings, so the app's own URLs stay as they are; and the steps the screen tests share.
 */
public final class TestServer {
    /**
     * Starts at 0 and is then replaced by the port AppServer.start returns; later starts pass that
     * port back in, so the proxy settings stay valid for the whole JVM.
     */
    private static int sPort;

    private TestServer() {
    }

    /** Starts the server with freshly seeded data (the same port for the whole JVM). */
    public static void start() {
        sPort = AppServer.start(sPort);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sPort));
    }

    /** Posts a form straight to the server, as a check of what it holds; returns the envelope. */
    public static JsonObject post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params alternate between name and value. For example, ("userId", "1", "title", "a b")
        // builds userId=1&title=a+b. Only the values are URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The request names the app's real host, and the explicit proxy delivers it to the local
        // server instead.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", sPort));
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.qa-service.example/tls" + path)
                .openConnection(proxy);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole response body a single token, which is then parsed
            // as one JSON object.
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give about 10 s of wall time. The looper is idled before
        // each check, so posted callbacks can make the condition true.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting");
    }

    /** Saves and announces a seeded user, as LoginActivity does after a login. */
    public static void logIn(int userId, String nickName, String mobile, String password) {
        UserBean bean = new UserBean();
        bean.setUserId(userId);
        bean.setNickName(nickName);
        bean.setUserName(mobile);
        bean.setPassword(password);
        User.getInstance().saveUser(bean);
        // saveUser only stores the user. notify then tells the observers, so open screens react as
        // they do after a real login.
        User.getInstance().notify(bean);
    }

    /** Text of the latest MaleToast (message or result layout), null if none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The result layout is tried first and the message layout second. A toast with neither
        // view makes text null here.
        TextView text = (TextView) toast.getView().findViewById(R.id.toast_result_text);
        if (text == null) {
            text = (TextView) toast.getView().findViewById(R.id.toast_message_text);
        }
        return text.getText().toString();
    }

    /** Lets 3 s pass on the main looper, 10 ms a task, so that the list's and the pull's animations end. */
    public static void settle() {
        // 300 steps of 10 ms each make 3 s. Advancing the clock before each task lets delayed
        // animation frames become due one at a time.
        for (int i = 0; i < 300; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A finger drag down or up the middle of the view, in ten moves. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move covers a tenth of the distance 10 ms apart. For example, a drag from 20 to
            // 420 visits 60, 100 … 420, and the ACTION_UP follows at t+110.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The code the SMS stand-in last delivered (its log line ends with the code). */
    public static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        // The code is taken as the last four characters of the newest SMSSDK log line; with no
        // such line, logs.get(-1) throws.
        return msg.substring(msg.length() - 4);
    }
}
