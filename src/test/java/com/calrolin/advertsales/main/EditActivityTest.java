package com.calrolin.advertsales.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.model.local.DownloadTaskEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.utils.PhotoViewActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10: the edit screen serves its page the layout, controls, instance and extension fields,
 * stores locally, saves to the server, refuses to drop photos and previews or fetches files.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    static JSONObject row(int tenantModuleId, int id) {
        return JSON.parseObject(InstanceEntity.query(tenantModuleId, id).getJson());
    }

    private static JSONObject call(BridgeWebView page, String handler, String data) {
        return JSON.parseObject(AppHarness.callFromPage(page, handler, data));
    }

    @Test
    public void offlineEditServesStoresAndSavesTheInstance() throws Exception {
        EditActivity edit = AppHarness.openOfflineEdit(2);
        BridgeWebView page = edit.findViewById(R.id.webView);

        assertEquals("file:///android_asset/local/index.html#/edit", page.getLoadedUrls().get(0));
        assertEquals("[[\"f-status\"], [\"f-customer\"], [\"f-photo\"]]",
                call(page, "getData", "{\"type\":\"layout\"}").getString("data"));
        assertEquals("<107>", call(page, "getData", "{\"type\":\"CTRL_ITEMS\"}").getJSONArray("data")
                .getJSONObject(1).getString("format"));
        assertEquals("状态", call(page, "getExtensionFieldById", "{\"id\":1}").getJSONObject("data").getString("name"));

        // stored locally in every module showing instance 2, the group's member row included; the
        // page's instance is the local one
        page.callFromPage("storeInstance", "{\"id\":2,\"<107>\":\"某酒店\"}", null);
        AppHarness.waitFor(() -> "操作成功！".equals(AppHarness.latestToast()));
        assertEquals("某酒店", call(page, "getData", "{\"type\":\"instance\"}").getJSONObject("data").getString("<107>"));
        assertEquals("某酒店", row(14, 2).getString("<107>"));
        assertTrue(InstanceEntity.query(13, 1).getJson().contains("某酒店"));

        // saved on the server, whose answer then goes into the local rows, and lists reload
        assertEquals(0, call(page, "layoutSave", "{\"f-status\":\"待维修\"}").getIntValue("errorCode"));
        assertEquals("待维修", row(12, 2).getString("<104>"));
        assertEquals("待维修", row(14, 2).getString("<104>"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent reload = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ActivityHelper.INTENT_RELOAD, reload.getAction());
        assertEquals(2, reload.getIntExtra("instanceId", 0));

        page.callFromPage("dropPhoto", "{\"ids\":[2]}", null);
        AppHarness.waitFor(() -> "暂不支持删除！".equals(AppHarness.latestToast()));

        // a downloaded photo is previewed; one not stored yet is queued for download
        call(page, "tapFile", "{\"id\":502,\"ciId\":3,\"path\":\"photos/gg-003-1.png\",\"formula\":\"<105>\"}");
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        call(page, "tapFile", "{\"id\":9001,\"ciId\":2,\"path\":\"upload/9001-a.jpg\",\"formula\":\"<105>\"}");
        assertEquals("upload/9001-a.jpg",
                DownloadTaskEntity.queryUndownloadExcept(Collections.emptySet()).getPath());
        assertEquals("updateData", page.getCallsToPage().get(page.getCallsToPage().size() - 1).handlerName);
    }

    /**
     * Online, the row action fetches the edit module by key and the instance comes from the
     * server; an unknown extension field and a save that cannot reach the server are answered
     * with errors.
     */
    @Test
    public void onlineEditReadsTheServerAndReportsErrors() throws Exception {
        AppHarness.grantPermissions();
        MainActivity main = AppHarness.logIn(1).get();
        BridgeWebView list = AppHarness.shownPage(main);
        AppHarness.waitFor(() -> !list.getLoadedUrls().isEmpty());
        AppHarness.callFromPage(list, "getData", AppHarness.FIRST_PAGE);
        AppHarness.callFromPage(list, "tapRow", "{\"id\":1}");
        AppHarness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BridgeWebView page = AppHarness.started(main, EditActivity.class).findViewById(R.id.webView);

        assertEquals("GG-001", call(page, "getData", "{\"type\":\"instance\"}").getJSONObject("data").getString("<101>"));
        assertEquals(3, call(page, "getExtensionFieldById", "{\"id\":99}").getIntValue("errorCode"));
        backend.server.stop();
        assertEquals(4, call(page, "layoutSave", "{\"f-status\":\"空闲\"}").getIntValue("errorCode"));
        assertTrue(AppHarness.latestToast().startsWith("操作失败！"));
    }
}
