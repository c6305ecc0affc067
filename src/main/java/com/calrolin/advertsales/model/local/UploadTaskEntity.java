package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.utils.DbHelper;

import java.util.Collection;
import java.util.List;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.query.QueryBuilder;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A compressed photo waiting to be uploaded by UploadTaskService.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class UploadTaskEntity {

    public final static int STATUS_INIT = 0;
    public final static int STATUS_UPLOADING = 1;
    public final static int STATUS_UPLOADED = 2;
    public final static int STATUS_UPLOAD_FAILED = 3;
    public final static int STATUS_FILE_MISSED = 4;

    @Id
    private Long id;
    private long fileResEntityId;
    private String path;
    /**
     * 计算公式
     */
    private String formula;
    /**
     * 占位符
     */
    private String placeholder;
    /**
     * The rows the photo belongs to; sent with the upload.
     */
    @Convert(converter = IntegerListConverter.class, columnType = String.class)
    private List<Integer> instanceIds;
    /**
     * EXIF time of the photo
     */
    private String shotAt;
    /**
     * {"lng":..,"lat":..} or null
     */
    private String location;
    /**
     *
     * 0: not uploaded，
     * 1: uploading，
     * 2: uploaded，
     * 3: upload failed，
     * 4: no FileResEntity (file gone)
     *
     */
    private int status = STATUS_INIT;
    private String errorMsg;

    /**
     * Saves a new task with status STATUS_INIT and returns it with its id.
     */
    public static UploadTaskEntity insert(long fileResEntityId, String path, String formula, String placeholder,
                                          List<Integer> instanceIds, String shotAt, String location) {
        UploadTaskEntity entity = new UploadTaskEntity(null, fileResEntityId, path, formula, placeholder,
                instanceIds, shotAt, location, STATUS_INIT, null);
        DbHelper.getDaoSession().getUploadTaskEntityDao().insert(entity);
        return entity;
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getUploadTaskEntityDao().deleteAll();
    }

    public static UploadTaskEntity queryUploadingExcept(Collection<Long> excludeIds) {
        return queryOneExcept(STATUS_UPLOADING, excludeIds);
    }

    public static UploadTaskEntity queryUnuploadExcept(Collection<Long> excludeIds) {
        return queryOneExcept(STATUS_INIT, excludeIds);
    }

    /**
     * Matches status 3 only. Tasks whose file is gone (status 4) are never retried.
     */
    public static UploadTaskEntity queryUploadFailedExcept(Collection<Long> excludeIds) {
        return queryOneExcept(STATUS_UPLOAD_FAILED, excludeIds);
    }

    /**
     * The first task in this status whose id is not excluded, or null.
     */
    private static UploadTaskEntity queryOneExcept(int status, Collection<Long> excludeIds) {
        List<UploadTaskEntity> list = DbHelper.getDaoSession().getUploadTaskEntityDao().queryBuilder()
                .where(UploadTaskEntityDao.Properties.Status.eq(status))
                .where(UploadTaskEntityDao.Properties.Id.notIn(excludeIds))
                .list();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * The photos that have not reached the server and still will: new, uploading and failed
     * tasks (failed ones are retried). Uploaded tasks and tasks whose file is gone are left out.
     */
    public static List<UploadTaskEntity> queryAllUnupload() {
        return unuploaded().list();
    }

    /**
     * The number of tasks queryAllUnupload returns.
     */
    public static long queryAllUnuploadCount() {
        return unuploaded().count();
    }

    private static QueryBuilder<UploadTaskEntity> unuploaded() {
        return DbHelper.getDaoSession().getUploadTaskEntityDao().queryBuilder()
                .where(UploadTaskEntityDao.Properties.Status.in(STATUS_INIT, STATUS_UPLOADING, STATUS_UPLOAD_FAILED));
    }

    /**
     * Writes all columns to the row whose id equals this entity's id, so id must already be set.
     */
    public void update() {
        DbHelper.getDaoSession().getUploadTaskEntityDao().update(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UploadTaskEntity) {
            return obj == this || getId() != null && getId().equals(((UploadTaskEntity) obj).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Tasks are kept in a HashSet while uploading, and only saved tasks (with an id) go there.
        return getId() == null ? super.hashCode() : getId().intValue();
    }

}
