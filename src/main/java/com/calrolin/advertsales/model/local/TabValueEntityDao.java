/*
 * Maps TabValueEntity to TAB_VALUE_ENTITY for greenDAO's AbstractDao, in the column order id,
 * tmId, tabs. That order is shared by Properties, the table, the bind indexes and the cursor
 * offsets. The tabs list is not stored as such: tabsConverter turns it into JSON text when binding
 * and parses that text back when reading. Every write and read of the third column passes through
 * that converter.
 */
package com.calrolin.advertsales.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TAB_VALUE_ENTITY".
*/
public class TabValueEntityDao extends AbstractDao<TabValueEntity, Long> {

    public static final String TABLENAME = "TAB_VALUE_ENTITY";

    /**
     * Properties of entity TabValueEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TmId = new Property(1, int.class, "tmId", false, "TM_ID");
        /**
         * The property type is String because the column holds the converter's JSON text, not the
         * list; conditions on it compare against that text.
         */
        public final static Property Tabs = new Property(2, String.class, "tabs", false, "TABS");
    }

    /**
     * One converter per DAO, used by both bindValues overloads and both readEntity methods.
     */
    private final TabValueEntity.TabsConverter tabsConverter = new TabValueEntity.TabsConverter();

    public TabValueEntityDao(DaoConfig config) {
        super(config);
    }
    
    public TabValueEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TM_ID is NOT NULL but not UNIQUE, so the table itself allows several rows for one tmId.
        db.execSQL("CREATE TABLE " + constraint + "\"TAB_VALUE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TM_ID\" INTEGER NOT NULL ," + // 1: tmId
                "\"TABS\" TEXT);"); // 2: tabs
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAB_VALUE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TabValueEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // tmId is a primitive int and always bound; an unset module id is stored as 0.
        stmt.bindLong(2, entity.getTmId());
 
        List<TabValueEntity.Tab> tabs = entity.getTabs();
        if (tabs != null) {
            // A null list leaves TABS NULL and reads back as null, while an empty list is written
            // as an empty JSON array and reads back as an empty list.
            stmt.bindString(3, tabsConverter.convertToDatabaseValue(tabs));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TabValueEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTmId());
 
        List<TabValueEntity.Tab> tabs = entity.getTabs();
        if (tabs != null) {
            // Must match the DatabaseStatement overload index for index.
            stmt.bindString(3, tabsConverter.convertToDatabaseValue(tabs));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TabValueEntity readEntity(Cursor cursor, int offset) {
        // tmId needs no null check because its column is NOT NULL; the tabs text is parsed only
        // when present.
        TabValueEntity entity = new TabValueEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // tmId
            cursor.isNull(offset + 2) ? null : tabsConverter.convertToEntityProperty(cursor.getString(offset + 2)) // tabs
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TabValueEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTmId(cursor.getInt(offset + 1));
        entity.setTabs(cursor.isNull(offset + 2) ? null : tabsConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TabValueEntity entity, long rowId) {
        // Stores the row id SQLite assigned as the entity's id, which update later uses to find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TabValueEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TabValueEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
