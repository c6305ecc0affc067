/*
 * Describes one queued file download stored through greenDAO, and wraps the DownloadTaskEntityDao
 * of the shared session from DbHelper in static helpers. A task is inserted with status 0 (init);
 * status is changed through the Lombok setter and written back with update(). Each of the three
 * query helpers fetches one task in a given status while skipping the ids the caller passes in.
 * equals and hashCode go by the database id.
 */
package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.utils.DbHelper;

import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DownloadTaskEntity {

    public final static int STATUS_INIT = 0;
    public final static int STATUS_DOWNLOADING = 1;
    public final static int STATUS_DOWNLOADED = 2;
    public final static int STATUS_DOWNLOAD_FAILED = 3;
    public final static int STATUS_DOWNLOAD_FAILED_NEVER_DOWNLOAD = 4;

    private Long id;
    private String path;
    private long fileResEntityId;
    /**
     * 计算公式
     */
    private String formula;
    /**
     * 占位符
     */
    private String placeholder;
    private String errorMsg;
    /**
     *
     * 0: init，
     * 1: downloading，
     * 2: downloaded，
     * 3: download failed，
     * 4: download failed never download
     *
     */
    private int status = STATUS_INIT;

    /**
     * Sets every column, including status, so an entity built from a stored row keeps that row's
     * status instead of the STATUS_INIT default.
     */
    public DownloadTaskEntity(Long id, String path, long fileResEntityId,
                              String formula, String placeholder, String errorMsg, int status) {
        this.id = id;
        this.path = path;
        this.fileResEntityId = fileResEntityId;
        this.formula = formula;
        this.placeholder = placeholder;
        this.errorMsg = errorMsg;
        this.status = status;
    }

    /**
     * Leaves id null so the database assigns one, and leaves status at STATUS_INIT and errorMsg
     * null, which makes the new task a candidate for queryUndownloadExcept.
     */
    public static DownloadTaskEntity insert(String path, String formula, String placeholder, long fileResEntityId) {
        DownloadTaskEntity entity = new DownloadTaskEntity();
        entity.setFileResEntityId(fileResEntityId);
        entity.setPath(path);
        entity.setFormula(formula);
        entity.setPlaceholder(placeholder);
        DbHelper.getDaoSession().getDownloadTaskEntityDao().insert(entity);
        return entity;
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getDownloadTaskEntityDao().deleteAll();
    }

    /**
     * Returns one of the matching tasks, in whatever order the database yields since the query
     * sets none, or null when none match. For example, with tasks 5 and 7 in init and excludeIds
     * {5}, it returns task 7.
     */
    public static DownloadTaskEntity queryUndownloadExcept(Collection<Long> excludeIds) {
        List<DownloadTaskEntity> list = DbHelper.getDaoSession().getDownloadTaskEntityDao().queryBuilder()
                .where(DownloadTaskEntityDao.Properties.Status.eq(DownloadTaskEntity.STATUS_INIT))
                .where(DownloadTaskEntityDao.Properties.Id.notIn(excludeIds))
                .list();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static DownloadTaskEntity queryDownloadingExcept(Collection<Long> excludeIds) {
        List<DownloadTaskEntity> list = DbHelper.getDaoSession().getDownloadTaskEntityDao().queryBuilder()
                .where(DownloadTaskEntityDao.Properties.Status.eq(DownloadTaskEntity.STATUS_DOWNLOADING))
                .where(DownloadTaskEntityDao.Properties.Id.notIn(excludeIds))
                .list();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Matches status 3 only; tasks in STATUS_DOWNLOAD_FAILED_NEVER_DOWNLOAD (4) are returned by
     * none of the three query helpers.
     */
    public static DownloadTaskEntity queryDownloadFailedExcept(Collection<Long> excludeIds) {
        List<DownloadTaskEntity> list = DbHelper.getDaoSession().getDownloadTaskEntityDao().queryBuilder()
                .where(DownloadTaskEntityDao.Properties.Status.eq(DownloadTaskEntity.STATUS_DOWNLOAD_FAILED))
                .where(DownloadTaskEntityDao.Properties.Id.notIn(excludeIds))
                .list();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Writes every column of the row found by this entity's id, so the id must come from an
     * earlier insert or load.
     */
    public void update() {
        DbHelper.getDaoSession().getDownloadTaskEntityDao().update(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadTaskEntity) {
            // Two entities are equal only when they are the same object or both carry the same
            // non-null id; an unsaved entity with a null id equals only itself.
            return obj == this || getId() != null && getId().equals(((DownloadTaskEntity) obj).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the low 32 bits of the id, so ids 1 and 4294967297 share hash 1. The hash changes
        // once an id is set, so an entity put into a HashSet before insert is not found there
        // afterwards.
        return getId() == null ? super.hashCode() : getId().intValue();
    }

}
