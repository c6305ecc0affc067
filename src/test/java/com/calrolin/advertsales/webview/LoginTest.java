/*
 * Walks the login handover through the page bridge against the fake backend. The first test lets
 * AppHarness.logIn do the whole handover. It then reads what was stored: user id, domain id, menu
 * items, and the tenant module of the first item. The second plays the page itself. It sets tokens
 * from a password grant whose last argument is 0 rather than 1, then sends hide and waits for the
 * login page to load again.
 */
package com.calrolin.advertsales.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.local.UserInfoEntity;
import com.calrolin.advertsales.utils.StoreUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: the login page hands over its tokens and signals done; the user, menus and modules are
 * stored and MainActivity opens. A user in no tenant is told so and the login page loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void logInStoresTheUserAndOpensMain() throws Exception {
        // Runs the whole handover and returns the MainActivity it opened.
        MainActivity main = AppHarness.logIn(1).get();

        UserInfoEntity user = UserInfoEntity.query();
        assertEquals("1001", StoreUtils.getUserId());
        assertEquals(1, StoreUtils.getDomainId());
        assertNotNull(user.getMenuItems());
        // The tenant module id of the first menu item finds a stored TenantModuleEntity, so
        // modules were stored along with the menus.
        assertNotNull(TenantModuleEntity.query(user.getMenuItems()[0].getTenantModuleId()));
        assertNotNull(main);
    }

    @Test
    public void aUserInNoTenantIsToldAndTheLoginPageLoadsAgain() throws Exception {
        LoginActivity login = AppHarness.launch().get();
        BridgeWebView webView = login.findViewById(R.id.webView);
        JSONObject tokens = AppHarness.passwordGrant("lisi", AppHarness.PASSWORD, 0);
        AppHarness.callFromPage(webView, "setAccessToken", tokens.getString("access_token"));
        AppHarness.callFromPage(webView, "setRefreshToken", tokens.getString("refresh_token"));
        // Counts the loads before hide, so the wait ends only on a new load, and that load is
        // found at index loads.
        int loads = webView.getLoadedUrls().size();
        // Sent with no callback, as a page signals that it is done.
        webView.callFromPage("hide", null, null);
        AppHarness.waitFor(() -> webView.getLoadedUrls().size() > loads);

        assertEquals("获取用户信息失败，请尝试重新登录（0: ok）", AppHarness.latestToast());
        assertEquals("https://portal.example/#/app/login", webView.getLoadedUrls().get(loads));
        // Drains every started activity; none of them may be MainActivity.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
