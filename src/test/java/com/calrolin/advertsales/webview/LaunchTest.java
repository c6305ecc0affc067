/*
 * Starts the app the way the launcher does. The launch Intent of the package must name
 * LoginActivity, which is then built through its full lifecycle. Online, it loads the portal login
 * page in a WebView whose file pages get no universal access; with no active network, it starts
 * MainActivity.
 */
package com.calrolin.advertsales.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.APP;
import com.calrolin.advertsales.main.MainActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: the launcher's activity opens through APP and the DI graph.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private LoginActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry of the manifest names another activity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void onlineTheLoginPageLoads() {
        LoginActivity activity = launch();

        // Robolectric created the application class named in the manifest, APP.
        assertEquals(APP.class, activity.getApplication().getClass());
        BridgeWebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://portal.example/#/app/login", webView.getLoadedUrls().get(0));
        // JavaScript in file pages of this WebView may not read content from other origins.
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void offlineMainActivityOpens() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(null);

        LoginActivity activity = launch();

        // The first activity LoginActivity started must be MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
