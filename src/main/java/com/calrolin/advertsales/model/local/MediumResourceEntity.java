package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.utils.DbHelper;

import java.util.List;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A picture kept in the database itself, found by its resource id.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class MediumResourceEntity {
    @Id
    private Long id;
    private String resId;
    private byte[] bytes;

    /**
     * The picture with this resource id, or null.
     */
    public static MediumResourceEntity query(String resId) {
        List<MediumResourceEntity> list = DbHelper.getDaoSession().getMediumResourceEntityDao().queryBuilder()
                .where(MediumResourceEntityDao.Properties.ResId.eq(resId))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
