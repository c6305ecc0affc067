/*
 * Covers the launch path when a refresh token is already stored. Both tests start the app through
 * AppHarness.launch against the fake backend. The first gets its token from a full logIn, and the
 * second plants a bad one with StoreUtils.setRefreshToken.
 */
package com.calrolin.advertsales.webview;

import static com.calrolin.advertsales.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * J3: a launch with a stored refresh token verifies it and opens MainActivity; a refused token
 * leaves the login page up.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void theNextLaunchVerifiesTheStoredTokenAndOpensMain() throws Exception {
        // Leaves a refresh token in the store for the next launch; the activity this returns is
        // not used.
        AppHarness.logIn(1);

        LoginActivity login = AppHarness.launch().get();

        // The Intent for MainActivity is built into a real activity below, to check that it
        // reaches the three-item bottom navigation.
        Intent next = AppHarness.nextStarted(login, MainActivity.class);
        assertTrue(login.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(3, ((BottomNavigationView) main.findViewById(R.id.bn_navigate)).getMenu().size());
    }

    @Test
    public void aRefusedTokenLeavesTheLoginPageUp() {
        // A token value the backend refuses.
        StoreUtils.setRefreshToken("expired");

        LoginActivity login = AppHarness.launch().get();

        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("自动登录中……", loading.getContentView().getText().toString());
        // The checks wait for the loading dialog to close, so they do not run before the refusal
        // has come back.
        waitFor(() -> !loading.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        BridgeWebView webView = login.findViewById(R.id.webView);
        // The first URL the WebView loaded is still the portal login page.
        assertEquals("https://portal.example/#/app/login", webView.getLoadedUrls().get(0));
    }
}
