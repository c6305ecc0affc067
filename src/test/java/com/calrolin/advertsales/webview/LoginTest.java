package com.calrolin.advertsales.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.local.UserInfoEntity;
import com.calrolin.advertsales.utils.StoreUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: the login page hands over its tokens and signals done; the user, menus and modules are
 * stored and MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void logInStoresTheUserAndOpensMain() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();

        UserInfoEntity user = UserInfoEntity.query();
        assertEquals("1001", StoreUtils.getUserId());
        assertEquals(1, StoreUtils.getDomainId());
        assertNotNull(user.getMenuItems());
        assertNotNull(TenantModuleEntity.query(user.getMenuItems()[0].getTenantModuleId()));
        assertNotNull(main);
    }
}
