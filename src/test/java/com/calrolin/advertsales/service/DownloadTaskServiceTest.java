/*
 * These Robolectric tests run the download service against the harness's backend rule. setUp
 * queues one download for row 1's photo and starts the service. Each test switches the network to
 * Wi-Fi and polls the task's status until it reaches the expected state. The tests check the
 * stored bytes and resId, the row entry's status and resource link, and the broadcast. They also
 * check failure when the server is stopped or lacks the file.
 */
package com.calrolin.advertsales.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.model.local.DownloadTaskEntity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.utils.DbHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J14: DownloadTaskService fetches each queued file in two sizes into the store, on Wi-Fi only,
 * and marks the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskServiceTest {

    /**
     * This is the path the backend serves and the row entry names; the stored resource is later
     * found by it.
     */
    private static final String PATH = "photos/gg-001-1.png";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    /**
     * The task queued in setUp. status() reloads it, because the service changes the stored row.
     */
    private DownloadTaskEntity task;
    private ServiceController<DownloadTaskService> service;

    /**
     * Queues the download of row 1's photo as a tap on it does (ActivityHelper.preview) and starts
     * the service.
     */
    @Before
    public void setUp() throws Exception {
        // The entry starts at downloadStatus 0 with no fileResEntityId, and the service sets both.
        FileResEntity resource = FileResEntity.insert("<105>", null);
        JSONObject entry = new JSONObject();
        entry.put("id", 501);
        entry.put("path", PATH);
        entry.put("mimeType", "image/png");
        entry.put("downloadStatus", 0);
        AppHarness.attach(resource, 1, entry);
        task = DownloadTaskEntity.insert(PATH, "<105>", null, resource.getId());
        // The service starts before any test calls AppHarness.wifi(), so nothing is fetched until
        // then.
        service = Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the service after every test so its work does not outlast the test.
        AppHarness.stop(service);
    }

    private int status() {
        // Reloads the task's fields from the database before reading its status.
        DbHelper.getDaoSession().getDownloadTaskEntityDao().refresh(task);
        return task.getStatus();
    }

    /**
     * Returns the most recent broadcast the application sent.
     */
    private static Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void downloadsBothSizesIntoTheStore() throws Exception {
        AppHarness.wifi();
        AppHarness.waitFor(() -> status() == DownloadTaskEntity.STATUS_DOWNLOADED);

        FileResEntity stored = FileResEntity.queryByPath(PATH);
        // The stored bytes begin with the four bytes the test expects from the served file.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(stored.getBytes(), 4));
        // For this file both stored sizes are byte-for-byte identical.
        assertArrayEquals(stored.getBytes(), stored.getBytesForCompress());
        assertEquals("md5_" + UploadTaskService.getMD5(stored.getBytes()), stored.getResId());
        assertEquals(2, AppHarness.entry(1).getIntValue("downloadStatus"));
        // The row entry now links to the stored resource's id.
        assertEquals((long) stored.getId(), AppHarness.entry(1).getLongValue("fileResEntityId"));
        assertEquals(DownloadTaskService.INTENT_DOWNLOADED, lastBroadcast().getAction());
        assertEquals(12, lastBroadcast().getIntExtra("tenantModuleId", 0));
        assertEquals(1, lastBroadcast().getIntExtra("instanceId", 0));
    }

    /**
     * Nothing is fetched off Wi-Fi; a download that cannot reach the server is marked failed.
     */
    @Test
    public void waitsForWifiAndMarksFailures() throws Exception {
        // Waits 1.5 s without Wi-Fi, and the task must still be at its initial status.
        Thread.sleep(1500);
        assertEquals(DownloadTaskEntity.STATUS_INIT, status());
        // Stopping the backend before Wi-Fi comes on makes the fetch fail.
        backend.server.stop();
        AppHarness.wifi();
        AppHarness.waitFor(() -> status() == DownloadTaskEntity.STATUS_DOWNLOAD_FAILED);
        assertNotNull(AppHarness.entry(1).getString("downloadErrorMsg"));
        // A failure still sends the download broadcast.
        assertEquals(DownloadTaskService.INTENT_DOWNLOADED, lastBroadcast().getAction());
    }

    @Test
    public void aFileTheServerLacksFailsItsTask() throws Exception {
        // A second task, with its own resource, asks for a path the server does not have.
        DownloadTaskEntity missing = DownloadTaskEntity.insert("photos/none.png", "<105>", null,
                FileResEntity.insert("<105>", null).getId());
        AppHarness.wifi();
        AppHarness.waitFor(() -> {
            DbHelper.getDaoSession().getDownloadTaskEntityDao().refresh(missing);
            return missing.getStatus() == DownloadTaskEntity.STATUS_DOWNLOAD_FAILED;
        });
        // After the failure, no resource is stored under the missing path.
        assertNull(FileResEntity.queryByPath("photos/none.png"));
    }
}
