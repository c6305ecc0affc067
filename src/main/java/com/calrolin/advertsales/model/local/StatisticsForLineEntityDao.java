/*
 * Maps StatisticsForLineEntity, which holds only an id, to the one-column
 * STATISTICS_FOR_LINE_ENTITY table, for greenDAO's AbstractDao. Writes go through bindValues and
 * reads through readEntity or readKey. After an insert, updateKeyAfterInsert copies the assigned
 * row id into the object, so a later update finds its row.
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
 * DAO for table "STATISTICS_FOR_LINE_ENTITY".
*/
public class StatisticsForLineEntityDao extends AbstractDao<StatisticsForLineEntity, Long> {

    public static final String TABLENAME = "STATISTICS_FOR_LINE_ENTITY";

    /**
     * Properties of entity StatisticsForLineEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor offset and bind index 1 minus one; the true flag makes it
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public StatisticsForLineEntityDao(DaoConfig config) {
        super(config);
    }
    
    public StatisticsForLineEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With INTEGER PRIMARY KEY the _id column is the SQLite row id itself, filled in
        // automatically when inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTICS_FOR_LINE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTICS_FOR_LINE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StatisticsForLineEntity entity) {
        // Without this reset a statement used before would still hold an earlier id whenever the
        // current id is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StatisticsForLineEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StatisticsForLineEntity readEntity(Cursor cursor, int offset) {
        // Reads column offset + 0; when a query returns other columns first, offset skips past
        // them. NULL maps to a null id.
        StatisticsForLineEntity entity = new StatisticsForLineEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StatisticsForLineEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StatisticsForLineEntity entity, long rowId) {
        // The row id becomes the entity's id, so getKey and hasKey see it from now on.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StatisticsForLineEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StatisticsForLineEntity entity) {
        // Unlike getKey, a null entity here throws a NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
