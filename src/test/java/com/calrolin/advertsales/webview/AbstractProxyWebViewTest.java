/*
 * Drives the JavaScript bridge of CommonWebViewActivity the way a page would: each handler is
 * called by name with a string argument, and then its answer or its effect on the screen is
 * checked. Calls whose answer matters go through AppHarness.callFromPage. Calls whose effect shows
 * only on the UI go through play, which then drains the main looper. The first test logs in and
 * opens the screen from the main view. The second builds the screen directly on about:blank to
 * check how config values parse and which keys are refused.
 */
package com.calrolin.advertsales.webview;

import static com.calrolin.advertsales.AppHarness.callFromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.utils.StoreUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J16: the page bridge every web screen hosts, played on CommonWebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractProxyWebViewTest {

    /**
     * Answer of a handler that succeeds with nothing to return.
     */
    private static final String OK = "{\"errorCode\":0,\"msg\":\"ok\"}";

    /**
     * Fake backend for each test; the remote menu and profile pages below load under its server
     * URL.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /** A page call that gets no answer. */
    private static void play(BridgeWebView page, String handler, String data) {
        page.callFromPage(handler, data, null);
        // Runs the work the handler queued on the main thread, so the checks that follow see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageDrivesItsScreenAndMovesBetweenScreens() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // Tapping rv_center on the logged-in main screen opens the remote menu page in a new
        // CommonWebViewActivity.
        AppHarness.tap(main.findViewById(R.id.rv_center));
        CommonWebViewActivity screen = AppHarness.started(main, CommonWebViewActivity.class);
        BridgeWebView page = screen.findViewById(R.id.webView);
        assertEquals(backend.server.getUrl() + "remote/#/menu", page.getUrl());

        JSONObject tokens = AppHarness.passwordGrant(AppHarness.USER, AppHarness.PASSWORD, 1);
        String access = tokens.getString("access_token");
        String refresh = tokens.getString("refresh_token");
        // Tokens from a real password grant are set through the page and must read back unchanged.
        assertEquals(OK, callFromPage(page, "setAccessToken", access));
        assertEquals(OK, callFromPage(page, "setRefreshToken", refresh));
        assertEquals(access, callFromPage(page, "getAccessToken", null));
        assertEquals(refresh, callFromPage(page, "getRefreshToken", null));
        // setConfig takes a JSON object with key and value; getConfig answers the stored value as
        // a string.
        assertEquals(OK, callFromPage(page, "setConfig", "{\"key\":\"UploadPictureOnlyWifi\",\"value\":\"false\"}"));
        assertEquals("false", callFromPage(page, "getConfig", "UploadPictureOnlyWifi"));
        assertEquals(OK, callFromPage(page, "setConfig", "{\"key\":\"BaseUrl\",\"value\":\"http://other.example/\"}"));
        assertEquals("http://other.example/", callFromPage(page, "getConfig", "BaseUrl"));
        assertEquals("1.0.0", callFromPage(page, "getConfig", "NativeVersionName"));

        callFromPage(page, "setTitle", "个人中心");
        assertEquals("个人中心", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // setBack with "true" makes the header icon visible; the same icon is later tapped to
        // leave a screen.
        play(page, "setBack", "true");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_header).getVisibility());
        play(page, "toast", "{\"msg\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        play(page, "alert", "无权限");
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("无权限", alert.getContentView().getText().toString());
        assertTrue(alert.isShowing());
        // Only the dialog object kept from showLoading is checked after hideLoading, since later
        // dialogs would replace the latest one.
        play(page, "showLoading", "加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        play(page, "hideLoading", null);
        assertFalse(loading.isShowing());

        play(page, "navigateTo", "{\"url\":\"index.html#/detail\",\"local\":true}");
        CommonWebViewActivity next = AppHarness.started(screen, CommonWebViewActivity.class);
        assertEquals("file:///android_asset/local/index.html#/detail",
                ((BridgeWebView) next.findViewById(R.id.webView)).getUrl());
        AppHarness.tap(next.findViewById(R.id.iv_header));
        assertTrue(next.isFinishing());
        // The page follows a link inside itself (Robolectric keeps no history of its own loads).
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory(backend.server.getUrl() + "remote/#/profile");
        // With menu then profile in the history, going back lands on the menu URL.
        play(page, "navigateBack", null);
        assertEquals(backend.server.getUrl() + "remote/#/menu", page.getUrl());
        // switchTab with "approvals" opens MainActivity with its pager on index 2.
        play(page, "switchTab", "approvals");
        MainActivity tab = AppHarness.started(screen, MainActivity.class);
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.vp_main_container)).getCurrentItem());
        // refreshAccessToken opens LoginActivity on the portal login page.
        play(page, "refreshAccessToken", null);
        BridgeWebView login = AppHarness.started(screen, LoginActivity.class).findViewById(R.id.webView);
        assertEquals("https://portal.example/#/app/login", login.getUrl());
        // hide finishes the screen that hosts the page.
        play(page, "hide", null);
        assertTrue(screen.isFinishing());
    }

    private static int code(String answer) {
        // fastjson's getIntValue gives 0 when errorCode is absent.
        return JSON.parseObject(answer).getIntValue("errorCode");
    }

    private static boolean wifiOnlyAfter(BridgeWebView page, String value) {
        // The value is spliced in raw, so it must already be JSON text: a quoted string such as
        // "1", or a bare literal such as true or null.
        callFromPage(page, "setConfig", "{\"key\":\"UploadPictureOnlyWifi\",\"value\":" + value + "}");
        return StoreUtils.<Boolean>getConfig(StoreUtils.Config.UploadPictureOnlyWifi);
    }

    @Test
    public void configValuesParseAsTheAppMeansAndOtherKeysAreRefused() {
        // No login or backend page is involved here; only the bridge of the screen is used.
        BridgeWebView page = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "about:blank"))
                .setup().get().findViewById(R.id.webView);

        // Before each off value, "1" is stored first, so a false read comes from that value and
        // not from the previous round. "0", "null", "false", the empty string and JSON null all
        // store false.
        for (String off : new String[]{"\"0\"", "\"null\"", "\"false\"", "\"\"", "null"}) {
            assertTrue(wifiOnlyAfter(page, "\"1\""));
            assertFalse(off, wifiOnlyAfter(page, off));
        }
        assertTrue(wifiOnlyAfter(page, "true"));

        // An empty setConfig and a getConfig with no key both answer errorCode 2; setting
        // RawBaseUrl answers 10.
        assertEquals(2, code(callFromPage(page, "setConfig", "")));
        assertEquals(10, code(callFromPage(page, "setConfig", "{\"key\":\"RawBaseUrl\",\"value\":\"x\"}")));
        assertEquals(2, code(callFromPage(page, "getConfig", null)));
        // The refused set left RawBaseUrl as it was, so it still reads the backend address.
        assertEquals("http://backend.example/", callFromPage(page, "getConfig", "RawBaseUrl"));
    }
}
