/*
 * Plays MainActivity's list pages through their web page bridge: the online list of module 11 and
 * the offline list of module 13, both against the stub backend. Static helpers find a ListFragment
 * by module id and reach its BridgeWebView. They send getData with a JSON request and read the row
 * ids back. ListActivityTest reuses them, including downloadOfflineList, which accepts the
 * download prompt and waits for stored rows. The tests cover paging and search, the offline
 * download of related modules and photos, when the download prompt appears, failed downloads,
 * modules that open each other, and the tab calculators. Most steps depend on local database and
 * backend state left by the earlier steps of the same test.
 */
package com.calrolin.advertsales.main;

import static com.calrolin.advertsales.AppHarness.callFromPage;
import static com.calrolin.advertsales.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.InstanceCacheTagEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.model.local.TabValueEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.LocationUtils;
import com.calrolin.advertsales.utils.StoreUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * J6 and J7: the list pages of MainActivity, online and offline, played through their page.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    /**
     * Asks for the first page of at most 20 rows; the type field chooses rows here, while other
     * requests use itemLayout or item.
     */
    static final String PAGE_1 = "{\"type\":\"items\",\"page\":1,\"pageSize\":20}";

    /**
     * Each test gets the stub server from this rule; some tests stop or replace backend.server
     * through it.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /**
     * Searches the fragments the activity currently holds for the list of the given module, and
     * fails the test rather than returning null when none matches.
     */
    static ListFragment page(MainActivity main, int tenantModuleId) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListFragment
                    && fragment.getArguments().getInt(ListFragment.BUNDLE_TENANT_MODULE_ID) == tenantModuleId) {
                return (ListFragment) fragment;
            }
        }
        throw new AssertionError("no page for module " + tenantModuleId);
    }

    static BridgeWebView webView(ListFragment page) {
        // Works only after the fragment's view exists, since it reads through getView.
        return page.getView().findViewById(R.id.webViewInFragment);
    }

    static JSONObject getData(BridgeWebView webView, String data) {
        // The page's answer comes back as JSON text and is parsed, so callers can read fields such
        // as totalCount, data or errorCode.
        return JSON.parseObject(callFromPage(webView, "getData", data));
    }

    static List<Integer> ids(JSONObject items) {
        // Keeps the ids in row order, so tests compare order as well as membership.
        List<Integer> ids = new ArrayList<>();
        for (Object row : items.getJSONArray("data")) {
            ids.add(((JSONObject) row).getInteger("id"));
        }
        return ids;
    }

    static BridgeWebView.CallToPage lastCall(BridgeWebView webView) {
        List<BridgeWebView.CallToPage> calls = webView.getCallsToPage();
        // Returns the handler the native side called on the page most recently; with no calls yet,
        // get(-1) throws, which is why some waits check for an empty list first.
        return calls.get(calls.size() - 1);
    }

    /** Waits for the download prompt ending with content and presses the button. */
    static void answerPrompt(String content, DialogAction button) {
        // The match is made on the end of the content, so the reload prompts can pass only their
        // shared ending, which begins with a line break.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().endsWith(content));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
    }

    /** Shows the offline page, accepts the first download and waits until the page loads. */
    static BridgeWebView downloadOfflineList(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bn_navigate)).setSelectedItemId(2);
        // Selecting this item shows module 13's offline page, whose first showing asks whether to
        // download.
        BridgeWebView webView = webView(page(main, 13));
        answerPrompt("下载离线数据需要一些时间，确定下载？", DialogAction.POSITIVE);
        // Waits first for stored rows and then for the page load, so callers get a page that
        // already has data to serve.
        waitFor(() -> !InstanceEntity.queryAll(13).isEmpty());
        waitFor(() -> !webView.getLoadedUrls().isEmpty());
        return webView;
    }

    @Test
    public void onlineListServesPagesSearchesAndUpdatesAfterUpload() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        ListFragment list = page(main, 11);
        BridgeWebView webView = webView(list);
        // The bridge is used only after the fragment has loaded its page.
        waitFor(() -> !webView.getLoadedUrls().isEmpty());

        JSONObject layout = getData(webView, "{\"type\":\"itemLayout\"}");
        assertEquals("three-line", layout.getString("nativeTemplate"));
        // Page 2 of size 2 holds rows 3 and 4 of the 6, so its first row has id 3; its fields
        // arrive mapped to title, subtitle, desc and topRight.
        JSONObject items = getData(webView, "{\"type\":\"items\",\"page\":2,\"pageSize\":2}");
        assertEquals(6, items.getIntValue("totalCount"));
        JSONObject row = items.getJSONArray("data").getJSONObject(0);
        assertEquals(3, row.getIntValue("id"));
        assertEquals("GG-003", row.getString("title"));
        assertEquals("中山路1号 西", row.getString("subtitle"));
        assertEquals("某银行", row.getString("desc"));
        assertEquals("已上刊", row.getString("topRight"));

        EditText keywords = list.getView().findViewById(R.id.et_keywords);
        keywords.setText("湖南");
        // Enter in the keyword box runs the search and calls updateData on the page, after which
        // page 1 holds only the two matches, ids 4 and 5.
        keywords.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("updateData", lastCall(webView).handlerName);
        items = getData(webView, PAGE_1);
        assertEquals(2, items.getIntValue("totalCount"));
        assertEquals(List.of(4, 5), ids(items));
        // A single item is fetched by its groupId rather than by page.
        JSONObject item = getData(webView, "{\"type\":\"item\",\"groupId\":5}");
        assertEquals("GG-005", item.getJSONObject("data").getString("title"));

        // An upload notice for module 11 and instance 5 makes the page refresh just that item,
        // sent as groupId 5.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calrolin.mediarray.pro.UPLOADED")
                .putExtra("tenantModuleId", 11).putExtra("instanceId", 5));
        waitFor(() -> "updateItem".equals(lastCall(webView).handlerName));
        assertEquals("{\"groupId\":5}", lastCall(webView).data);
    }

    @Test
    public void offlineListDownloadsThenServesPagesLocally() throws Exception {
        // The location permissions let the list read the last known location set further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = AppHarness.logIn(1).get();
        BridgeWebView webView = downloadOfflineList(main);

        // one row per spot, its members grouped by side and kept to the layout's columns
        JSONObject spot = JSON.parseObject(InstanceEntity.queryAll(13).get(0).getJson());
        // One stored row stands for a spot: it keeps its member ids 1 to 3 and splits the members
        // into two groups, and members keep only keys from the layout's columns.
        assertEquals(List.of(1, 2, 3), spot.getJSONArray("ids").toJavaList(Integer.class));
        assertEquals(2, spot.getJSONArray("groups").size());
        JSONObject member = spot.getJSONArray("groups").getJSONObject(0).getJSONArray("items").getJSONObject(0);
        assertEquals("GG-001", member.getString("<101>"));
        assertFalse(member.containsKey("<107>"));
        // the rows of the modules the row actions open, and the photos in two sizes
        assertEquals(6, InstanceEntity.queryAll(14).size());
        assertEquals(6, InstanceEntity.queryAll(12).size());
        FileResEntity photo = FileResEntity.queryByPath("photos/gg-004-1.png");
        // A downloaded photo is kept both as its original bytes and as a compressed copy.
        assertTrue(photo.getBytes().length > 0 && photo.getBytesForCompress().length > 0);
        // A progress dialog with a maximum of 3 must have shown a progress of 2 at some point of
        // the download.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && ((ProgressDialog) d).getMax() == 3 && ((ProgressDialog) d).getProgress() == 2));

        // The three spots give ids 1, 4 and 6, and each tab's value counts three rows.
        JSONObject items = getData(webView, PAGE_1);
        assertEquals(3, items.getIntValue("totalCount"));
        assertEquals(List.of(1, 4, 6), ids(items));
        assertEquals(List.of(3, 3, 3), items.getJSONArray("tableTabs").stream()
                .map(tab -> ((JSONObject) tab).getInteger("value")).collect(Collectors.toList()));
        // activeTabName limits the rows to that tab, which leaves spots 1 and 4.
        items = getData(webView, "{\"type\":\"items\",\"page\":1,\"pageSize\":20,\"activeTabName\":\"已上刊\"}");
        assertEquals(List.of(1, 4), ids(items));

        Location here = new Location("gps");
        here.setLatitude(32.0501);
        here.setLongitude(118.7901);
        here.setTime(System.currentTimeMillis());
        // Once a location is known, rows are sorted nearest first: spot 6 lies at distance 0 and
        // leads, and page -1 with pageSize -1 returns every row in that same order.
        shadowOf(LocationUtils.locationManager).setLastKnownLocation("gps", here);
        items = getData(webView, PAGE_1);
        assertEquals(List.of(6, 1, 4), ids(items));
        assertEquals(0, items.getJSONArray("data").getJSONObject(0).getIntValue("distance"));
        assertEquals(List.of(6, 1, 4), ids(getData(webView, "{\"type\":\"items\",\"page\":-1,\"pageSize\":-1}")));

        EditText keywords = page(main, 13).getView().findViewById(R.id.et_keywords);
        // Two quick edits lead to one reload call after 100 ms of looper time, so the intermediate
        // text never triggers its own reload.
        int calls = webView.getCallsToPage().size();
        keywords.setText("湖");
        keywords.setText("湖南");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(calls + 1, webView.getCallsToPage().size());
        assertEquals("{\"reload\":true}", lastCall(webView).data);
        items = getData(webView, PAGE_1);
        assertEquals(1, items.getIntValue("totalCount"));
        assertEquals(List.of(4), ids(items));
        // The tab values are counted again over the filtered rows, so the second tab drops from 3
        // to 1.
        assertEquals(1, items.getJSONArray("tableTabs").getJSONObject(1).getIntValue("value"));

        // a later start within 7 days shows the page at once; an upload updates the row's group
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        ((BottomNavigationView) again.findViewById(R.id.bn_navigate)).setSelectedItemId(2);
        // The second start finds data from the same session, well within 7 days, so the page loads
        // without a prompt.
        BridgeWebView shown = webView(page(again, 13));
        waitFor(() -> !shown.getLoadedUrls().isEmpty());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calrolin.mediarray.pro.UPLOADED")
                .putExtra("tenantModuleId", 13).putExtra("instanceId", 5));
        // Checks for a non-empty list first because lastCall throws on an empty one; the notice
        // for instance 5 updates spot 4, the row that groups that instance.
        waitFor(() -> !shown.getCallsToPage().isEmpty() && "updateItem".equals(lastCall(shown).handlerName));
        assertEquals("{\"groupId\":4}", lastCall(shown).data);
    }

    @Test
    public void downloadPromptFollowsCacheAgeNetworkAndPendingUploads() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        // A cache tag dated 8 days back marks module 13's data as expired, which brings up the
        // expired-data prompt; declining it still loads the page once.
        InstanceCacheTagEntity tag = new InstanceCacheTagEntity(null, "1001", 1, 13, System.currentTimeMillis() - 8 * day);
        DbHelper.getDaoSession().getInstanceCacheTagEntityDao().insert(tag);
        ((BottomNavigationView) main.findViewById(R.id.bn_navigate)).setSelectedItemId(2);
        BridgeWebView webView = webView(page(main, 13));
        answerPrompt("数据已过期，确定重新下载离线数据？", DialogAction.NEGATIVE);
        waitFor(() -> webView.getLoadedUrls().size() == 1);

        // within 7 days only reloadData prompts; "仅刷新" answers the page and reloads it
        tag.setUpdateTime(System.currentTimeMillis() - 6 * day);
        // At 6 days the tag is within the 7-day limit, so no prompt appears on showing the page;
        // only a reloadData call asks.
        DbHelper.getDaoSession().getInstanceCacheTagEntityDao().update(tag);
        boolean[] answered = {false};
        webView.callFromPage("reloadData", null, answer -> answered[0] = true);
        answerPrompt("\n确定重新下载离线数据？", DialogAction.NEGATIVE);
        // Both conditions must hold: the page got its answer and the page was loaded a second
        // time.
        waitFor(() -> answered[0] && webView.getLoadedUrls().size() == 2);

        // A pending upload task is queued, and the empty loop drains the services started so far,
        // so the next read sees only what reloadData starts.
        UploadTaskEntity.insert(1, "a.jpg", "<105>", null, List.of(1), null, null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        webView.callFromPage("reloadData", null, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The reload is refused with a dialog that counts the one image not yet uploaded, and the
        // upload service is started again.
        assertEquals("目前仍有1张图片未上传，请在上传后执行此操作",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(UploadTaskService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // With no pending task and no active network, reloadData loads the page a third time,
        // shows a network-error toast and leaves module 13 with no rows.
        UploadTaskEntity.deleteAll();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        webView.callFromPage("reloadData", null, null);
        waitFor(() -> webView.getLoadedUrls().size() == 3);
        assertEquals("网络错误，暂停下载！", ShadowToast.getTextOfLatestToast());
        assertTrue(InstanceEntity.queryAll(13).isEmpty());
    }

    /**
     * A download that fails keeps the rows it would replace and the age of the data: a related
     * module's rows when the server no longer has that module, the list's own when the server
     * does not answer. The page is answered either way.
     */
    @Test
    public void aFailedDownloadKeepsTheLocalRowsAndTheirAge() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        BridgeWebView webView = downloadOfflineList(main);
        long updated = InstanceCacheTagEntity.query(13).getUpdateTime();

        // The stub data is copied without the spot-faces module, and the server is restarted on
        // the same port so the app's base URL stays valid.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), UTF_8));
        data.getJSONArray("tenants").getJSONObject(0).getJSONArray("modules")
                .removeIf(module -> "spot-faces".equals(((JSONObject) module).getString("key")));
        File changed = File.createTempFile("backend-data", ".json");
        Files.write(changed.toPath(), data.toJSONString().getBytes(UTF_8));
        backend.server.stop();
        backend.server = BackendServer.start(backend.server.getPort(), changed);
        // A new access token is obtained from the restarted server and stored for the following
        // requests.
        StoreUtils.setToken(AppHarness.passwordGrant(AppHarness.USER, AppHarness.PASSWORD, 1).getString("access_token"));
        // The stop at the end of each round means the first round meets a server missing
        // spot-faces and the second meets no server at all. Both rounds must leave the rows and
        // the update time unchanged.
        for (int step = 0; step < 2; step++) {
            boolean[] answered = {false};
            webView.callFromPage("reloadData", null, answer -> answered[0] = true);
            answerPrompt("\n确定重新下载离线数据？", DialogAction.POSITIVE);
            waitFor(() -> answered[0]);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败："));
            assertEquals(6, InstanceEntity.queryAll(14).size());
            assertEquals(3, InstanceEntity.queryAll(13).size());
            assertEquals(updated, (long) InstanceCacheTagEntity.query(13).getUpdateTime());
            backend.server.stop();
        }
    }

    @Test
    public void modulesWhoseRowsOpenEachOtherAreDownloadedOnce() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // the edit screen the member rows open now opens the member list again
        TenantModuleEntity edit = TenantModuleEntity.generateByTenantModuleInfo(page(main, 11).apiService
                .getTenantModulesByKey("spot-edit").blockingFirst().getData().get(0));
        JSONObject content = JSON.parseObject(edit.getContent());
        // The edit module's row tap now opens spot-faces, whose rows open spot-edit, so the two
        // modules refer to each other.
        content.put("nativeRowTapActionForPro", "row.navigateToModule(\"spot-faces\")");
        edit.setContent(content.toJSONString());
        TenantModuleEntity.insert(edit);

        downloadOfflineList(main);
        // The download still ends with six rows in each related module and a cache tag for the
        // list, so the mutual reference does not stop it.
        assertEquals(6, InstanceEntity.queryAll(14).size());
        assertEquals(6, InstanceEntity.queryAll(12).size());
        assertNotNull(InstanceCacheTagEntity.query(13));
    }

    @Test
    public void onlineRowsReplayImageTextAndServerFailure() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        ListFragment list = page(main, 11);
        BridgeWebView webView = webView(list);
        getData(webView, "{\"type\":\"items\",\"page\":1,\"pageSize\":2}");
        getData(webView, "{\"type\":\"items\",\"page\":2,\"pageSize\":2}");
        // Page -1 with pageSize -1 replays the rows fetched so far, 1 to 4 after two pages of 2,
        // not all six on the server.
        assertEquals(List.of(1, 2, 3, 4), ids(getData(webView, "{\"type\":\"items\",\"page\":-1,\"pageSize\":-1}")));

        // an image-text page also gets the photos of its leftThumbnail columns
        TenantModuleEntity.insert(TenantModuleEntity.generateByTenantModuleInfo(
                list.apiService.getTenantModulesByKey("spot-faces").blockingFirst().getData().get(0)));
        // Module 14's configuration is inserted first, and the fragment is committed with
        // commitNow, so its view and page exist before getData runs.
        ListFragment faces = new ListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ListFragment.BUNDLE_TENANT_MODULE_ID, 14);
        faces.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, faces).commitNow();
        // For this module, a row's leftThumbnail entries carry the photo path as well as the
        // title.
        JSONObject row = getData(webView(faces), PAGE_1).getJSONArray("data").getJSONObject(0);
        assertEquals("GG-001", row.getString("title"));
        assertEquals("photos/gg-001-1.png", row.getJSONArray("leftThumbnail").getJSONObject(0).getString("path"));

        backend.server.stop();
        // A stopped server gives the page errorCode 1 and shows a failure toast.
        assertEquals(1, getData(webView, PAGE_1).getIntValue("errorCode"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败："));
    }

    @Test
    public void tabCalculatorsCountNumbersAndTrueAndStopAtAnError() {
        List<TabValueEntity.Tab> tabs = new ArrayList<>();
        // Each calculator is a script run per row with instance bound to that row; the fourth
        // throws only when n is above 1.
        for (String calculator : new String[]{"return instance.n * 2", "return instance.n > 1", "return 'x'",
                "if (instance.n > 1) throw new Error('bad'); return 1"}) {
            TabValueEntity.Tab tab = new TabValueEntity.Tab();
            tab.setCalculator(calculator);
            tab.setValues(new TreeMap<>());
            tabs.add(tab);
        }
        List<Map<String, Object>> rows = List.of(Map.of("id", 1, "n", 1), Map.of("id", 2, "n", 3));
        // Values are keyed by row id as text: n × 2 gives 2 and 6, a boolean counts as 1 or 0, and
        // a string counts as 0 for every row. No context is needed while no error occurs.
        ListFragment.calculateTabValue(null, tabs.subList(0, 3), rows);
        assertEquals(Map.of("1", 2, "2", 6), tabs.get(0).getValues());
        assertEquals(Map.of("1", 0, "2", 1), tabs.get(1).getValues());
        assertEquals(Map.of("1", 0, "2", 0), tabs.get(2).getValues());

        // A themed context is passed because the error is shown in a dialog; the calculator stops
        // at row 2, so only row 1's value of 1 is kept.
        ListFragment.calculateTabValue(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                tabs.subList(3, 4), rows);
        assertEquals(Map.of("1", 1), tabs.get(3).getValues());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().startsWith("配置错误，请联系管理员！"));
    }
}
