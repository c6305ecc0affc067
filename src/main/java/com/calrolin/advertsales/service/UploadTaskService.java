/*
 * Runs a background polling thread that takes pending upload tasks from the local database and
 * posts each file as a multipart request through ApiService. handleDb picks one task per pass
 * (uploading rows first, then not-yet-uploaded, then failed), marks it uploading inside a
 * transaction, and passes it to uploadFile. uploadFile binds the task to an idle pooled
 * FileObserver, which writes the final status back and broadcasts INTENT_UPLOADED. The shared
 * uploadingEntities set caps in-flight tasks at three and keeps the poller from picking a task
 * twice.
 */
package com.calrolin.advertsales.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.model.response.UploadFileResponse;
import com.calrolin.advertsales.utils.Constant;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.NetWorkUtils;
import com.calrolin.advertsales.utils.StoreUtils;

import dagger.android.DaggerService;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * 文件上传服务
 */
public class UploadTaskService extends DaggerService {
    /**
     * Action of every status broadcast; receivers read the tenant module ID and one instance ID
     * from the two extras below.
     */
    public static final String INTENT_UPLOADED = "com.calrolin.mediarray.pro.UPLOADED";
    public static final String BUNDLE_TENANT_MODULE_ID = "tenantModuleId";
    public static final String BUNDLE_INSTANCE_ID = "instanceId";

    @Inject ApiService apiService;

    /**
     * Volatile so the polling thread sees the write made in onDestroy; the loop checks it once per
     * pass.
     */
    volatile boolean isStop = false;
    /**
     * Together with the mThread liveness check, this lets onStartCommand start a polling thread on
     * the first call and again only after the previous one has died.
     */
    boolean hasStarted = false;

    private Thread mThread;
    private String mDeviceInfo;

    // 管理 FileObserver
    private List<FileObserver> fileObservers = new ArrayList<>();

    /**
     * Tasks claimed and not yet finished; the polling thread and Rx io callbacks both add and
     * remove, hence the concurrent backing map. Each exit path (missing file, no idle observer,
     * success, failure, exception) removes its task.
     */
    private Set<UploadTaskEntity> uploadingEntities = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Suffix for thread names, incremented each time a polling thread is created.
     */
    int threadCount = 0;

