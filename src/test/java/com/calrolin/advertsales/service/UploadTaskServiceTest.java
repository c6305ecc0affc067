package com.calrolin.advertsales.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.StoreUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J13: UploadTaskService sends each compressed photo to the server (only on Wi-Fi when so set),
 * points its resource at the server path and marks the rows; failures are retried.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskServiceTest {

    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Before
    public void setUp() throws Exception {
        StoreUtils.setToken(AppHarness.passwordGrant(AppHarness.USER, AppHarness.PASSWORD, 1).getString("access_token"));
    }

    /**
     * A compressed photo of row id waiting for upload (CompressTaskService).
     */
    private static UploadTaskEntity queueUpload(int id) throws Exception {
        FileResEntity resource = FileResEntity.insert("<105>", "照片");
        resource.compress(PHOTO, PHOTO);
        JSONObject entry = new JSONObject();
        entry.put("path", resource.getPath());
        entry.put("uploadStatus", 0);
        AppHarness.attach(resource, id, entry);
        return UploadTaskEntity.insert(resource.getId(), resource.getPath(), "<105>", "照片",
                Collections.singletonList(id), "2024:05:06 07:08:09", "{\"lng\":118.78,\"lat\":32.06}");
    }

    private static int status(UploadTaskEntity task) {
        DbHelper.getDaoSession().getUploadTaskEntityDao().refresh(task);
        return task.getStatus();
    }

    private static ServiceController<UploadTaskService> start() {
        return Robolectric.buildService(UploadTaskService.class).create().startCommand(0, 1);
    }

    @Test
    public void uploadsOnWifiOnlyAndMarksTheRows() throws Exception {
        UploadTaskEntity task = queueUpload(2);
        ServiceController<UploadTaskService> service = start();
        try {
            // uploads are only on Wi-Fi by default, and the network is mobile
            Thread.sleep(1500);
            assertEquals(UploadTaskEntity.STATUS_INIT, status(task));
            AppHarness.wifi();
            AppHarness.waitFor(() -> status(task) == UploadTaskEntity.STATUS_UPLOADED);
        } finally {
            AppHarness.stop(service);
        }

        String path = FileResEntity.pureQueryById(task.getFileResEntityId()).getPath();
        assertEquals(2, AppHarness.entry(2).getIntValue("uploadStatus"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent uploaded = broadcasts.get(broadcasts.size() - 1);
        assertEquals(UploadTaskService.INTENT_UPLOADED, uploaded.getAction());
        assertEquals(12, uploaded.getIntExtra("tenantModuleId", 0));
        assertEquals(2, uploaded.getIntExtra("instanceId", 0));
        Request download = new Request.Builder().url(backend.server.getUrl() + "ci/file/download?path=" + path).build();
        try (Response response = new OkHttpClient().newCall(download).execute()) {
            assertArrayEquals(PHOTO, response.body().bytes());
        }
    }

    /**
     * With the Wi-Fi-only setting off any network does. An upload whose file cannot be read fails
     * (status 3) and is retried until it goes; a task whose resource is gone is dropped (status 4).
     */
    @Test
    public void failedUploadsAreRetriedAndOrphansDropped() throws Exception {
        StoreUtils.setConfig(StoreUtils.Config.UploadPictureOnlyWifi, false);
        UploadTaskEntity failing = queueUpload(2);
        FileResEntity resource = FileResEntity.pureQueryById(failing.getFileResEntityId());
        resource.generateImagePath().delete();
        UploadTaskEntity orphan = UploadTaskEntity.insert(999, "md5_gone", "<105>", null,
                Collections.singletonList(3), null, null);
        ServiceController<UploadTaskService> service = start();
        try {
            AppHarness.waitFor(() -> status(failing) == UploadTaskEntity.STATUS_UPLOAD_FAILED);
            assertNotNull(AppHarness.entry(2).getString("uploadErrorMsg"));
            resource.compress(PHOTO, null);
            AppHarness.waitFor(() -> status(failing) == UploadTaskEntity.STATUS_UPLOADED);
            assertEquals(UploadTaskEntity.STATUS_FILE_MISSED, status(orphan));
        } finally {
            AppHarness.stop(service);
        }
    }

    /**
     * One task at a time is picked: one an earlier run left uploading, then new ones, then failed
     * ones; each pick marks the rows as uploading and broadcasts it.
     */
    @Test
    public void picksUploadingThenNewThenFailedTasks() throws Exception {
        StoreUtils.setConfig(StoreUtils.Config.UploadPictureOnlyWifi, false);
        int[] statuses = {UploadTaskEntity.STATUS_UPLOAD_FAILED, UploadTaskEntity.STATUS_INIT,
                UploadTaskEntity.STATUS_UPLOADING};
        for (int id = 1; id <= 3; id++) {
            UploadTaskEntity task = queueUpload(id);
            task.setStatus(statuses[id - 1]);
            task.update();
        }
        ServiceController<UploadTaskService> service = start();
        try {
            AppHarness.waitFor(() -> UploadTaskEntity.queryAllUnuploadCount() == 0);
        } finally {
            AppHarness.stop(service);
        }
        // a row's first broadcast is its pick, its second the finished upload
        assertEquals(List.of(3, 2, 1), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> UploadTaskService.INTENT_UPLOADED.equals(intent.getAction()))
                .map(intent -> intent.getIntExtra("instanceId", 0)).distinct().collect(Collectors.toList()));
    }

    /**
     * The MD5 sent with a file keeps its leading zeros (32 hex digits).
     */
    @Test
    public void md5KeepsLeadingZeros() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), "photo14".getBytes(StandardCharsets.UTF_8));
        assertEquals("0a13282848a91a5fe68d0e80c6ed3e7d", UploadTaskService.getFileMD5(file));
        assertEquals("0a13282848a91a5fe68d0e80c6ed3e7d", UploadTaskService.getMD5(Files.readAllBytes(file.toPath())));
    }
}
