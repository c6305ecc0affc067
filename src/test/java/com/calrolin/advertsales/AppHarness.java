package com.calrolin.advertsales;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.di.HttpModule;
import com.calrolin.advertsales.di.TokenInterceptor;
import com.calrolin.advertsales.main.EditActivity;
import com.calrolin.advertsales.main.ListActivity;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.utils.StoreUtils;
import com.calrolin.advertsales.webview.LoginActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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
     * Starts a backend with the sample data and points the app at it, once Robolectric has created
     * APP (tests take it through the Backend rule); the caller stops it.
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
     * The backend of one test (startBackend). After the test, what it left on the main looper runs
     * (as Android would; ButterKnife takes no click until its last one is done), then the backend
     * stops.
     */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = startBackend();
        }

        @Override
        protected void after() {
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after 30 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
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
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login, MainActivity.class)).setup();
    }

    /**
     * Waits for the next screen of that class the app starts; what it started before (such as a
     * permission request) is passed over.
     */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(from, type)).setup().get();
    }

    /**
     * Taps a view and runs the main looper: ButterKnife ignores every tap, in any test of the JVM,
     * until a runnable its last tap posted has run.
     */
    public static void tap(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list page's first request for rows.
     */
    public static final String FIRST_PAGE = "{\"type\":\"items\",\"page\":1,\"pageSize\":20}";

    /**
     * The page of the ListFragment the main screen shows.
     */
    public static BridgeWebView shownPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.webViewInFragment);
            }
        }
        return null;
    }

    /**
     * Grants every permission the app asks for, as a user who allowed them all.
     */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Opens an offline edit screen as a user does (every permission granted): logs in, taps
     * the offline list's tab (巡检), accepts the download prompt and waits for rows and photos,
     * taps the group of instance 1, and in the list that opens taps instance instanceId (1 to 3).
     */
    public static EditActivity openOfflineEdit(int instanceId) throws Exception {
        grantPermissions();
        MainActivity main = logIn(1).get();
        BottomNavigationView tabs = main.findViewById(R.id.bn_navigate);
        tabs.setSelectedItemId(tabs.getMenu().getItem(1).getItemId());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        BridgeWebView list = shownPage(main);
        waitFor(() -> !list.getLoadedUrls().isEmpty());
        callFromPage(list, "getData", FIRST_PAGE);
        callFromPage(list, "tapRow", "{\"id\":1}");
        Activity members = started(main, ListActivity.class);
        callFromPage(members.findViewById(R.id.webView), "getData", FIRST_PAGE);
        callFromPage(members.findViewById(R.id.webView), "tapRow", "{\"id\":" + instanceId + "}");
        EditActivity edit = started(members, EditActivity.class);
        while (shadowOf(edit).getNextStartedActivityForResult() != null) {
            // the starts so far are also kept as starts for a result: a test reads what comes next
        }
        return edit;
    }

    /**
     * The text of the latest toast, made by Toast.makeText or (utilcode's ToastUtils) with a view.
     */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null
                : toast.getView().findViewById(android.R.id.message);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * What attaching a file leaves (ActivityHelper): row id of module 12 (refer id 100) holding
     * the entry, with the resource's id, in "<105>", and the resource related to that row.
     */
    public static void attach(FileResEntity resource, int id, JSONObject entry) throws Exception {
        entry.put("fileResEntityId", resource.getId());
        JSONObject row = new JSONObject();
        row.put("id", id);
        row.put("<105>", Collections.singletonList(entry));
        InstanceEntity instance = new InstanceEntity();
        instance.setTmId(12);
        instance.setCiId(id);
        instance.setJson(row.toJSONString());
        InstanceEntity.insert(Collections.singletonList(instance));
        Map<String, Object> relation = new TreeMap<>();
        relation.put("tmId", 12);
        relation.put("cmId", 100);
        relation.put("formula", "<105>");
        relation.put("instanceIds", Collections.singletonList(id));
        relation.put("instanceIdsForQuery", Collections.singletonList(id));
        resource.setRelations(Collections.singletonList(relation));
        resource.update();
    }

    /**
     * The entry of the file in "<105>" of row id of module 12.
     */
    public static JSONObject entry(int id) {
        return JSON.parseObject(InstanceEntity.query(12, id).getJson()).getJSONArray("<105>").getJSONObject(0);
    }

    /**
     * Destroys a service as Android does and checks that its polling thread ends (reflection only
     * to find the thread).
     */
    public static void stop(ServiceController<?> controller) throws Exception {
        Field field = controller.get().getClass().getDeclaredField("mThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(controller.get());
        controller.destroy();
        thread.join(10_000);
        if (thread.isAlive()) {
            throw new AssertionError("the polling thread outlives its service");
        }
    }

    /**
     * Puts the device on Wi-Fi (Robolectric's default network is mobile).
     */
    public static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
