package com.calrolin.advertsales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.di.HttpModule;
import com.calrolin.advertsales.di.TokenInterceptor;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.utils.StoreUtils;
import com.calrolin.advertsales.webview.LoginActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;

/**
 * What the job tests share: the backend stand-in on this machine with the sample data, the app
 * pointed at it (the API URL setting and the BaseUrl preference), the main looper run until a
 * condition holds, and the page played through the BridgeWebView stand-in.
 */
public final class AppHarness {

    public static final String USER = "zhangsan";
    public static final String PASSWORD = "123456";

    private AppHarness() {
    }

    /**
     * Starts a backend with the sample data and points the app at it. Call from @Before, after
     * Robolectric has created APP; stop it in @After.
     */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start(0, new File("stubs/backend-data.json"));
        System.setProperty("advertsales.apiBaseUrl", backend.getUrl());
        StoreUtils.setBaseUrl(backend.getUrl());
        // TokenInterceptor refreshes through a static ApiService that HttpModule builds once from
        // the setting, and Robolectric keeps statics between tests: build it again for this one.
        Field cached = HttpModule.class.getDeclaredField("apiService");
        cached.setAccessible(true);
        cached.set(null, null);
        Field refresher = TokenInterceptor.class.getDeclaredField("apiService");
        refresher.setAccessible(true);
        java.lang.reflect.Method build = HttpModule.class.getDeclaredMethod("generateApiService");
        build.setAccessible(true);
        refresher.set(null, build.invoke(null));
        return backend;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Plays the page: calls a native handler by name and waits for its answer.
     */
    public static String callFromPage(BridgeWebView webView, String handler, String data) {
        AtomicReference<String> answer = new AtomicReference<>();
        boolean[] answered = {false};
        webView.callFromPage(handler, data, a -> {
            answer.set(a);
            answered[0] = true;
        });
        waitFor(() -> answered[0]);
        return answer.get();
    }

    /**
     * The login page's password grant against the backend; returns its token reply.
     */
    public static JSONObject passwordGrant(String user, String password, int tenantId) throws Exception {
        Request request = new Request.Builder()
                .url(StoreUtils.getBaseUrl() + "auth/oauth/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", user)
                        .add("password", password).add("tenantId", String.valueOf(tenantId)).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /**
     * Launches the app from the launcher, as Android does.
     */
    public static ActivityController<LoginActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup();
    }

    /**
     * Logs in on the launched login page as the page does (tokens, then "hide") and returns the
     * MainActivity the app opens.
     */
    public static ActivityController<MainActivity> logIn(int tenantId) throws Exception {
        LoginActivity login = launch().get();
        BridgeWebView webView = login.findViewById(R.id.webView);
        JSONObject tokens = passwordGrant(USER, PASSWORD, tenantId);
        callFromPage(webView, "setAccessToken", tokens.getString("access_token"));
        callFromPage(webView, "setRefreshToken", tokens.getString("refresh_token"));
        webView.callFromPage("hide", null, null);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps a view and runs the main looper: ButterKnife ignores every tap, in any test of the JVM,
     * until a runnable its last tap posted has run.
     */
    public static void tap(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
