package com.calrolin.advertsales.model.local;

import com.alibaba.fastjson.JSON;
import com.calrolin.advertsales.utils.DbHelper;

import java.util.List;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The logged-in user, with the menu fetched at login. Only one row is kept.
 */
@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class UserInfoEntity {
    @Id
    private Long id;
    private String userId;
    private int tenantId;
    private String tenantName;
    /**
     * JSON text of UserInfoResponse.UserInfo
     */
    private String json;
    @Convert(converter = MenuItemsConverter.class, columnType = String.class)
    private MenuItemEntity[] menuItems;

    /**
     * The stored user, or null when nobody is logged in.
     */
    public static UserInfoEntity query() {
        List<UserInfoEntity> list = DbHelper.getDaoSession().getUserInfoEntityDao().queryBuilder().list();
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Saves the user; its id is set afterwards.
     */
    public static void insert(UserInfoEntity entity) {
        DbHelper.getDaoSession().getUserInfoEntityDao().insert(entity);
    }

    public static void deleteAll() {
        DbHelper.getDaoSession().getUserInfoEntityDao().deleteAll();
    }

    /**
     * Menu items are stored as JSON array text.
     */
    public static class MenuItemsConverter implements PropertyConverter<MenuItemEntity[], String> {
        @Override
        public MenuItemEntity[] convertToEntityProperty(String databaseValue) {
            return JSON.parseObject(databaseValue, MenuItemEntity[].class);
        }

        @Override
        public String convertToDatabaseValue(MenuItemEntity[] entityProperty) {
            return JSON.toJSONString(entityProperty);
        }
    }
}