    /**
     * Returns true only when a task was dispatched, so the loop skips its 1 s sleep; cap reached,
     * nothing pending or Wi-Fi-only without Wi-Fi return false. Synchronized on the service, the
     * same lock uploadFile and getIdleFileObserver take.
     */
    private synchronized boolean handleDb() {
        if (uploadingEntities.size() >= 3) {
            return false;
        }
        // In-flight IDs are excluded from all three queries, so a row already being uploaded here
        // is not taken again, while uploading rows this instance isn't tracking are taken first.
        Set<Long> excludedIds = new HashSet<>();
        for (UploadTaskEntity entity : uploadingEntities) {
            excludedIds.add(entity.getId());
        }
        // 先查有没有正在上传的
        UploadTaskEntity entity = UploadTaskEntity.queryUploadingExcept(excludedIds);

        if (entity == null) {
            // 查未上传的
            entity = UploadTaskEntity.queryUnuploadExcept(excludedIds);
        }
        if (entity == null) {
            // 查上传失败的
            entity = UploadTaskEntity.queryUploadFailedExcept(excludedIds);

            if (entity != null) {
                Timber.e("got a failed entity, entity.id = %d, entity.path = %s", entity.getId(), entity.getPath());
            }
        }

        // 仅限wifi上传且当前没有wifi时跳过
        if (entity != null && ((Boolean) StoreUtils.getConfig(StoreUtils.Config.UploadPictureOnlyWifi))
                && !NetWorkUtils.isWifiConnected()) {
            // The chosen task is left untouched; the loop sleeps 1 s and polls again.
            return false;
        }

        if (entity != null) {
            Timber.d("onStartCommand::uploadFile, resId = %s", entity.getPath());

            try {
                final UploadTaskEntity finalEntity = entity;
                // Status change, slot claim and relation updates share one transaction. One
                // broadcast per tenant module carries only the first instance ID of that module's
                // list.
                DbHelper.getDaoSession().callInTx(() -> {
                    // 改状态为正在上传
                    finalEntity.setStatus(UploadTaskEntity.STATUS_UPLOADING);
                    finalEntity.update();
                    // 加压
                    uploadingEntities.add(finalEntity);
                    Timber.d("加压uploadingEntities，加压后uploadingEntities.size = %d", uploadingEntities.size());

                    FileResEntity fileResEntity = FileResEntity.pureQueryById(finalEntity.getFileResEntityId());
                    if (fileResEntity != null) {
                        Map<Integer, List<Integer>> instanceIdsByModule = fileResEntity.updateByRelations(params -> {
                            params.put("uploadStatus", FileResEntity.UPLOAD_STATUS_UPLOADING);
                            return null;
                        });
                        for (Integer tenantModuleId : instanceIdsByModule.keySet()) {
                            List<Integer> instanceIds = instanceIdsByModule.get(tenantModuleId);
                            Intent intent = new Intent(INTENT_UPLOADED);
                            intent.putExtra(BUNDLE_TENANT_MODULE_ID, tenantModuleId);
                            intent.putExtra(BUNDLE_INSTANCE_ID, instanceIds.get(0));
                            sendBroadcast(intent);
                        }
                    }

                    return null;
                });
                // Runs after the transaction returns. Any exception is logged, the task leaves the
                // in-flight set and the loop carries on.
                uploadFile(entity);
            } catch (Exception e) {
                Timber.e(e);
                // Frees the slot so a later poll can take the task again.
                uploadingEntities.remove(entity);
            }

            try {
                // Even on success the loop waits 0.5 s here, so tasks are dispatched at most about
                // twice a second.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Timber.e(e);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(UploadTaskEntity entity) {
        FileResEntity fileResEntity = null;
        // Default message for a lookup that returns null; replaced by the exception message when
        // the lookup throws.
        String fileResEntityMissedErrorMsg = "no match MediumResourceEntity, resId = " + entity.getPath();
        try {
            fileResEntity = FileResEntity.pureQueryById(entity.getFileResEntityId());
        } catch (Exception e) {
            fileResEntityMissedErrorMsg = e.getMessage();
        }
        if (fileResEntity == null) {
            // Without its file resource the task ends as STATUS_FILE_MISSED and releases its slot.
            entity.setStatus(UploadTaskEntity.STATUS_FILE_MISSED);
            entity.setErrorMsg(fileResEntityMissedErrorMsg);
            entity.update();
            uploadingEntities.remove(entity);
            return;
        }
        File file = fileResEntity.generateImagePath();
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/octet-stream"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        // Computed before taking the lock; null when the path is not a regular file or reading
        // fails, and then the md5 part is sent as null.
        String fileMD5 = getFileMD5(file);

        // Picking an observer and subscribing happen under the service lock, so no other caller
        // can claim the same observer in between.
        synchronized (this) {
            final FileObserver observer = getIdleFileObserver(entity);
            // All ten observers busy: the task is marked failed, which handleDb queries last, so
            // it may be picked again later.
            if (observer == null) {
                Timber.e("没有足够的observer");
                entity.setStatus(UploadTaskEntity.STATUS_UPLOAD_FAILED);
                entity.setErrorMsg("没有足够的observer");
                entity.update();
                uploadingEntities.remove(entity);
                return;
            }

            // Each optional field whose entity value is null is passed as a null part; instanceIds
            // goes as a JSON string.
            apiService.uploadFile(
                    filePart,
                fileMD5 == null ? null : MultipartBody.Part.createFormData("md5", fileMD5),
                    entity.getFormula() == null ? null : MultipartBody.Part.createFormData("formula", entity.getFormula()),
                    entity.getPlaceholder() == null ? null : MultipartBody.Part.createFormData("placeholder", entity.getPlaceholder()),
                    MultipartBody.Part.createFormData("instanceIds", JSON.toJSONString(entity.getInstanceIds())),
                    MultipartBody.Part.createFormData("deviceInfo", mDeviceInfo),
                    entity.getShotAt() == null ? null : MultipartBody.Part.createFormData("shotAt", entity.getShotAt()),
                    entity.getLocation() == null ? null : MultipartBody.Part.createFormData("location", entity.getLocation()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseObserver<UploadFileResponse>() {
                        // Forwards the result to the pooled observer, then clears its entity to
                        // return it to the pool; clearing first would leave the callback with a
                        // null entity.
                        @Override
                        protected void onSuccess(UploadFileResponse response) {
                            observer.onSuccess(response);
                            observer.setEntity(null);
                        }

                        @Override
                        protected void onFailure(String msg) {
                            observer.onFailure(msg);
                            observer.setEntity(null);
                        }
                    });
        }
    }

    /**
     * Claims the first observer with no entity by assigning this task; null when all ten are
     * bound.
     */
    synchronized private FileObserver getIdleFileObserver(UploadTaskEntity entity) {
        for (FileObserver observer : fileObservers) {
            if (observer.getEntity() == null) {
                observer.setEntity(entity);
                return observer;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 获取显示参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 获取系统
        // 信息
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // If ActivityManager is unavailable, the default MemoryInfo is used as is.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // Built once here and sent with every upload.
        mDeviceInfo = Constant.getDeviceInfo(dm, info);

        // 创建10个 FileObserver，用来上传数据库数据
        for (int i = 0; i < 10; i++) {
            // The pool of ten exceeds handleDb's in-flight cap of three.
            fileObservers.add(new FileObserver());
        }

        Timber.e("UploadTaskService::onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.e("UploadTaskService::onStartCommand");

        // A live thread means repeated start commands return without creating another.
        if (!hasStarted || (mThread != null && !mThread.isAlive())) {

            if (mThread != null && !mThread.isAlive()) {
                Timber.e("UploadTaskService::onStartCommand::service stopped");
            }
                // 开启一个线程，用来访问数据库
                mThread = new Thread(() -> {
                    // Without network, handleDb is not called (short-circuit) and the thread
                    // sleeps 1 s.
                    while (!isStop) {
                        // debug 不输出这种日志
                        if (!StoreUtils.isInDebug(this)) {
                            Timber.v("thread.id = " + Thread.currentThread().getId() + ", name = " + Thread.currentThread().getName());
                        }
                        // 检查网络
                        boolean isNetworkConnected = NetWorkUtils.isNetworkConnected();
                        // 处理db事件
                        boolean shouldIgnoreSleep = isNetworkConnected && handleDb();
                        if (!shouldIgnoreSleep) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Timber.e(e);
                            }
                        }
                    }
                });
                // Names run UploadTaskService1, then UploadTaskService2 after a restart, and so
                // on.
                mThread.setName("UploadTaskService" + (++threadCount));
                mThread.start();
            hasStarted = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Timber.e("UploadTaskService::onDestroy");
        // Only raises the flag; the thread ends after finishing its current pass, including any
        // sleep.
        isStop = true;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Timber.e("UploadTaskService::onBind");
        // No binding; the service is used only through start commands.
        return null;
    }

    /**
     * Pooled result handler; entity is non-null while bound to a task. Results reach it through
     * the forwarding observer in uploadFile.
     */
    class FileObserver extends BaseObserver<UploadFileResponse> {
        private UploadTaskEntity entity;

        public void setEntity(UploadTaskEntity entity) {
            this.entity = entity;
        }

        public UploadTaskEntity getEntity() {
            return entity;
        }

        @Override
        synchronized protected void onSuccess(UploadFileResponse response) {
            List<UploadFileResponse.UploadFileInfo> fileInfoList = response.getData();
            // A response without data is treated as a failure, using the server's message.
            if (fileInfoList == null || fileInfoList.isEmpty()) {
                error(response.getMsg());
                return;
            }
            final UploadFileResponse.UploadFileInfo fileInfo = fileInfoList.get(0);
            // TreeMap sends broadcasts in ascending module ID order; it is filled in the
            // transaction and broadcast only after it returns.
            final Map<Integer, List<Integer>> instanceIdsByModule = new TreeMap<>();
            try {
                DbHelper.getDaoSession().callInTx(() -> {
                    entity.setStatus(UploadTaskEntity.STATUS_UPLOADED);
                    entity.update();

                    uploadingEntities.remove(entity);
                    Timber.d("处理成功，释放uploadingEntities，释放后uploadingEntities.size = %d", uploadingEntities.size());

                    // A failure updating the file resource is caught here, so it is logged and the
                    // task's uploaded status and slot release stay in effect.
                    try {
                        FileResEntity fileResEntity = FileResEntity.pureQueryById(entity.getFileResEntityId());
                        if (fileResEntity != null) {
                            // Replaces the stored path with the path the server returned.
                            fileResEntity.setPath(fileInfo.getPath());
                            fileResEntity.update();
                            instanceIdsByModule.putAll(fileResEntity.updateByRelations(params -> {
                                params.put("uploadStatus", FileResEntity.UPLOAD_STATUS_SUCCESS);
                                return null;
                            }));
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    return null;
                });

                Timber.d("离线图片上传成功！resId = %s", entity.getPath());
                for (Integer tenantModuleId : instanceIdsByModule.keySet()) {
                    List<Integer> instanceIds = instanceIdsByModule.get(tenantModuleId);
                    Intent intent = new Intent(INTENT_UPLOADED);
                    intent.putExtra(BUNDLE_TENANT_MODULE_ID, tenantModuleId);
                    intent.putExtra(BUNDLE_INSTANCE_ID, instanceIds.get(0));
                    sendBroadcast(intent);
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
         * Marks the task failed with the message, frees its slot, and marks related records
         * failed; their message is capped, e.g. a 150-character message becomes its first 100
         * characters plus "...", and null becomes a fixed fallback text.
         */
        private void error(final String message) {
            try {
                DbHelper.getDaoSession().callInTx(() -> {
                    entity.setStatus(UploadTaskEntity.STATUS_UPLOAD_FAILED);
                    entity.setErrorMsg(message);
                    entity.update();

                    Timber.tag("ContentValues").i("onFailure: %s", message);
                    Timber.e("上传失败，错误信息：%s", message);

                    uploadingEntities.remove(entity);
                    Timber.d("处理失败，释放uploadingEntities，释放后uploadingEntities.size = %d", uploadingEntities.size());

                    FileResEntity fileResEntity = FileResEntity.pureQueryById(entity.getFileResEntityId());
                    if (fileResEntity != null) {
                        Map<Integer, List<Integer>> instanceIdsByModule = fileResEntity.updateByRelations(params -> {
                            params.put("uploadStatus", FileResEntity.UPLOAD_STATUS_FAILURE);
                            String msg = message;
                            if (msg != null && msg.length() > 100) {
                                msg = msg.substring(0, 100) + "...";
                            }
                            params.put("uploadErrorMsg", msg == null ? "未知错误" : msg);
                            return null;
                        });
                        for (Integer tenantModuleId : instanceIdsByModule.keySet()) {
                            List<Integer> instanceIds = instanceIdsByModule.get(tenantModuleId);
                            Intent intent = new Intent(INTENT_UPLOADED);
                            intent.putExtra(BUNDLE_TENANT_MODULE_ID, tenantModuleId);
                            intent.putExtra(BUNDLE_INSTANCE_ID, instanceIds.get(0));
                            sendBroadcast(intent);
                        }
                    }

                    return null;
                });
            } catch (Exception e) {
                Timber.e(e);
            }
        }


    }

    // 计算文件的MD5值
    public static String getFileMD5(File file) {
        // Null for directories and missing paths.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        byte[] buffer = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            // Reads in 1 KB chunks so the whole file is never held in memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 32 hex digits, leading zeros kept: a digest whose first byte is 0x0f starts with "0f".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // 32 hex digits, leading zeros kept: a digest whose first byte is 0x0f starts with "0f".
        return String.format("%032x", bigInt);
    }

    // 返回该byte[]数组的md5值
    public static String getMD5(byte[] source) {
        // Same formatting as getFileMD5 for an in-memory array; null if the MD5 algorithm is
        // unavailable.
        String s;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();// MD5 的计算结果是一个 128 位的长整数，
            BigInteger bit = new BigInteger(1, tmp);
            s = String.format("%032x", bit);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return s;
    }
}
