/*
 * These Robolectric tests cover the photo compression service. Each test queues photos as a
 * resource, a row entry and a compression task, then runs the service until the compression queue
 * is empty. It then checks the stored original and thumbnail bytes, the MD5-based resId, the row
 * entry's path and compressStatus, the queued upload task and the broadcast. The second test adds
 * an EXIF-rotated photo, a missing source file and a task whose resource was never inserted.
 */
package com.calrolin.advertsales.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.media.ExifInterface;

import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.model.local.CompressTaskEntity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J12: CompressTaskService stores each queued photo and its thumbnail under their MD5, points the
 * rows at them and queues the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressTaskServiceTest {

    /**
     * A photo taken for row id and queued for compression (ActivityHelper); returns its resource.
     */
    static FileResEntity queuePhoto(int id, File photo) throws Exception {
        // The entry first points at the fresh resource's own path with compressStatus 0, and the
        // service is expected to change both.
        FileResEntity resource = FileResEntity.insert("<105>", "照片");
        JSONObject entry = new JSONObject();
        entry.put("path", resource.getPath());
        entry.put("compressStatus", 0);
        AppHarness.attach(resource, id, entry);
        // The task links the resource id, the source file path, the row id, a shot time and a
        // location JSON. The shot time reappears on the upload task.
        CompressTaskEntity.insert(resource.getId(), photo.getPath(), "<105>", "照片", Collections.singletonList(id),
                "2024:05:06 07:08:09", "{\"lng\":118.78,\"lat\":32.06}");
        return resource;
    }

    /**
     * Writes a black JPEG of the given size into the app's cache directory, giving the service a
     * real file it can decode.
     */
    static File jpeg(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static BufferedImage image(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /**
     * Starts the service once and polls until no compression task remains. Stopping it in finally
     * shuts it down even when the wait fails.
     */
    private static void compressAll() throws Exception {
        ServiceController<CompressTaskService> service =
                Robolectric.buildService(CompressTaskService.class).create().startCommand(0, 1);
        try {
            AppHarness.waitFor(() -> CompressTaskEntity.queryOne() == null);
        } finally {
            AppHarness.stop(service);
        }
    }

    @Test
    public void compressesTheQueuedPhotoAndQueuesItsUpload() throws Exception {
        File photo = jpeg("shot.jpg", 1600, 1200);
        FileResEntity queued = queuePhoto(2, photo);

        compressAll();

        // The resource keeps its database id but gets a new resId. So the resId is read through
        // the id first, and the full record is then loaded by that resId.
        FileResEntity stored = FileResEntity.query(FileResEntity.pureQueryById(queued.getId()).getResId());
        // With no rotation the stored bytes are the file's own, so the MD5 of the file names the
        // resource.
        assertEquals("md5_" + UploadTaskService.getFileMD5(photo), stored.getResId());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.getBytes());
        BufferedImage thumbnail = image(stored.getBytesForCompress());
        // Scaling 1600×1200 to 400 high divides by 3, and 1600/3 = 533.3 gives a width of 533.
        assertEquals(533, thumbnail.getWidth());
        assertEquals(400, thumbnail.getHeight());
        // The row entry now points at the new resId, with compressStatus 1.
        assertEquals(stored.getResId(), AppHarness.entry(2).getString("path"));
        assertEquals(1, AppHarness.entry(2).getIntValue("compressStatus"));

        // An empty exclusion set returns any waiting upload, and only one exists here.
        UploadTaskEntity upload = UploadTaskEntity.queryUnuploadExcept(Collections.emptySet());
        assertEquals(stored.getResId(), upload.getPath());
        assertEquals(Collections.singletonList(2), upload.getInstanceIds());
        assertEquals("2024:05:06 07:08:09", upload.getShotAt());
        // The first broadcast is the upload notice for row 2, carrying tenant module id 12.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(UploadTaskService.INTENT_UPLOADED, broadcasts.get(0).getAction());
        assertEquals(12, broadcasts.get(0).getIntExtra("tenantModuleId", 0));
        assertEquals(2, broadcasts.get(0).getIntExtra("instanceId", 0));
    }

    /**
     * A photo turned by its EXIF orientation is stored upright; one whose file is gone is marked
     * failed and leaves the queue without an upload, as does a task whose resource is gone.
     */
    @Test
    public void turnsRotatedPhotosAndFailsMissingOnes() throws Exception {
        File photo = jpeg("turned.jpg", 1600, 1200);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Tags the file with a 90° orientation, so the stored copy has to be rewritten upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        FileResEntity turned = queuePhoto(2, photo);
        // Row 3's photo points at a file that was never written.
        queuePhoto(3, new File(photo.getParent(), "gone.jpg"));
        // Resource id 999 was never inserted, so this task has no resource, and its row 4 must get
        // no upload.
        CompressTaskEntity.insert(999L, photo.getPath(), "<105>", "照片", Collections.singletonList(4), null, null);

        compressAll();

        FileResEntity stored = FileResEntity.query(FileResEntity.pureQueryById(turned.getId()).getResId());
        // After rotation the stored bytes differ from the file, so the resId is the MD5 of the
        // stored bytes, not of the source.
        assertEquals("md5_" + UploadTaskService.getMD5(stored.getBytes()), stored.getResId());
        // Upright, the image is 1200×1600. Scaling its height to 400 divides by 4, which gives the
        // 300-wide thumbnail.
        assertEquals(1200, image(stored.getBytes()).getWidth());
        assertEquals(300, image(stored.getBytesForCompress()).getWidth());
        // The missing file marks row 3 with compressStatus 2 and an error message naming the file.
        assertEquals(2, AppHarness.entry(3).getIntValue("compressStatus"));
        assertTrue(AppHarness.entry(3).getString("compressErrorMsg").contains("gone.jpg"));
        assertEquals(Collections.singletonList(2), UploadTaskEntity.queryUnuploadExcept(Collections.emptySet()).getInstanceIds());
        // Excluding id 1, row 2's task, leaves nothing, so neither failed task created an upload.
        assertNull(UploadTaskEntity.queryUnuploadExcept(Collections.singleton(1L)));
    }
}
