package com.eltetro.tianzun.app.lhdjapplication;

import android.os.Looper;
import android.view.View;

import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in backend for tests, reached the way the launcher reaches it: through the proxy properties. */
public final class TestBackend {

    public static final String MEMBER_PHONE = "13800000001";
    public static final String USER_PHONE = "13800000002";
    public static final String PASSWORD = "123456";

    private static Backend backend;

    private TestBackend() {
    }

    /** A freshly seeded backend for the calling test (the previous one is stopped). */
    public static synchronized Backend start() {
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    /** Logs in over HTTP, as LoginActivity does, and stores the user row that marks the app as logged in. */
    public static UserBean signIn(String phone) throws Exception {
        JsonObject reply = post("api/Users/Login", "userName=" + phone + "&userPwd=" + PASSWORD);
        UserBean user = new Gson().fromJson(reply.get("data"), UserBean.class);
        user.setUserPwd(StringUtil.hashPwd(user.getUserID(), PASSWORD));
        MyApplication.getInstance().db.saveOrUpdate(user);
        return user;
    }

    /** Posts a form to the backend directly (not through the app) and returns its reply. */
    public static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** False points the app at a closed port, so its requests fail as with the server down; true points it back. */
    public static void reachable(boolean up) throws Exception {
        int port = backend.port();
        if (!up) {
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Taps a view. xUtils drops an @Event tap within 300 ms (wall clock) of the previous one, so that time is cleared first. */
    public static void tap(View view) throws Exception {
        Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        view.performClick();
    }

    /** Runs the main looper until the condition holds (xUtils delivers replies there), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
