/*
 * Runs one background worker thread that keeps taking a single queued image-compression task from
 * the local database and processing it until the service is destroyed. For each task, handleDb
 * turns the original by its Exif orientation, builds a scaled JPEG thumbnail, derives MD5-based
 * res IDs and, in one transaction, writes paths and status to the related records, queues an
 * upload task and deletes the compress task. On failure it marks the related records as failed
 * instead. In both cases it then broadcasts one INTENT_UPLOADED intent per module. getBitmapDegree
 * and rotateBitmap supply the orientation handling for both compressImageByPath overloads.
 */
package com.calrolin.advertsales.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;

import com.calrolin.advertsales.model.local.CompressTaskEntity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.StoreUtils;

import dagger.android.DaggerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import timber.log.Timber;

public class CompressTaskService extends DaggerService {

    /**
     * Written by onDestroy on the main thread and read by the worker loop, hence volatile; the
     * loop checks it only at the top of each pass, so a running task or a 1-second sleep finishes
     * before the thread exits.
     */
    volatile boolean mIsStop = false;
    /**
     * Together with mThread this makes repeated start commands reuse the running worker; a new
     * thread is made only on the first start or after the previous thread has ended.
     */
    boolean mHasStarted = false;
    private Thread mThread;
    /**
     * Numbers the worker names, so the first thread is "CompressTaskService1" and a replacement
     * after a dead thread is "CompressTaskService2".
     */
    int mThreadCount = 0;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Timber.e("CompressTaskService::onStartCommand");
        // While the worker is alive, further start commands create nothing and only reach the base
        // implementation.
        if (!mHasStarted || (mThread != null && !mThread.isAlive())) {
            if (mThread != null && !mThread.isAlive()) {
                Timber.e("CompressTaskService::onStartCommand::service stopped");
            }
            mThread = new Thread(() -> {
                while (!mIsStop) {
                    if (!StoreUtils.isInDebug(this)) {    // 调试模式，则不要添加太多垃圾日志
                        Timber.v("thread.id = " + Thread.currentThread().getId() + ", name = " + Thread.currentThread().getName());
                    }
                    // handleDb returns false when no task is queued or a failure could not be
                    // recorded. The worker then sleeps 1 second, and otherwise polls again at once.
                    if (!handleDb()) {
                        //当前没取到，停1秒
                        try {
                            // An interrupt is only logged, and the loop goes on polling, because
                            // only mIsStop ends the loop.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                }
            });
            mThread.setName("CompressTaskService" + (++mThreadCount));
            mThread.start();
            mHasStarted = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 每次只处理一个压缩任务
     *
     * @return 没有待处理的任务时返回false，否则返回true
     */
    private boolean handleDb() {
        //查询一条任务
        //压缩原图
        //生成缩放图
        //计算压缩后的原图的MD5，生成原图的resId
        //计算压缩后的缩放图的MD5，生成缩放图的resId
        //根据resId修改FileResEntity
        //给对应的relations写入path，并修改compressStatus为1（压缩完成）
        //加入上传任务，删除CompressTaskEntity中对应的记录
        CompressTaskEntity compressTaskEntity = CompressTaskEntity.queryOne();
        // An empty queue returns false, which makes the worker sleep before it polls again.
        if (compressTaskEntity == null) {
            return false;
        }
        FileResEntity fileResEntity = FileResEntity.pureQueryById(compressTaskEntity.getFileResEntityId());
        if (fileResEntity == null) {
            Timber.e("未找到对应的FileResEntity");
            // The task has nothing to compress, so it is dropped. Returning true skips the
            // 1-second pause, so the next poll starts at once.
            compressTaskEntity.delete();
            return true;
        }
        // A TreeMap is used so broadcasts go out in ascending module id order; it is final so the
        // transaction lambdas below can fill it.
        final Map<Integer, List<Integer>> instanceIdsByModule = new TreeMap<>();
        String path = compressTaskEntity.getPath();

        byte[] compressedBytes;
        byte[] scaledBytes;
        try {
            // Returns null when the image needs no turning, and throws when the file is missing;
            // any exception from either call goes to the failure branch below.
            compressedBytes = compressImageByPath(path);
            // Thumbnail bounded by an 800 by 400 box; a file that cannot be decoded makes this
            // throw, because decodeFile then returns null.
            scaledBytes = compressImageByPath(path, 800, 400);
        } catch (Exception e) {
            Timber.e(e);
            // If this transaction throws, the task record is not deleted and nothing is broadcast;
            // the worker then pauses 1 second before it tries the task again.
            try {
                //数据库事务，要么全做，要么全不做
                DbHelper.getDaoSession().callInTx(() -> {

                    //更新状态为压缩失败
                    Map<Integer, List<Integer>> instanceIdsByModuleTemp = fileResEntity.updateByRelations(
                            params -> {
                                params.put("compressStatus", FileResEntity.COMPRESS_STATUS_FAILURE);
                                // The stored message is the exception's own message, which may be
                                // null.
                                params.put("compressErrorMsg", e.getMessage());
                                return null;
                            }
                    );
                    //删除任务
                    compressTaskEntity.delete();

                    //此处只是拿出instanceIds
                    instanceIdsByModule.putAll(instanceIdsByModuleTemp);

                    return null;
                });
                //以上事务已完成
                //广播，每个模块只取第一个instanceId
                for (Integer tenantModuleId : instanceIdsByModule.keySet()) {
                    List<Integer> resList = instanceIdsByModule.get(tenantModuleId);
                    if (resList == null || resList.isEmpty()) {
                        continue;
                    } else {
                        Intent i = new Intent(UploadTaskService.INTENT_UPLOADED);
                        i.putExtra(UploadTaskService.BUNDLE_TENANT_MODULE_ID, tenantModuleId);
                        i.putExtra(UploadTaskService.BUNDLE_INSTANCE_ID, resList.get(0));
                        sendBroadcast(i);
                    }
                }
            } catch (Exception e1) {
                Timber.e(e1);
                // The task record is still in the queue, so it is tried again after the worker's
                // pause.
                return false;
            }

            return true;
        }

        try {
            //计算压缩后的图片和缩放后的图片的MD5
            String fileMd5;
            // A null result means no rotation was needed, so the original file is kept as it is
            // and its MD5 is read from disk; otherwise the MD5 covers the turned bytes.
            if (compressedBytes == null) {
                fileResEntity.compress(path, scaledBytes);
                fileMd5 = UploadTaskService.getFileMD5(new File(path));
            } else {
                fileResEntity.compress(compressedBytes, scaledBytes);
                fileMd5 = UploadTaskService.getMD5(compressedBytes);
            }
            String thumbMd5 = UploadTaskService.getMD5(scaledBytes);
            // Both res IDs come only from content hashes, so identical image bytes always give the
            // same id.
            String fileResId = FileResEntity.generateResIdWithMD5(fileMd5);
            String thumbResId = FileResEntity.generateResIdWithMD5(thumbMd5);

            Timber.d("压缩完成，更新relations的compressStatus为success(1)");

            //数据库事务，要么全做，要么全不做
            DbHelper.getDaoSession().callInTx(() -> {

                //更新path和compressStatus，并拿出instanceIds
                instanceIdsByModule.putAll(fileResEntity.updateByRelations(
                        params -> {
                            //更新的path，为原图的resId
                            params.put("path", fileResId);

                            params.put("compressStatus", FileResEntity.COMPRESS_STATUS_SUCCESS);
                            return null;
                        }
                ));

                //更新原图和缩放图的resId
                fileResEntity.changeResId(fileResId, thumbResId);
                //保存更新
                fileResEntity.update();

                //压缩完成，加入上传列表
                UploadTaskEntity.insert(fileResEntity.getId(), fileResEntity.getPath(), compressTaskEntity.getFormula(), fileResEntity.getPlaceholder(), compressTaskEntity.getInstanceIds(), compressTaskEntity.getShotAt(), compressTaskEntity.getLocation());

                //此时，已压缩原图完成，任务完成，删除任务
                compressTaskEntity.delete();
                return null;
            });

        } catch (Exception e) {
            Timber.e("压缩失败，更新relations的compressStatus为failure(2)");
            Timber.e(e);

            // This runs outside a transaction. As in the failure branch above, the task is deleted
            // so that it is not picked up again.
            instanceIdsByModule.putAll(fileResEntity.updateByRelations(
                    params -> {
                        //更新为失败状态
                        params.put("compressStatus", FileResEntity.COMPRESS_STATUS_FAILURE);
                        params.put("compressErrorMsg", e.getMessage());
                        return null;
                    }
            ));
            compressTaskEntity.delete();
        }

        //广播，每个模块只取第一个instanceId
        for (Integer tenantModuleId : instanceIdsByModule.keySet()) {
            List<Integer> resList = instanceIdsByModule.get(tenantModuleId);
            if (resList == null || resList.isEmpty()) {
                continue;
            }

            Intent i = new Intent(UploadTaskService.INTENT_UPLOADED);
            i.putExtra(UploadTaskService.BUNDLE_TENANT_MODULE_ID, tenantModuleId);
            i.putExtra(UploadTaskService.BUNDLE_INSTANCE_ID, resList.get(0));
            sendBroadcast(i);
        }

        // True makes the worker poll again at once without the pause.
        return true;
    }

    /**
     * 按指定的宽高等比缩放图片，按Exif方向旋转后转为JPEG字节
     *
     * @param path   图像的路径
     * @param width  指定输出图像的宽度
     * @param height 指定输出图像的高度
     * @return 缩放图的JPEG字节
     */
    private static byte[] compressImageByPath(String path, int width, int height) {
        // BitmapFactory.decodeFile returns null for an unreadable file, so the getWidth call below
        // throws and handleDb records a failure.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int digree = getBitmapDegree(path);
        Timber.v("degree = %s", digree);
        // The image is turned after scaling, so for a 90 or 270 degree turn it is scaled into the
        // box turned too: 1600x1200 turned 90 degrees is scaled to 400x300, then turned to 300x400.
        if (digree == 90 || digree == 270) {
            int box = width;
            width = height;
            height = box;
        }
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float widthScale = width / originalWidth;
        float heightScale = height / originalHeight;
        Matrix matrix = new Matrix();
        // Keeps the aspect ratio and fits the image inside the box: 1600x1200 against 800x400 has
        // ratio 1.33, below 2, so heightScale 400/1200 gives 533x400; a 400x200 image has ratio 2,
        // so widthScale 2 enlarges it to 800x400.
        if (bitmapRatio < ((float) width) / height) {
            matrix.postScale(heightScale, heightScale);
        } else {
            matrix.postScale(widthScale, widthScale);
        }
        // The scale is applied by drawing the whole source through the matrix with filtering on.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) originalWidth, (int) originalHeight, matrix, true);
        //照片旋转
        if (digree != 0) {
            Timber.v("rotate the bitmap");
            newBitmap = rotateBitmap(newBitmap, digree);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, so only the scaling reduces the size.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            Timber.e(e);
        }

        return bytes;
    }

    /**
     * 按Exif方向旋转原图
     *
     * @return 旋转后的JPEG字节；无需旋转时返回null
     */
    private static byte[] compressImageByPath(final String imagePath) throws Exception {

        // A missing file throws so the caller records a failure instead of a null result.
        if (!new File(imagePath).exists()) {
            throw new Exception("文件不存在！path = " + imagePath);
        }

        int digree = getBitmapDegree(imagePath);
        Timber.v("degree = %s", digree);
        // Null tells handleDb to keep the original file unchanged.
        if (digree == 0) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        //照片旋转
        Timber.v("rotate the bitmap");
        // rotateBitmap hands back a null bitmap unchanged, so a decode failure surfaces as an
        // exception on the compress call below.
        bitmap = rotateBitmap(bitmap, digree);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        return bos.toByteArray();
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    private static int getBitmapDegree(String path) {
        // Flipped, transposed, normal or absent orientations stay 0, as does an Exif read error,
        // so such images are treated as upright.
        int degree = 0;
        try {
            // 获取Exif信息
            ExifInterface exifInterface = new ExifInterface(path);

            //获取旋转方向
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    degree = 90;
                    break;
                }

                case ExifInterface.ORIENTATION_ROTATE_180: {
                    degree = 180;
                    break;
                }

                case ExifInterface.ORIENTATION_ROTATE_270: {
                    degree = 270;
                    break;
                }
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param bitmap  要旋转的图片
     * @param degrees 旋转的角度
     * @return Bitmap 旋转后的图片
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Turning about the centre with createBitmap yields a bitmap sized to the turned bounds,
        // so 400x300 turned 90 degrees becomes 300x400.
        matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Timber.e("CompressTaskService::onBind");
        // Started-only service: null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        Timber.e("CompressTaskService::onDestroy");
        // Only raises the flag; the worker ends after its current pass or sleep.
        mIsStop = true;
        super.onDestroy();
    }
}
