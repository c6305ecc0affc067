/*
 * Persistent record of one located instance, plus static helpers that read and write these records
 * through the InstanceEntityDao from DbHelper's session. Every list and count query is scoped by
 * tmId. Each one can add a keyword filter on summary, built by _handleKeyword, and some also add a
 * ciId set and 1-based paging. Writes are batched in greenDAO transactions, and deletes go either
 * by tmId or across the whole table. safeId and the KEY_ constants serve code that handles loosely
 * typed maps of values.
 */
package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.utils.DbHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.query.QueryBuilder;

@Data
@Entity
@NoArgsConstructor
public class InstanceEntity {
    @Id
    private Long id;
    private int cmId;
    private int ciId;
    private double lng;
    private double lat;
    private int tmId;
    private int tenantId;
    private String summary;
    private Date createdAt;
    private Date updatedAt;
    private int deletedAt;
    private int creatorId;
    private String json;

    /**
     * Not stored in the table, so it is never filled by a read and has to be set after loading.
     */
    @Transient
    private Double distance;

    /**
     * Takes every persisted field in column order but not distance, which stays null.
     */
    public InstanceEntity(Long id, int cmId, int ciId, double lng, double lat, int tmId, int tenantId, String summary,
            Date createdAt, Date updatedAt, int deletedAt, int creatorId, String json) {
        this.id = id;
        this.cmId = cmId;
        this.ciId = ciId;
        this.lng = lng;
        this.lat = lat;
        this.tmId = tmId;
        this.tenantId = tenantId;
        this.summary = summary;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
        this.creatorId = creatorId;
        this.json = json;
    }

