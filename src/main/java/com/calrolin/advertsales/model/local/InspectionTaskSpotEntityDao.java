/*
 * Maps InspectionTaskSpotEntity to a table whose single column, _id, is the primary key.
 * createTable and dropTable manage the schema. The greenDAO base class calls bindValues to write
 * an entity into a prepared statement, and readKey or readEntity to turn a cursor row back into an
 * object. After an insert it calls updateKeyAfterInsert to copy the new row id into the entity.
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
 * DAO for table "INSPECTION_TASK_SPOT_ENTITY".
*/
public class InspectionTaskSpotEntityDao extends AbstractDao<InspectionTaskSpotEntity, Long> {

    public static final String TABLENAME = "INSPECTION_TASK_SPOT_ENTITY";

    /**
     * Properties of entity InspectionTaskSpotEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor column after offset, and one more than it is the bind index;
         * true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public InspectionTaskSpotEntityDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionTaskSpotEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so an insert that leaves it
        // NULL gets a generated id.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_TASK_SPOT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_TASK_SPOT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionTaskSpotEntity entity) {
        // The statement can be reused, so bindings are cleared first; otherwise, when this entity
        // has no id, an id bound for an earlier entity would stay and the new row would get it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionTaskSpotEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so a NULL key comes back as null, not as a number from getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InspectionTaskSpotEntity readEntity(Cursor cursor, int offset) {
        InspectionTaskSpotEntity entity = new InspectionTaskSpotEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InspectionTaskSpotEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InspectionTaskSpotEntity entity, long rowId) {
        // rowId equals _id because _id is the rowid alias, so the entity now holds the key that
        // later updates and deletes use.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InspectionTaskSpotEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InspectionTaskSpotEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
