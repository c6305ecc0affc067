/*
 * Maps InspectionTaskStatisticsForLineEntity to a table with one column, the _id primary key.
 * createTable and dropTable create and remove that table. The greenDAO base class then moves
 * entities in and out: bindValues fills insert and update statements, readKey and readEntity read
 * cursor rows, and updateKeyAfterInsert writes the id SQLite assigned back onto the inserted
 * object.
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
 * DAO for table "INSPECTION_TASK_STATISTICS_FOR_LINE_ENTITY".
*/
public class InspectionTaskStatisticsForLineEntityDao extends AbstractDao<InspectionTaskStatisticsForLineEntity, Long> {

    public static final String TABLENAME = "INSPECTION_TASK_STATISTICS_FOR_LINE_ENTITY";

    /**
     * Properties of entity InspectionTaskStatisticsForLineEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the column index after offset in the readers; the statement bind index is
         * that plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public InspectionTaskStatisticsForLineEntityDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionTaskStatisticsForLineEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY it is SQLite's rowid, so inserting with a NULL id
        // makes SQLite generate one.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_TASK_STATISTICS_FOR_LINE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_TASK_STATISTICS_FOR_LINE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionTaskStatisticsForLineEntity entity) {
        // The statement may be reused across entities, so bindings are cleared; without this, a
        // null id would leave the previous entity's id bound instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionTaskStatisticsForLineEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull before getLong so a NULL key is reported as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InspectionTaskStatisticsForLineEntity readEntity(Cursor cursor, int offset) {
        InspectionTaskStatisticsForLineEntity entity = new InspectionTaskStatisticsForLineEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InspectionTaskStatisticsForLineEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InspectionTaskStatisticsForLineEntity entity, long rowId) {
        // The rowid returned by the insert is the _id, so setting it here lets later updates and
        // deletes find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InspectionTaskStatisticsForLineEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InspectionTaskStatisticsForLineEntity entity) {
        // True only when the entity already carries an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the three-argument readEntity can fill an existing instance through its
        // setter instead of only creating new objects.
        return true;
    }
    
}
