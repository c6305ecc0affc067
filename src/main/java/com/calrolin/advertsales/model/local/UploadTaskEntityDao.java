/*
 * Maps UploadTaskEntity objects to rows of the UPLOAD_TASK_ENTITY table for greenDAO. createTable
 * fixes the order of the ten columns, and Properties names the same columns by matching ordinals
 * for QueryBuilder conditions. bindValues writes an entity into an insert or update statement, and
 * readKey and both readEntity methods rebuild entities from cursor rows. The instanceIds list is
 * the only field stored through a converter: it becomes text on the way in and a list again on the
 * way out. After an insert, updateKeyAfterInsert copies the new row id into the entity, which is
 * how UploadTaskEntity.insert returns a task with its id set.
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
 * DAO for table "UPLOAD_TASK_ENTITY".
*/
public class UploadTaskEntityDao extends AbstractDao<UploadTaskEntity, Long> {

    /**
     * Same name as the one quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "UPLOAD_TASK_ENTITY";

    /**
     * Properties of entity UploadTaskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 follow the column order of createTable and the cursor offsets in
         * readEntity, and Id, on the "_id" column, is the only primary key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileResEntityId = new Property(1, long.class, "fileResEntityId", false, "FILE_RES_ENTITY_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Formula = new Property(3, String.class, "formula", false, "FORMULA");
        public final static Property Placeholder = new Property(4, String.class, "placeholder", false, "PLACEHOLDER");
        public final static Property InstanceIds = new Property(5, String.class, "instanceIds", false, "INSTANCE_IDS");
        public final static Property ShotAt = new Property(6, String.class, "shotAt", false, "SHOT_AT");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
        /**
         * UploadTaskEntity queries filter on this column with eq and in against its STATUS_
         * constants.
         */
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property ErrorMsg = new Property(9, String.class, "errorMsg", false, "ERROR_MSG");
    }

    private final IntegerListConverter instanceIdsConverter = new IntegerListConverter();

    public UploadTaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UploadTaskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this when the table already exists does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id INTEGER PRIMARY KEY column aliases the SQLite rowid, so an insert with a null id
        // lets SQLite pick the key; only the two primitive fields, fileResEntityId and status, are
        // NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD_TASK_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_RES_ENTITY_ID\" INTEGER NOT NULL ," + // 1: fileResEntityId
                "\"PATH\" TEXT," + // 2: path
                "\"FORMULA\" TEXT," + // 3: formula
                "\"PLACEHOLDER\" TEXT," + // 4: placeholder
                "\"INSTANCE_IDS\" TEXT," + // 5: instanceIds
                "\"SHOT_AT\" TEXT," + // 6: shotAt
                "\"LOCATION\" TEXT," + // 7: location
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"ERROR_MSG\" TEXT);"); // 9: errorMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD_TASK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadTaskEntity entity) {
        // A statement may be reused, and a null field below skips its bind, so without this
        // clearing that column would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the Properties ordinal: id is ordinal 0 and
            // index 1, and status is ordinal 8 and index 9.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFileResEntityId());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String formula = entity.getFormula();
        if (formula != null) {
            stmt.bindString(4, formula);
        }
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(5, placeholder);
        }
 
        List<Integer> instanceIds = entity.getInstanceIds();
        if (instanceIds != null) {
            // A null list leaves index 6 unbound, so the column is NULL and readEntity gives back
            // null without calling the converter.
            stmt.bindString(6, instanceIdsConverter.convertToDatabaseValue(instanceIds));
        }
 
        String shotAt = entity.getShotAt();
        if (shotAt != null) {
            stmt.bindString(7, shotAt);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
        // status is a primitive int, so it is always bound and the NOT NULL column is always
        // filled.
        stmt.bindLong(9, entity.getStatus());
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(10, errorMsg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadTaskEntity entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android statement; a column
        // added to one must be added to the other at the same index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFileResEntityId());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String formula = entity.getFormula();
        if (formula != null) {
            stmt.bindString(4, formula);
        }
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(5, placeholder);
        }
 
        List<Integer> instanceIds = entity.getInstanceIds();
        if (instanceIds != null) {
            stmt.bindString(6, instanceIdsConverter.convertToDatabaseValue(instanceIds));
        }
 
        String shotAt = entity.getShotAt();
        if (shotAt != null) {
            stmt.bindString(7, shotAt);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
        stmt.bindLong(9, entity.getStatus());
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(10, errorMsg);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, at offset + 0; the offset lets these readers work when the
        // entity's columns do not start at cursor index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UploadTaskEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the all-args constructor order, which is the field order of
        // UploadTaskEntity; with offset 0 the status comes from cursor column 8, and with offset 3
        // from column 11.
        UploadTaskEntity entity = new UploadTaskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // fileResEntityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // formula
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // placeholder
            cursor.isNull(offset + 5) ? null : instanceIdsConverter.convertToEntityProperty(cursor.getString(offset + 5)), // instanceIds
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shotAt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // location
            cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // errorMsg
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UploadTaskEntity entity, int offset) {
        // Every field is set, so a row with a NULL column sets that field to null rather than
        // leaving the entity's old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileResEntityId(cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFormula(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlaceholder(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInstanceIds(cursor.isNull(offset + 5) ? null : instanceIdsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setShotAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setErrorMsg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UploadTaskEntity entity, long rowId) {
        // Stores the row id that SQLite assigned, so the caller's entity has its id right after
        // insert and can later be passed to update.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UploadTaskEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UploadTaskEntity entity) {
        // Unlike getKey, this calls getId directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO update rows in place, which UploadTaskEntity.update relies
        // on to change a task's status.
        return true;
    }
    
}
