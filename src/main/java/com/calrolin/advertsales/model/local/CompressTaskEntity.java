package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.utils.DbHelper;

import java.util.List;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A photo just taken, waiting for CompressTaskService; the task is deleted once it is handled.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class CompressTaskEntity {
    @Id
    private Long id;
    private long fileResEntityId;
    /**
     * The photo file as taken
     */
    private String path;
    /**
     * 计算公式
     */
    private String formula;
    /**
     * 占位符
     */
    private String placeholder;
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

    public static CompressTaskEntity insert(long fileResEntityId, String path, String formula, String placeholder,
                                            List<Integer> instanceIds, String shotAt, String location) {
        CompressTaskEntity entity = new CompressTaskEntity(null, fileResEntityId, path, formula, placeholder,
                instanceIds, shotAt, location);
        DbHelper.getDaoSession().getCompressTaskEntityDao().insert(entity);
        return entity;
    }

    /**
     * The first waiting task, or null when there is none.
     */
    public static CompressTaskEntity queryOne() {
        List<CompressTaskEntity> list = DbHelper.getDaoSession().getCompressTaskEntityDao().queryBuilder()
                .limit(1)
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public void delete() {
        DbHelper.getDaoSession().getCompressTaskEntityDao().delete(this);
    }
}
