/*
 * Robolectric test of the settings screen, opened by tapping the drawer's setting row on a
 * logged-in main screen. The Wi-Fi-only upload switch starts on, writes to the stored config when
 * clicked, and shows the saved value when the screen is reopened.
 */
package com.calrolin.advertsales.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.utils.StoreUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J19: settings, opened from the main screen's drawer: the Wi-Fi-only upload switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /**
     * Taps the setting row and returns the SettingActivity that the tap started.
     */
    private static SettingActivity open(MainActivity main) {
        AppHarness.tap(main.findViewById(R.id.rv_setting));
        return AppHarness.started(main, SettingActivity.class);
    }

    @Test
    public void theSwitchKeepsWifiOnlyUpload() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();

        SettingActivity settings = open(main);
        Switch wifiOnly = settings.findViewById(R.id.sw_upload_only_wifi);
        // The switch is on by default.
        assertTrue(wifiOnly.isChecked());
        wifiOnly.performClick();
        assertFalse(StoreUtils.<Boolean>getConfig(StoreUtils.Config.UploadPictureOnlyWifi));
        AppHarness.tap(settings.findViewById(R.id.toolbar_back));
        assertTrue(settings.isFinishing());

        // A new settings screen reads the stored value, so its switch stays off.
        assertFalse(((Switch) open(main).findViewById(R.id.sw_upload_only_wifi)).isChecked());
    }
}
