package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.StoreUtils;

import java.util.List;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * When a module's offline rows were last downloaded: one row per tmId, with the user and tenant
 * that downloaded them.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class InstanceCacheTagEntity {
    @Id
    private Long id;
    private String userId;
    private int tenantId;
    private int tmId;
    /**
     * System.currentTimeMillis() of the last download.
     */
    private Long updateTime;

    /**
     * The tag of this module, or null when its rows were never downloaded.
     */
    public static InstanceCacheTagEntity query(int tmId) {
        List<InstanceCacheTagEntity> list = DbHelper.getDaoSession().getInstanceCacheTagEntityDao().queryBuilder()
                .where(InstanceCacheTagEntityDao.Properties.TmId.eq(tmId))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Stamps this module's tag with the current time, creating the tag for the stored user and
     * tenant the first time.
     */
    public static void update(int tmId) {
        InstanceCacheTagEntity entity = query(tmId);
        if (entity == null) {
            entity = new InstanceCacheTagEntity(null, StoreUtils.getUserId(), StoreUtils.getDomainId(), tmId,
                    System.currentTimeMillis());
            DbHelper.getDaoSession().getInstanceCacheTagEntityDao().insert(entity);
        } else {
            entity.setUpdateTime(System.currentTimeMillis());
            DbHelper.getDaoSession().getInstanceCacheTagEntityDao().update(entity);
        }
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getInstanceCacheTagEntityDao().deleteAll();
    }
}
