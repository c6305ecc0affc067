/*
 * Maps UserInfoEntity to the USER_INFO_ENTITY table for greenDAO: createTable sets six columns in
 * the order that Properties ordinals, bind indexes and cursor offsets all follow. bindValues
 * writes an entity into an insert or update statement, and the two readEntity methods rebuild or
 * refill one from a cursor row. The menu items array goes through
 * UserInfoEntity.MenuItemsConverter, which stores it as fastjson array text and parses it back on
 * reads.
 */
package com.calrolin.advertsales.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER_INFO_ENTITY".
*/
public class UserInfoEntityDao extends AbstractDao<UserInfoEntity, Long> {

    public static final String TABLENAME = "USER_INFO_ENTITY";

    /**
     * Properties of entity UserInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the column order of createTable, and the bind index is ordinal +
         * 1, so MenuItems at ordinal 5 is bound at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property TenantId = new Property(2, int.class, "tenantId", false, "TENANT_ID");
        public final static Property TenantName = new Property(3, String.class, "tenantName", false, "TENANT_NAME");
        public final static Property Json = new Property(4, String.class, "json", false, "JSON");
        /**
         * Typed String because the column holds the JSON text that the converter produces.
         */
        public final static Property MenuItems = new Property(5, String.class, "menuItems", false, "MENU_ITEMS");
    }

    /**
     * Shared by the bind and read methods; the converter keeps no state of its own.
     */
    private final UserInfoEntity.MenuItemsConverter menuItemsConverter = new UserInfoEntity.MenuItemsConverter();

    public UserInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TENANT_ID is NOT NULL because tenantId is a primitive int and is always bound, so a user
        // built without a tenant is stored as 0.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 2: tenantId
                "\"TENANT_NAME\" TEXT," + // 3: tenantName
                "\"JSON\" TEXT," + // 4: json
                "\"MENU_ITEMS\" TEXT);"); // 5: menuItems
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoEntity entity) {
        // Clearing first makes each null field below end up as a NULL column instead of a value
        // left over from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getTenantId());
 
        String tenantName = entity.getTenantName();
        if (tenantName != null) {
            stmt.bindString(4, tenantName);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(5, json);
        }
 
        MenuItemEntity[] menuItems = entity.getMenuItems();
        if (menuItems != null) {
            // A null array skips the bind, so the column stays NULL; an empty array is still
            // converted and stored as the text [].
            stmt.bindString(6, menuItemsConverter.convertToDatabaseValue(menuItems));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoEntity entity) {
        // Same binding as the DatabaseStatement overload; the two must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getTenantId());
 
        String tenantName = entity.getTenantName();
        if (tenantName != null) {
            stmt.bindString(4, tenantName);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(5, json);
        }
 
        MenuItemEntity[] menuItems = entity.getMenuItems();
        if (menuItems != null) {
            stmt.bindString(6, menuItemsConverter.convertToDatabaseValue(menuItems));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfoEntity readEntity(Cursor cursor, int offset) {
        // Only a non-NULL MENU_ITEMS value is parsed, so the converter is never given null from
        // here; with offset 0, tenantId is read from column 2.
        UserInfoEntity entity = new UserInfoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getInt(offset + 2), // tenantId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tenantName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // json
            cursor.isNull(offset + 5) ? null : menuItemsConverter.convertToEntityProperty(cursor.getString(offset + 5)) // menuItems
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfoEntity entity, int offset) {
        // Every field is set, so a NULL column clears any value the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTenantId(cursor.getInt(offset + 2));
        entity.setTenantName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMenuItems(cursor.isNull(offset + 5) ? null : menuItemsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserInfoEntity entity, long rowId) {
        // Copies the assigned row id into the entity, which UserInfoEntity.insert depends on for
        // the id to be set afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfoEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoEntity entity) {
        // An entity without an id has not been saved.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
