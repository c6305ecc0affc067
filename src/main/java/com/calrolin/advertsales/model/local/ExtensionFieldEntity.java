/*
 * Stores extension field definitions received from the server in the local database and looks them
 * up by field id, through the ExtensionFieldEntityDao of the session DbHelper provides.
 */
package com.calrolin.advertsales.model.local;

import com.calrolin.advertsales.model.response.ExtensionFieldInfoResponse;
import com.calrolin.advertsales.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An extension field as the server gave it; its id is the server's field id.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class ExtensionFieldEntity {
    @Id
    private Long id;
    private String name;
    private String type;
    /**
     * JSON text of the field's settings
     */
    private String content;

    /**
     * Inserts all infos in one transaction, each keeping its server id as primary key; an id
     * already in the table makes the plain insert fail and the transaction roll back, so replacing
     * the set means calling deleteAll first.
     */
    public static void insert(List<ExtensionFieldInfoResponse.ExtensionFieldInfo> infos) {
        List<ExtensionFieldEntity> entities = new ArrayList<>(infos.size());
        for (ExtensionFieldInfoResponse.ExtensionFieldInfo info : infos) {
            // Argument order follows the Lombok all-args constructor, which takes the fields in
            // declaration order: id, name, type, content.
            entities.add(new ExtensionFieldEntity((long) info.getId(), info.getName(), info.getType(), info.getContent()));
        }
        DbHelper.getDaoSession().getExtensionFieldEntityDao().insertInTx(entities);
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getExtensionFieldEntityDao().deleteAll();
    }

    /**
     * The field with this id, or null.
     */
    public static ExtensionFieldEntity query(int fieldId) {
        // Id is the primary key, so the list holds at most one row and get(0) is the only match.
        List<ExtensionFieldEntity> list = DbHelper.getDaoSession().getExtensionFieldEntityDao().queryBuilder()
                .where(ExtensionFieldEntityDao.Properties.Id.eq(fieldId))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
