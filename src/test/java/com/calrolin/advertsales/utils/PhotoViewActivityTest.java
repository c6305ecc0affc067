/*
 * These Robolectric tests open a stored photo the way a user does: log in, tap row 1 on the list
 * page, then tap the file on its edit page. They then use the viewer's long-press sheet. The first
 * test shows a PNG fetched from the backend, saves it through a shadowed MediaStore call, and
 * reads its file info. The second stores a JPEG whose EXIF carries upload details and checks that
 * the info dialog lists them.
 */
package com.calrolin.advertsales.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.main.EditActivity;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J15: a stored photo opened from an edit page's file, and its long-press actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    /**
     * The path the photo is stored under and the backend serves.
     */
    private static final String PHOTO = "photos/gg-001-1.png";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /**
     * The gallery. Robolectric's default graphics cannot decode a file for MediaStore on this SDK,
     * so the system's part is played here: the path handed over is kept.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * Holds the path from the last insertImage call. It is static because the shadowed method
         * is static.
         */
        static String saved;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String title, String description) {
            saved = path;
            // Returns a fixed content URI as the insert result.
            return "content://media/external/images/media/1";
        }
    }

    /**
     * Stores bytes as the row's downloaded photo, then opens it as a user does: the list's row
     * opens its edit page, whose page taps the photo.
     */
    private static PhotoViewActivity openStoredPhoto(byte[] bytes) throws Exception {
        MainActivity main = AppHarness.logIn(1).get();
        BridgeWebView list = main.findViewById(R.id.webViewInFragment);
        // Page 1 of items is requested first. Row 1 is then tapped, which starts the EditActivity
        // read below.
        AppHarness.callFromPage(list, "getData", "{\"type\":\"items\",\"page\":1,\"pageSize\":20}");
        AppHarness.callFromPage(list, "tapRow", "{\"id\":1}");
        EditActivity edit = AppHarness.started(main, EditActivity.class);

        // The same bytes are stored as both the original and the compressed copy, under PHOTO.
        FileResEntity.insert(PHOTO, "<105>", "<105>", bytes, bytes);
        // The edit page taps file id 501, which is the id the info text later starts with.
        AppHarness.callFromPage(edit.findViewById(R.id.webView), "tapFile",
                "{\"id\":501,\"ciId\":1,\"cmId\":100,\"path\":\"" + PHOTO + "\",\"mimeType\":\"image/png\"}");
        return AppHarness.started(edit, PhotoViewActivity.class);
    }

    private static void longPressAndPick(PhotoViewActivity viewer, int item) {
        // The sheet's second item must be the file-info entry. Item 0 is the save action the first
        // test picks.
        viewer.findViewById(R.id.photo_view).performLongClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查看文件信息", sheet.getListView().getAdapter().getItem(1));
        shadowOf(sheet).clickOnItem(item);
    }

    /**
     * Opens the info dialog and returns its message text.
     */
    private static String info(PhotoViewActivity viewer) {
        longPressAndPick(viewer, 1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    @Config(shadows = ShadowGallery.class)
    public void aStoredPhotoIsShownAndALongPressSavesItOrShowsItsInfo() throws Exception {
        Request download = new Request.Builder().url(backend.server.getUrl() + "ci/file/download?path=" + PHOTO).build();
        // Fetches the served PNG so that the viewer has decodable bytes.
        byte[] png = new OkHttpClient().newCall(download).execute().body().bytes();

        PhotoViewActivity viewer = openStoredPhoto(png);
        ImageView photo = viewer.findViewById(R.id.photo_view);
        // The photo may be set after the activity starts, so the test polls for its drawable.
        AppHarness.waitFor(() -> photo.getDrawable() != null);

        longPressAndPick(viewer, 0);
        // The gallery receives the stored resource's image file, and the first broadcast asks the
        // media scanner to scan that same file.
        String path = FileResEntity.pureQueryByPath(PHOTO).generateImagePath().getAbsolutePath();
        assertEquals(path, ShadowGallery.saved);
        assertTrue(ShadowToast.showedToast("保存成功！"));
        Intent scan = shadowOf(viewer.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());

        String info = info(viewer);
        // The info starts with the file's id and has no upload-info section, because this PNG
        // carries no such EXIF.
        assertTrue(info, info.startsWith("id：501\n"));
        assertFalse(info.contains("上传信息"));
    }

    @Test
    public void fileInfoListsTheUploadInfoKeptInThePhoto() throws Exception {
        File jpeg = File.createTempFile("photo", ".jpg");
        // An 8×8 JPEG is enough to carry the EXIF attribute.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // The assertions below show v's value as the app version, and sdk with ss as the Android
        // version line.
        exif.setAttribute("DeviceSettingDescription", "THWDDv1`v:2.1`sdk:28`ss:9`hs:a:b");
        exif.saveAttributes();

        String info = info(openStoredPhoto(Files.readAllBytes(jpeg.toPath())));
        assertTrue(info, info.contains("上传信息：\napp版本：2.1\n"));
        assertTrue(info.contains("Android版本：28(9)\n"));
        // a value that holds a colon is left out
        assertTrue(info.contains("HOST：null\n"));
    }
}
