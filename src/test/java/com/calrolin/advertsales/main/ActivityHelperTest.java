package com.calrolin.advertsales.main;

import static com.calrolin.advertsales.AppHarness.callFromPage;
import static com.calrolin.advertsales.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.utils.DbHelper;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * J8: a row tap opens the module its row action names (the list branch: ListActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHarness.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void rowTapOpensTheModuleItsActionNames() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        BridgeWebView webView = ListFragmentTest.webView(ListFragmentTest.page(main, 11));
        ListFragmentTest.getData(webView, ListFragmentTest.PAGE_1);

        assertNull(TenantModuleEntity.queryByKey("spot-edit"));
        assertEquals(0, JSON.parseObject(callFromPage(webView, "tapRow", "{\"id\":2}")).getIntValue("errorCode"));
        Intent[] next = new Intent[1];
        // (the main screen's permission request comes first)
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(EditActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(12, next[0].getIntExtra(ActivityHelper.BUNDLE_TENANT_MODULE_ID, 0));
        assertEquals(2, next[0].getIntExtra(ActivityHelper.BUNDLE_INSTANCE_ID, 0));
        assertFalse(next[0].getBooleanExtra(ActivityHelper.BUNDLE_OFFLINE_SUPPORT, true));

        // the module is now stored; one of another template only toasts
        TenantModuleEntity stored = TenantModuleEntity.queryByKey("spot-edit");
        stored.setTemplate("chart");
        DbHelper.getDaoSession().getTenantModuleEntityDao().update(stored);
        callFromPage(webView, "tapRow", "{\"id\":2}");
        assertEquals("不支持的组件类型：chart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // a row the page was not given
        assertEquals(3, JSON.parseObject(callFromPage(webView, "tapRow", "{\"id\":9}")).getIntValue("errorCode"));
    }
}
