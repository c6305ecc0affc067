/*
 * Checks that a connectivity broadcast makes the logged-in main screen show a toast only when no
 * active network remains, and that it stops reacting once that screen is destroyed. Each check
 * sends the broadcast, drains the main looper so the receiver runs, and compares Robolectric's
 * running toast count with a baseline taken after login, so toasts raised by login itself do not
 * count.
 */
package com.calrolin.advertsales.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J20: while the main screen is up, losing the network is told in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /**
     * Broadcasts a connectivity change, idles the main looper so any registered receiver handles
     * it, and returns the total toasts shown so far; callers compare it with a baseline rather
     * than expecting zero.
     */
    private static int toastsAfterAChange(Application app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount();
    }

    @Test
    public void mainToastsWhenTheNetworkIsLost() throws Exception {
        ActivityController<MainActivity> main = AppHarness.logIn(1);
        Application app = RuntimeEnvironment.getApplication();
        int toasts = ShadowToast.shownToastCount();

        // While the network is still up, a change must add no toast.
        assertEquals(toasts, toastsAfterAChange(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(toasts + 1, toastsAfterAChange(app));
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());

        // Once the activity is destroyed its receiver must not react: the count stays at toasts +
        // 1 although the network is still down.
        main.pause().stop().destroy();
        assertEquals(toasts + 1, toastsAfterAChange(app));
    }
}
