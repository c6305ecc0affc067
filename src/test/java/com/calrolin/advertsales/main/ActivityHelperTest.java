package com.calrolin.advertsales.main;

import static com.calrolin.advertsales.AppHarness.callFromPage;
import static com.calrolin.advertsales.AppHarness.waitFor;
import static com.calrolin.advertsales.main.EditActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.media.ExifInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.model.local.CompressTaskEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.photo.TakePhotoActivity;
import com.calrolin.advertsales.utils.DbHelper;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J8: a row tap opens the module its row action names (the list branch: ListActivityTest).
 * J11: a photo taken with the camera or picked from the album is attached to the instance in
 * every module that shows it, with its EXIF time and place, and queued for compression.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /**
     * Plays the page's takePhoto; returns a holder that gets the page's answer.
     */
    private static String[] takePhoto(BridgeWebView page, String data) {
        // The one-element array lets the callback lambda store the answer; it stays null until the
        // page is answered, which callers wait for.
        String[] answer = {null};
        page.callFromPage("takePhoto", data, a -> answer[0] = a);
        return answer;
    }

    @Test
    public void albumPhotoIsAttachedEverywhereAndQueuedForCompression() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // A blank 64x48 JPEG is given an EXIF time and coordinates, so the test can check that
        // both are copied into the attached file entry.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        exif.setLatLong(32.06, 118.78);
        exif.saveAttributes();
        EditActivity edit = AppHarness.openOfflineEdit(2);
        BridgeWebView page = edit.findViewById(R.id.webView);
        // The dialog present before the call is kept so the wait can tell when a new one, the
        // source chooser, appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        String[] answer = takePhoto(page, "{\"id\":2,\"formula\":\"<105>\",\"placeholder\":\"照片\"}");
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Choosing the album starts TakePhotoActivity for a result; the test builds that activity
        // itself from the captured intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选取
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        TakePhotoActivity album = Robolectric.buildActivity(TakePhotoActivity.class, pick).setup().get();
        Intent gallery = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is backed by the photo file, so TakePhotoActivity can read it
        // through its resolver.
        shadowOf(album.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The test relays TakePhotoActivity's result code and intent to the edit screen's pending
        // request.
        shadowOf(edit).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        AppHarness.waitFor(() -> answer[0] != null);

        CompressTaskEntity task = CompressTaskEntity.queryOne();
        // The queued task names the first path the album activity returned and the single instance
        // the photo belongs to.
        assertEquals(shadowOf(album).getResultIntent().getStringArrayExtra("url_path_array")[0], task.getPath());
        assertEquals(Collections.singletonList(2), task.getInstanceIds());
        // Tenant modules 12 and 14 both show instance 2; each must hold the same file entry, with
        // the EXIF time as written, the longitude from the set coordinates and an updated summary.
        for (int tenantModuleId : new int[]{12, 14}) {
            JSONObject file = row(tenantModuleId, 2).getJSONArray("<105>").getJSONObject(0);
            assertEquals((long) task.getFileResEntityId(), file.getLongValue("fileResEntityId"));
            assertEquals("2024:05:06 07:08:09", file.getString("shotAt"));
            assertEquals(118.78, JSON.parseObject(file.getString("location")).getDoubleValue("lng"), 1e-6);
            assertEquals("已传：1", row(tenantModuleId, 2).getString("<105>#summary"));
        }
        // the grouped offline list: the member's item in its group row (spot 1, side 西)
        JSONObject member = row(13, 1).getJSONArray("groups").getJSONObject(1).getJSONArray("items").getJSONObject(0);
        assertEquals(2, member.getIntValue("id"));
        assertEquals((long) task.getFileResEntityId(),
                member.getJSONArray("<105>").getJSONObject(0).getLongValue("fileResEntityId"));
        // The page is told to refresh: updateData is the last call sent to it.
        assertEquals("updateData", page.getCallsToPage().get(page.getCallsToPage().size() - 1).handlerName);
    }

    /**
     * With the camera refused, the app still asks for it while storage cannot be written yet (a
     * file stands where the photo folder goes), and a dialog leads to the app's settings. The
     * camera writes where the app asks; a shot without EXIF is timed now and placed nowhere.
     */
    @Test
    public void cameraPhotoAndRefusedPermission() throws Exception {
        EditActivity edit = AppHarness.openOfflineEdit(3);
        BridgeWebView page = edit.findViewById(R.id.webView);

        File folder = new File(Environment.getExternalStorageDirectory(), "mediarray");
        // A plain file where the photo folder goes keeps the folder from being created, the
        // storage state this part of the test needs.
        assertTrue(folder.createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        takePhoto(page, "{\"id\":3,\"formula\":\"<105>\"}");
        // RxPermissions asks through a headless fragment; the test waits for it to be added and
        // delivers the camera denial itself.
        AppHarness.waitFor(() -> edit.getFragmentManager().findFragmentByTag("RxPermissions") != null);
        edit.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial leads to a support-library dialog whose positive button opens the app's
        // details page in settings.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(
                shadowOf(edit).peekNextStartedActivity().getAction()));
        Intent settings = shadowOf(edit).getNextStartedActivity();
        assertEquals("package:com.calrolin.advertsales", settings.getDataString());
        // Emptying the started-for-result queue leaves only the camera intent for the later peek.
        while (shadowOf(edit).getNextStartedActivityForResult() != null) {
            // the settings page is also kept as a start for a result
        }
        // Removing the file lets the folder be created, and granting permissions lets the next
        // takePhoto reach the camera.
        assertTrue(folder.delete());
        AppHarness.grantPermissions();

        // onlyCamera skips the chooser, so the camera intent is started straight away.
        String[] answer = takePhoto(page, "{\"id\":3,\"formula\":\"<105>\",\"onlyCamera\":true}");
        AppHarness.waitFor(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the provider's name "mediarray" stands for external storage's mediarray/
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera by writing a JPEG without EXIF at the path the output URI
        // names under external storage.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), output.getPath()));
        // A camera result carries no data intent, so the app must find the photo at the output it
        // chose.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        AppHarness.waitFor(() -> answer[0] != null);
        // The new entry is at index 1, after the file instance 3 already held; with no EXIF,
        // shotAt starts with today's date and location is absent.
        JSONObject file = row(12, 3).getJSONArray("<105>").getJSONObject(1);
        assertTrue(file.getString("shotAt").startsWith(new SimpleDateFormat("yyyy:MM:dd").format(new Date())));
        assertNull(file.get("location"));
        assertTrue(CompressTaskEntity.queryOne().getPath().contains("/mediarray/"));
    }

    @Test
    public void rowTapOpensTheModuleItsActionNames() throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        // Opens the list page of tenant module 11 and feeds it page 1, so the row ids that tapRow
        // names exist.
        BridgeWebView webView = ListFragmentTest.webView(ListFragmentTest.page(main, 11));
        ListFragmentTest.getData(webView, ListFragmentTest.PAGE_1);

        // The edit module is not stored yet, so the tap has to fetch it by key before starting
        // EditActivity.
        assertNull(TenantModuleEntity.queryByKey("spot-edit"));
        assertEquals(0, JSON.parseObject(callFromPage(webView, "tapRow", "{\"id\":2}")).getIntValue("errorCode"));
        Intent[] next = new Intent[1];
        // (the main screen's permission request comes first)
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(EditActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(12, next[0].getIntExtra(ActivityHelper.BUNDLE_TENANT_MODULE_ID, 0));
        assertEquals(2, next[0].getIntExtra(ActivityHelper.BUNDLE_INSTANCE_ID, 0));
        // The default true makes this fail if the extra is missing, so offline support must be
        // written as false.
        assertFalse(next[0].getBooleanExtra(ActivityHelper.BUNDLE_OFFLINE_SUPPORT, true));

        // the module is now stored; one of another template only toasts
        TenantModuleEntity stored = TenantModuleEntity.queryByKey("spot-edit");
        // Giving the stored module the template chart makes the next tap stop at a toast instead
        // of starting an activity.
        stored.setTemplate("chart");
        DbHelper.getDaoSession().getTenantModuleEntityDao().update(stored);
        callFromPage(webView, "tapRow", "{\"id\":2}");
        assertEquals("不支持的组件类型：chart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // a row the page was not given
        assertEquals(3, JSON.parseObject(callFromPage(webView, "tapRow", "{\"id\":9}")).getIntValue("errorCode"));
    }
}
