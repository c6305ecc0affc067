/*
 * Maps DownloadTaskEntity objects to rows of the DOWNLOAD_TASK_ENTITY table for greenDAO. The
 * seven columns of createTable, the Properties ordinals, the 1-based parameter indexes of both
 * bindValues overloads and the offset+n reads of both readEntity overloads all use the same order,
 * so a column change has to be made in all of them at once. In this table fileResEntityId comes
 * after path at position 2, and status is a NOT NULL integer. New rows get their id from SQLite
 * and updateKeyAfterInsert copies it back.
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
 * DAO for table "DOWNLOAD_TASK_ENTITY".
*/
public class DownloadTaskEntityDao extends AbstractDao<DownloadTaskEntity, Long> {

    public static final String TABLENAME = "DOWNLOAD_TASK_ENTITY";

    /**
     * Properties of entity DownloadTaskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        /**
         * A primitive long, so its column is NOT NULL and it has no null check in bindValues or
         * readEntity.
         */
        public final static Property FileResEntityId = new Property(2, long.class, "fileResEntityId", false, "FILE_RES_ENTITY_ID");
        public final static Property Formula = new Property(3, String.class, "formula", false, "FORMULA");
        public final static Property Placeholder = new Property(4, String.class, "placeholder", false, "PLACEHOLDER");
        public final static Property ErrorMsg = new Property(5, String.class, "errorMsg", false, "ERROR_MSG");
        /**
         * An int property in a NOT NULL INTEGER column: bound with bindLong and read back with
         * getInt.
         */
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
    }

    public DownloadTaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadTaskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is the rowid, so an entity inserted with a null id gets a new id
        // from SQLite; IF NOT EXISTS is added only when ifNotExists is true, and without it
        // creating over an existing table is an SQL error.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"FILE_RES_ENTITY_ID\" INTEGER NOT NULL ," + // 2: fileResEntityId
                "\"FORMULA\" TEXT," + // 3: formula
                "\"PLACEHOLDER\" TEXT," + // 4: placeholder
                "\"ERROR_MSG\" TEXT," + // 5: errorMsg
                "\"STATUS\" INTEGER NOT NULL );"); // 6: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskEntity entity) {
        // Compiled statements are reused, so clearing drops the previous entity's values; any
        // field skipped below for being null is then stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        // Parameter 3 because fileResEntityId is ordinal 2 in this table; a different index would
        // write the id into the wrong column.
        stmt.bindLong(3, entity.getFileResEntityId());
 
        String formula = entity.getFormula();
        if (formula != null) {
            stmt.bindString(4, formula);
        }
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(5, placeholder);
        }
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(6, errorMsg);
        }
        // status is bound on every call because an int cannot be null.
        stmt.bindLong(7, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskEntity entity) {
        // Same parameters as the DatabaseStatement overload, for a raw SQLiteStatement; both must
        // change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getFileResEntityId());
 
        String formula = entity.getFormula();
        if (formula != null) {
            stmt.bindString(4, formula);
        }
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(5, placeholder);
        }
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(6, errorMsg);
        }
        stmt.bindLong(7, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, offset+0, and stays null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadTaskEntity readEntity(Cursor cursor, int offset) {
        // isNull guards keep NULL columns as null where getLong would give 0; path at offset+1 and
        // fileResEntityId at offset+2 follow this table's own order. Example: at offset 0,
        // errorMsg comes from column 5 and status from column 6 through getInt.
        DownloadTaskEntity entity = new DownloadTaskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2), // fileResEntityId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // formula
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // placeholder
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // errorMsg
            cursor.getInt(offset + 6) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadTaskEntity entity, int offset) {
        // Overwrites every column field of an object the caller already holds, in the same column
        // order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileResEntityId(cursor.getLong(offset + 2));
        entity.setFormula(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlaceholder(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setErrorMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadTaskEntity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so later updates and deletes by key
        // reach the new row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadTaskEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTaskEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true because the entity has setters, which the in-place readEntity overload relies on.
        return true;
    }
    
}
