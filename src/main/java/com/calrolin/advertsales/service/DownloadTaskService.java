/*
 * Downloads the files named by queued task records, each fetched twice (once large and once
 * small), and stores both copies in the local database. onStartCommand starts a polling thread
 * that, while a network is connected, calls handleDb to choose a task not already in flight, mark
 * it downloading and pass it to downloadFile. downloadFile borrows an idle FileObserver from a
 * fixed pool and chains two asynchronous Retrofit calls. The observer's onSuccess or error then
 * writes the outcome in a transaction and broadcasts INTENT_DOWNLOADED. The shared
 * downloadingEntities set caps in-flight tasks at three and keeps a task from being chosen twice.
 */
package com.calrolin.advertsales.service;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.model.local.DownloadTaskEntity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.NetWorkUtils;
import com.calrolin.advertsales.utils.StoreUtils;

import dagger.android.DaggerService;

import io.reactivex.annotations.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import lombok.Data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * <pre>
 *     功    能：下载任务队列，从数据库中读取待下载的资源，监视有没有空闲线程下载，如果有，则下载
 *               如果检测到无线连接，则开启下载，没有处于无线连接状态则延迟一秒钟再看
 * </pre>
 */
public class DownloadTaskService extends DaggerService {
    /**
     * Assigned by the members injector; downloadFile builds both of its download calls with it.
     */
    @Inject
    ApiService apiService;

    /**
     * Every status broadcast uses this action and carries one tenant module id and the first
     * instance id listed for it.
     */
    public static final String INTENT_DOWNLOADED = "com.calrolin.mediarray.pro.DOWNLOADED";
    public static final String BUNDLE_TENANT_MODULE_ID = "tenantModuleId";
    public static final String BUNDLE_INSTANCE_ID = "instanceId";

    /**
     * Filled with ten observers in onCreate. An observer counts as idle while its entity is null.
     */
    private List<FileObserver> fileObservers = new ArrayList<>();
    /**
     * Concurrent because handleDb adds tasks on the polling thread while Retrofit callbacks remove
     * them on other threads. handleDb reads its size to cap concurrent downloads and collects its
     * ids to exclude from the task queries.
     */
    private Set<DownloadTaskEntity> downloadingEntities = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private Thread mThread;

    /**
     * Volatile so that the write in onDestroy is seen by the polling thread, which then leaves its
     * loop.
     */
    volatile boolean isStop = false;

    boolean hasStarted = false;//是否已经开始过监测，有可能是异常停止的service，其实并没有停，那么无需重新启动Thread

    /**
     * Used only to number the polling threads' names.
     */
    int threadCount = 0;

    /**
     * Holds the task it is currently downloading. The download callbacks clear the entity after
     * reporting, which puts the observer back in the pool.
     */
    class FileObserver extends BaseObserver<DownloadFileResponse> {
        private DownloadTaskEntity entity;

        public void setEntity(DownloadTaskEntity entity) {
            this.entity = entity;
        }

        public DownloadTaskEntity getEntity() {
            return entity;
        }