    /**
     * Matches rows with the given cmId and any of the given ciIds. With several matches the first
     * row returned wins, and no ordering is applied. Returns null when nothing matches.
     */
    public static InstanceEntity queryWithIds(int cmId, Object... ciIds) {
        List<InstanceEntity> list = DbHelper.getDaoSession().getInstanceEntityDao().queryBuilder()
                .where(InstanceEntityDao.Properties.CmId.eq(cmId))
                .where(InstanceEntityDao.Properties.CiId.in(ciIds))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 查询所有
     *
     * @param tmId
     * @return
     */
    public static List<InstanceEntity> queryAll(int tmId) {
        return queryAll(tmId, null, null, null);
    }

    /**
     * 查询所有
     *
     * @param tmId
     * @return
     */
    public static List<InstanceEntity> queryAll(int tmId, Integer page, Integer pageSize, String keyword) {
        QueryBuilder<InstanceEntity> queryBuilder = DbHelper.getDaoSession().getInstanceEntityDao().queryBuilder()
                .where(InstanceEntityDao.Properties.TmId.eq(tmId));
        if (keyword != null && keyword.length() > 0) {
            _handleKeyword(queryBuilder, keyword);
        }
        if (page != null && pageSize != null) {
            // Pages are 1-based, so page 3 with pageSize 20 gives offset 40 and limit 20. Paging
            // applies only when both page and pageSize are given.
            queryBuilder.offset((page - 1) * pageSize).limit(pageSize);
        }
        return queryBuilder.list();
    }

    /**
     * 查询数量
     *
     * @param tmId
     * @return
     */
    public static long queryCount(int tmId, String keyword) {
        // Uses the same tmId and keyword filters as queryAll but no paging, so it gives the total
        // count behind the pages.
        QueryBuilder<InstanceEntity> queryBuilder = DbHelper.getDaoSession().getInstanceEntityDao().queryBuilder()
                .where(InstanceEntityDao.Properties.TmId.eq(tmId));
        if (keyword != null && keyword.length() > 0) {
            _handleKeyword(queryBuilder, keyword);
        }
        return queryBuilder.count();
    }

    // 空格分隔的关键字按"或"匹配，"+"分隔的关键字按"且"匹配，最多取前5个
    private static void _handleKeyword(QueryBuilder<InstanceEntity> queryBuilder, String keyword) {
        // Spaces are checked before "+", so "a+b c" splits on the space only and "a+b" becomes one
        // OR term.
        if (keyword.contains(" ")) {
            List<String> keywords = new ArrayList<>(5);
            // Splitting "red  blue" gives "red", "" and "blue". The empty piece is dropped, which
            // leaves summary LIKE %red% OR %blue%. Kept pieces are not trimmed.
            String[] kws = keyword.split(" ");
            for (String kw : kws) {
                if (kw.trim().length() > 0) {
                    keywords.add(kw);
                }
            }
            // If every piece is blank, as with a keyword of only spaces, no branch runs and no
            // summary filter is added, so all rows for the tmId match.
            if (keywords.size() == 1) {
                queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"));
            } else if (keywords.size() == 2) {
                // The OR group is ANDed with the tmId condition and any other where conditions on
                // the builder.
                queryBuilder.whereOr(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"));
            } else if (keywords.size() == 3) {
                queryBuilder.whereOr(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(2) + "%"));
            } else if (keywords.size() == 4) {
                queryBuilder.whereOr(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(2) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(3) + "%"));
            } else if (keywords.size() >= 5) {
                // Only the first five terms are used, and any beyond that are ignored.
                queryBuilder.whereOr(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(2) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(3) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(4) + "%"));
            }
        } else if (keyword.contains("+")) {
            List<String> keywords = new ArrayList<>(5);
            // The "+" is escaped because split takes a regular expression in which "+" is a
            // quantifier.
            String[] kws = keyword.split("\\+");
            for (String kw : kws) {
                if (kw.trim().length() > 0) {
                    keywords.add(kw);
                }
            }
            if (keywords.size() == 1) {
                queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"));
            } else if (keywords.size() == 2) {
                // Conditions passed together to where are ANDed, so every term must appear in the
                // summary.
                queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"));
            } else if (keywords.size() == 3) {
                queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(2) + "%"));
            } else if (keywords.size() == 4) {
                queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(2) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(3) + "%"));
            } else if (keywords.size() >= 5) {
                queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keywords.get(0) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(1) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(2) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(3) + "%"), InstanceEntityDao.Properties.Summary.like("%" + keywords.get(4) + "%"));
            }
        } else {
            // The keyword goes into the LIKE pattern as it stands, so any % or _ it contains works
            // as a wildcard.
            queryBuilder.where(InstanceEntityDao.Properties.Summary.like("%" + keyword + "%"));
        }
    }


    /**
     * 取保存的地点信息
     *
     * @param tmId
     * @param ciId
     * @return
     */
    public static InstanceEntity query(int tmId, int ciId) {
        // Looks up one record by wrapping ciId in a single-item list and asking for page 1 with
        // size 1.
        List<Integer> ciIds = new ArrayList<>(1);
        ciIds.add(ciId);

        List<InstanceEntity> list = queryAll(tmId, 1, 1, ciIds, null);
        if (!list.isEmpty()) {

            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 查询所有
     *
     * @param tmId
     * @return
     */
    public static List<InstanceEntity> queryAll(int tmId, Integer page, Integer pageSize, List<Integer> ciIds, String keyword) {
        QueryBuilder<InstanceEntity> queryBuilder = DbHelper.getDaoSession().getInstanceEntityDao().queryBuilder()
                .where(InstanceEntityDao.Properties.TmId.eq(tmId));
        if (keyword != null && keyword.length() > 0) {
            _handleKeyword(queryBuilder, keyword);
        }
        if (page != null && pageSize != null) {
            queryBuilder.offset((page - 1) * pageSize).limit(pageSize);
        }
        // The ciId filter is added after offset and limit, which is fine because the builder
        // applies everything together when list() runs.
        if (ciIds != null) {
            queryBuilder.where(InstanceEntityDao.Properties.CiId.in(ciIds));
        }
        return queryBuilder.list();
    }

    /**
     * 查询数量
     *
     * @param tmId
     * @return
     */
    public static long queryCount(int tmId, List<Integer> ciIds, String keyword) {
        QueryBuilder<InstanceEntity> queryBuilder = DbHelper.getDaoSession().getInstanceEntityDao().queryBuilder()
                .where(InstanceEntityDao.Properties.TmId.eq(tmId));
        if (keyword != null && keyword.length() > 0) {
            _handleKeyword(queryBuilder, keyword);
        }
        if (ciIds != null) {
            queryBuilder.where(InstanceEntityDao.Properties.CiId.in(ciIds));
        }
        return queryBuilder.count();
    }

    /**
     * 插入
     *
     * @param list
     */
    public static void insert(Iterable<InstanceEntity> list) {
        // With false, greenDAO does not copy the generated row ids back into the entities, so
        // their id fields are not set by this call.
        DbHelper.getDaoSession().getInstanceEntityDao().insertInTx(list, false);
    }

    /**
     * 更新
     *
     * @param list
     */
    public static void update(Iterable<InstanceEntity> list) {
        DbHelper.getDaoSession().getInstanceEntityDao().updateInTx(list);
    }

    /**
     * The single-entity overload stays private, and callers reach it through the instance method
     * update().
     */
    private static void update(InstanceEntity instance) {
        DbHelper.getDaoSession().getInstanceEntityDao().updateInTx(instance);
    }

    /**
     * 删除所有
     */
    public static void deleteAll(int tmId) {
        // Loads every row for the tmId, then deletes them in one transaction. The empty check
        // skips opening a transaction when there is nothing to delete.
        List<InstanceEntity> values = DbHelper.getDaoSession().getInstanceEntityDao().queryBuilder().where(InstanceEntityDao.Properties.TmId.eq(tmId)).list();
        if (values.isEmpty()) {
            return;
        }
        DbHelper.getDaoSession().getInstanceEntityDao().deleteInTx(values);
    }

    /**
     * 删除所有地点
     */
    public static void deleteAll() {
        // Clears the whole table, whatever the tmId.
        DbHelper.getDaoSession().getInstanceEntityDao().deleteAll();
    }

    /**
     * The lock is this object's monitor, so it only serializes calls to update() on the same
     * instance.
     */
    public synchronized void update() {
        update(this);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCmId() {
        return this.cmId;
    }

    public void setCmId(int cmId) {
        this.cmId = cmId;
    }

    public int getCiId() {
        return this.ciId;
    }

    public void setCiId(int ciId) {
        this.ciId = ciId;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getDeletedAt() {
        return this.deletedAt;
    }

    public void setDeletedAt(int deletedAt) {
        this.deletedAt = deletedAt;
    }

    public int getCreatorId() {
        return this.creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getTmId() {
        return tmId;
    }

    public void setTmId(int tmId) {
        this.tmId = tmId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Converts a boxed number to int, and anything else, including null or a String, to 0. A Long
     * is narrowed to its low 32 bits, so 4294967297 gives 1. A Double is truncated toward zero, so
     * 3.9 gives 3 and -3.9 gives -3.
     */
    public static int safeId(Object o) {
        int i = 0;
        if (o instanceof Integer) {
            i = (int) o;
        } else if (o instanceof Long) {
            i = (int) (long) o;
        }
        if (o instanceof Double) {
            i = (int) ((Double) o).doubleValue();
        } else if (o instanceof BigDecimal) {
            i = ((BigDecimal) o).intValue();
        }
        return i;
    }

    /**
     * Keys for map-shaped data. KEY_ITEMS and KEY_ITEMS_IN_GROUP are both "items", so they name
     * the same key.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_IDS = "ids";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_GROUPS = "groups";
    public static final String KEY_ITEMS_IN_GROUP = "items";
    public static final String KEY_ITEMS_TEMP = "itemsTemp";
    public static final String KEY_LNG = "lng";
    public static final String KEY_LAT = "lat";
    public static final String KEY_DISTANCE = "distance";


}
