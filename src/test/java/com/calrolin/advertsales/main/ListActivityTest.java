/*
 * Drives the list screen that a tapped row of the offline list opens, end to end under Robolectric
 * against the stub backend the rule starts. The single test logs in, downloads module 13's offline
 * list and taps row 1, then builds the started screen from that intent and reads its rows through
 * the page bridge. It then opens a row for editing, feeds an album photo back into row 2, and
 * checks which broadcasts make the page reload. Last, it rebuilds the screen online to read the
 * same rows from the server, then an error once the server stops. Each step relies on database and
 * backend state left by the steps before it.
 */
package com.calrolin.advertsales.main;

import static com.calrolin.advertsales.AppHarness.callFromPage;
import static com.calrolin.advertsales.AppHarness.waitFor;
import static com.calrolin.advertsales.main.ListFragmentTest.PAGE_1;
import static com.calrolin.advertsales.main.ListFragmentTest.getData;
import static com.calrolin.advertsales.main.ListFragmentTest.ids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.photo.TakePhotoActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * J9: the list a row of the offline list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * Supplies the stub server that logIn and the downloads talk to; the last step stops it
     * through this field.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void listShowsTheTappedRowsOpensThemTakesPhotosAndReloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage are granted up front so taking a photo below is not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppHarness.logIn(1).get();
        // downloadOfflineList returns only after module 13's rows are stored and the page has
        // loaded, so the row tapped below exists locally.
        BridgeWebView offline = ListFragmentTest.downloadOfflineList(main);
        getData(offline, PAGE_1);
        callFromPage(offline, "tapRow", "{\"id\":1}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Tapping spot row 1 passes every member id that row groups: 1, 2 and 3, the same ids the
        // offline test finds in the first stored row.
        assertArrayEquals(new int[]{1, 2, 3}, intent.getIntArrayExtra(ListActivity.BUNDLE_INSTANCE_IDS));
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        BridgeWebView webView = list.findViewById(R.id.webView);
        // The screen hosts the bundled local page, and the _origin parameter tells the page which
        // screen it runs in.
        assertEquals("file:///android_asset/local/index.html#/list?_origin=listActivity", webView.getLoadedUrls().get(0));
        assertEquals(List.of(1, 2, 3), ids(getData(webView, PAGE_1)));

        // A member row tap starts EditActivity for that single instance id, here 2.
        callFromPage(webView, "tapRow", "{\"id\":2}");
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra(ActivityHelper.BUNDLE_INSTANCE_ID, 0));

        // a photo from the album goes into the row, then the page updates
        File photo = File.createTempFile("shot", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String[] answer = {null};
        // takePhoto answers asynchronously, so the callback writes into a one-element array that
        // the later wait polls.
        webView.callFromPage("takePhoto", "{\"id\":2,\"formula\":\"<105>\",\"onlyAlbum\":true}", a -> answer[0] = a);
        ShadowActivity.IntentForResult[] album = {null};
        // Polls until an activity has been started for a result; a request code of -1 would mean a
        // plain start.
        waitFor(() -> (album[0] = shadowOf(list).getNextStartedActivityForResult()) != null && album[0].requestCode != -1);
        assertEquals(TakePhotoActivity.class.getName(), album[0].intent.getComponent().getClassName());
        // The result mimics the photo screen returning one picked file path under url_path_array.
        shadowOf(list).receiveResult(album[0].intent, Activity.RESULT_OK,
                new Intent().putExtra("url_path_array", new String[]{photo.getPath()}));
        waitFor(() -> answer[0] != null);
        // The photo is recorded on instance 2 of module 14, the module of the rows this list
        // shows, and the summary stored under the formula's key counts one photo.
        JSONObject row = JSON.parseObject(InstanceEntity.query(14, 2).getJson());
        assertEquals("已传：1", row.getString("<105>#summary"));
        assertEquals("updateData", ListFragmentTest.lastCall(webView).handlerName);

        // Counts the calls made so far, so that only the calls the broadcasts cause are measured.
        int calls = webView.getCallsToPage().size();
        // Of the three broadcasts, the reload and the upload notice for module 14 each call the
        // page once, and the reload for module 13 is ignored, giving two new calls.
        app.sendBroadcast(new Intent(ActivityHelper.INTENT_RELOAD).putExtra("tenantModuleId", 14));
        app.sendBroadcast(new Intent("com.calrolin.mediarray.pro.UPLOADED").putExtra("tenantModuleId", 14));
        app.sendBroadcast(new Intent(ActivityHelper.INTENT_RELOAD).putExtra("tenantModuleId", 13));
        // Broadcast receivers run on the main looper, so it must idle before the calls are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls + 2, webView.getCallsToPage().size());

        // the same rows online, from the server
        ListActivity online = Robolectric.buildActivity(ListActivity.class,
                new Intent(intent).putExtra(ActivityHelper.BUNDLE_OFFLINE_SUPPORT, false)).setup().get();
        // The same intent with offline support turned off makes the screen ask the server for ids
        // 1, 2 and 3, and a totalCount of 3 shows the query is limited to them.
        JSONObject items = getData(online.findViewById(R.id.webView), PAGE_1);
        assertEquals(List.of(1, 2, 3), ids(items));
        assertEquals(3, items.getIntValue("totalCount"));
        // a server that does not answer gets the page an error
        backend.server.stop();
        // With the server stopped, the page is answered with errorCode 1 instead of rows.
        assertEquals(1, getData(online.findViewById(R.id.webView), PAGE_1).getIntValue("errorCode"));
    }
}