        @Override
        protected synchronized void onSuccess(DownloadFileResponse response) {
            // Declared outside the lambda so its results can be read after the transaction; the
            // TreeMap sends broadcasts in ascending key order.
            Map<Integer, List<Integer>> effectRelations = new TreeMap<>();
            try {
                DbHelper.getDaoSession().callInTx(() -> {
                    FileResEntity entity = FileResEntity.insert(this.entity.getPath(), this.entity.getFormula(), this.entity.getPlaceholder(),
                            response.getBytes(), response.getBytesForCompress());
                    this.entity.setStatus(DownloadTaskEntity.STATUS_DOWNLOADED);
                    this.entity.update();
                    downloadingEntities.remove(this.entity);
                    Timber.d("处理成功，释放downloadingEntities，释放后downloadingEntities.size = %d", downloadingEntities.size());
                    // An exception here is only logged, so the stored file and the downloaded
                    // status still stand.
                    try {
                        FileResEntity fileResEntity = FileResEntity.pureQueryById(this.entity.getFileResEntityId());
                        if (fileResEntity != null) {
                            // Here entity is the new FileResEntity, not the task field.
                            entity.setRelations(fileResEntity.getRelations());
                            entity.update();

                            // The lambda fills column values for the related records. The returned
                            // keys are broadcast as tenant module ids, and the first entry of each
                            // list as the instance id.
                            effectRelations.putAll(fileResEntity.updateByRelations((map) -> {
                                map.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_SUCCESS);//表示下载成功
                                map.put("fileResEntityId", entity.getId());
                                return null;
                            }));
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    return null;
                });
                Timber.d("图片下载成功！resId = %s", this.entity.getPath());
                for (Integer id : effectRelations.keySet()) {
                    List<Integer> instanceIds = effectRelations.get(id);
                    Intent broadcast = new Intent(INTENT_DOWNLOADED);
                    broadcast.putExtra(BUNDLE_TENANT_MODULE_ID, id);
                    // An empty list would throw here; the outer catch would then skip the
                    // remaining broadcasts.
                    broadcast.putExtra(BUNDLE_INSTANCE_ID, instanceIds.get(0));
                    sendBroadcast(broadcast);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        @Override
        protected void onFailure(String message) {
            error(message);
        }

        /**
         * Marks the task failed with the message, releases it from the in-flight set and marks the
         * related records failed. Unlike onSuccess, it broadcasts inside the transaction.
         */
        private void error(String message) {//表示下载失败
            try {
                DbHelper.getDaoSession().callInTx(() -> {
                    entity.setStatus(DownloadTaskEntity.STATUS_DOWNLOAD_FAILED);
                    entity.setErrorMsg(message);
                    entity.update();
                    Timber.tag("ContentValues").i("onFailure: %s", message);
                    Timber.e("下载失败，错误信息：%s", message);
                    downloadingEntities.remove(entity);
                    Timber.d("处理失败，释放downloadingEntities，释放后downloadingEntities.size = %d", downloadingEntities.size());

                    //表示下载失败
                    FileResEntity fileResEntity = FileResEntity.pureQueryById(entity.getFileResEntityId());
                    if (fileResEntity != null) {
                        Map<Integer, List<Integer>> effectRelations = fileResEntity.updateByRelations((map) -> {
                            String errorMsg = message;
                            map.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_FAILURE);
                            // Keeps at most 100 characters; a 150-character message is stored as
                            // its first 100 characters plus "...". A null message gets the fixed
                            // fallback text.
                            if (errorMsg != null && errorMsg.length() > 100) {
                                errorMsg = errorMsg.substring(0, 100) + "...";
                            }
                            map.put("downloadErrorMsg", errorMsg == null ? "未知错误" : errorMsg);
                            return null;
                        });

                        for (Integer id : effectRelations.keySet()) {
                            List<Integer> instanceIds = effectRelations.get(id);
                            Intent broadcast = new Intent(INTENT_DOWNLOADED);
                            broadcast.putExtra(BUNDLE_TENANT_MODULE_ID, id);
                            broadcast.putExtra(BUNDLE_INSTANCE_ID, instanceIds.get(0));
                            sendBroadcast(broadcast);
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (int i = 0; i < 10; i++)
            fileObservers.add(new FileObserver());
        Timber.e("DownloadTaskService::onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.e("DownloadTaskService::onStartCommand");
        // && binds tighter: this reads !hasStarted || (mThread != null && !mThread.isAlive()).
        if (!hasStarted || mThread != null && !mThread.isAlive()) {
            if (mThread != null && !mThread.isAlive())
                Timber.e("DownloadTaskService::onStartCommand::service stopped");
            mThread = new Thread(() -> {
                //noinspection InfiniteLoopStatement
                while (!isStop) {
                    if (!StoreUtils.isInDebug(this)) {
                        Timber.v("thread.id = " + Thread.currentThread().getId() + ", name = " + Thread.currentThread().getName());
                    }
                    // Stays true only when a network is connected and handleDb started a download.
                    // The loop then repeats at once, because handleDb has already paused 500 ms;
                    // otherwise it waits one second.
                    boolean shouldIgnoreSleep = NetWorkUtils.isNetworkConnected();
                    if (shouldIgnoreSleep) {
                        shouldIgnoreSleep = handleDb();
                    }
                    if (!shouldIgnoreSleep) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                }
            });
            mThread.setName("DownloadTaskService" + (++threadCount));
            mThread.start();
            hasStarted = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Picks a task not in flight: first one already marked downloading, then one not yet
     * downloaded, then a failed one, so failed tasks are retried once nothing else is pending. It
     * starts a task only over Wi-Fi and returns true only after starting one. Nested synchronized
     * calls on this service re-enter the same lock.
     */
    private synchronized boolean handleDb() {
        if (downloadingEntities.size() < 3) {
            Set<Long> excepts = new HashSet<>();
            for (DownloadTaskEntity entity : downloadingEntities) {
                excepts.add(entity.getId());
            }
            DownloadTaskEntity entity = DownloadTaskEntity.queryDownloadingExcept(excepts);
            if (entity == null) {
                entity = DownloadTaskEntity.queryUndownloadExcept(excepts);
            }
            if (entity == null) {
                entity = DownloadTaskEntity.queryDownloadFailedExcept(excepts);
                if (entity != null) {
                    Timber.e("got a failed entity, entity.id = %d, entity.path = %s", entity.getId(), entity.getPath());
                }
            }
            if (entity != null) {
                if (NetWorkUtils.isWifiConnected()) {
                    Timber.d("onStartCommand::downloadFile, resId = %s", entity.getPath());
                    try {
                        DownloadTaskEntity target = entity;
                        // Status change, in-flight add and downloading broadcasts run before any
                        // network call. If anything throws, the catch removes the task so a later
                        // pass can choose it again.
                        DbHelper.getDaoSession().callInTx(() -> {
                            target.setStatus(DownloadTaskEntity.STATUS_DOWNLOADING);
                            target.update();
                            downloadingEntities.add(target);
                            Timber.d("加压downloadingEntities，加压后downloadingEntities.size = %d", downloadingEntities.size());
                            //表示开始下载
                            FileResEntity fileResEntity = FileResEntity.pureQueryById(target.getFileResEntityId());
                            if (fileResEntity != null) {
                                Map<Integer, List<Integer>> effectRelations = fileResEntity.updateByRelations((map) -> {
                                    map.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_DOWNLOADING);
                                    return null;
                                });

                                for (Integer id : effectRelations.keySet()) {
                                    List<Integer> instanceIds = effectRelations.get(id);
                                    Intent broadcast = new Intent(INTENT_DOWNLOADED);
                                    broadcast.putExtra(BUNDLE_TENANT_MODULE_ID, id);
                                    broadcast.putExtra(BUNDLE_INSTANCE_ID, instanceIds.get(0));
                                    sendBroadcast(broadcast);
                                }
                            }
                            return null;
                        });

                        // Returns once the calls are enqueued; results arrive in the Retrofit
                        // callbacks.
                        downloadFile(entity);
                    } catch (Exception e) {
                        Timber.e(e);
                        downloadingEntities.remove(entity);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reserves an idle observer, or fails the task at once when all ten are busy. It then requests
     * the file at 2000x1000 and, only if that body is read, again at 800x400. onSuccess receives
     * both arrays; each outcome path clears the observer afterwards.
     */
    private void downloadFile(DownloadTaskEntity entity) {
        synchronized (this) {
            FileObserver observer = getIdleFileObserver(entity);
            if (observer == null) {
                Timber.e("没有足够的observer");
                entity.setStatus(DownloadTaskEntity.STATUS_DOWNLOAD_FAILED);
                entity.setErrorMsg("没有足够的observer");
                entity.update();
                downloadingEntities.remove(entity);
                return;
            }
            String path = entity.getPath();
            // Uri.encode escapes the path so that characters such as & or spaces cannot split the
            // query.
            String uri = StoreUtils.getBaseUrl() + "ci/file/download?"
                    + "name=" + "tmp"
                    + "&path=" + Uri.encode(path)
                    + "&mode=lfit&width=2000&height=1000&access_token=" + StoreUtils.getToken();
            Call<ResponseBody> call = apiService.downloadFile(uri);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // This is null when the response has no body (an error status) or reading it
                    // throws; the task then fails.
                    byte[] bytes = getBytesFromResponse(response);
                    if (bytes == null) {
                        // The message carries the HTTP status, for example 404.
                        observer.onFailure("下载失败：" + response.code());
                        // Cleared only after onFailure, because error reads the observer's entity.
                        observer.setEntity(null);
                        return;
                    }
                    String uriForCompress = StoreUtils.getBaseUrl() + "ci/file/download?"
                            + "name=" + "tmp"
                            + "&path=" + Uri.encode(path)
                            + "&mode=lfit&width=800&height=400&access_token=" + StoreUtils.getToken();
                    apiService.downloadFile(uriForCompress).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response2) {
                            byte[] bytesForCompress = getBytesFromResponse(response2);
                            if (bytesForCompress == null) {
                                observer.onFailure("下载失败：" + response2.code());
                                observer.setEntity(null);
                                return;
                            }
                            DownloadFileResponse downloadFileResponse = new DownloadFileResponse();
                            downloadFileResponse.setBytes(bytes);
                            downloadFileResponse.setBytesForCompress(bytesForCompress);
                            observer.onSuccess(downloadFileResponse);
                            observer.setEntity(null);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Timber.e(t);
                            observer.onFailure(t.getMessage());
                            observer.setEntity(null);
                        }
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Timber.e(t);
                    observer.onFailure(t.getMessage());
                    observer.setEntity(null);
                }
            });
        }
    }

    /**
     * Returns the first observer with no entity and claims it under the service lock, so two
     * callers cannot take the same one.
     */
    private synchronized FileObserver getIdleFileObserver(DownloadTaskEntity entity) {
        for (FileObserver observer : fileObservers) {
            if (observer.getEntity() == null) {
                observer.setEntity(entity);
                return observer;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        Timber.e("DownloadTaskService::onDestroy");
        // The polling thread is not interrupted; it exits at its next loop check, after any sleep
        // or handleDb pass in progress.
        isStop = true;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Timber.e("DownloadTaskService::onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Data
    private static class DownloadFileResponse {
        byte[] bytes;
        byte[] bytesForCompress;
        Throwable throwable;
    }

    /**
     * Reads the whole body into memory in reads of up to 102400 bytes. Both streams are closed in
     * finally, whether reading succeeds or throws.
     */
    public static byte[] getBytesFromResponse(Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        if (responseBody == null)
            return null;
        InputStream isr = responseBody.byteStream();
        ByteArrayOutputStream bbos = null;
        try {
            byte[] buffer;
            bbos = new ByteArrayOutputStream();
            buffer = new byte[102400];
            int len;
            // read returns -1 at end of stream; each pass copies only the len bytes actually read,
            // which may be fewer than the buffer size.
            while ((len = isr.read(buffer)) != -1) {
                bbos.write(buffer, 0, len);
            }
            return bbos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bbos != null) {
                try {
                    bbos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
