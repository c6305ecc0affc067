/*
 * Maps CompressTaskEntity objects to rows of the COMPRESS_TASK_ENTITY SQLite table for greenDAO.
 * createTable fixes an order of eight columns. The Properties ordinals, the 1-based parameter
 * indexes in both bindValues overloads and the offset+n reads in both readEntity overloads all
 * follow that order, so moving a column in one place and not the others shifts every later value.
 * On write, the instanceIds list is turned into text by instanceIdsConverter, and on read the same
 * converter turns that text back into a list. Row ids come from SQLite when the entity has none
 * and are copied back by updateKeyAfterInsert.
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
 * DAO for table "COMPRESS_TASK_ENTITY".
*/
public class CompressTaskEntityDao extends AbstractDao<CompressTaskEntity, Long> {

    public static final String TABLENAME = "COMPRESS_TASK_ENTITY";

    /**
     * Properties of entity CompressTaskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key property (the true flag) and maps to _id, the column readKey reads;
         * the ordinals are the column positions in createTable, so the property with ordinal n
         * binds at parameter n+1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long cannot be null, so its column is NOT NULL and both bindValues overloads
         * bind it without a null check.
         */
        public final static Property FileResEntityId = new Property(1, long.class, "fileResEntityId", false, "FILE_RES_ENTITY_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Formula = new Property(3, String.class, "formula", false, "FORMULA");
        public final static Property Placeholder = new Property(4, String.class, "placeholder", false, "PLACEHOLDER");
        /**
         * The column is TEXT holding the converter's form of a List<Integer>, not a number.
         */
        public final static Property InstanceIds = new Property(5, String.class, "instanceIds", false, "INSTANCE_IDS");
        public final static Property ShotAt = new Property(6, String.class, "shotAt", false, "SHOT_AT");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
    }

    /**
     * One converter instance serves both bindValues overloads and both readEntity overloads, so
     * writes and reads use the same text form.
     */
    private final IntegerListConverter instanceIdsConverter = new IntegerListConverter();

    public CompressTaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CompressTaskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes it the SQLite rowid, so inserting with no id lets SQLite
        // pick one; without IF NOT EXISTS, running this against an existing table is an SQL error.
        db.execSQL("CREATE TABLE " + constraint + "\"COMPRESS_TASK_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_RES_ENTITY_ID\" INTEGER NOT NULL ," + // 1: fileResEntityId
                "\"PATH\" TEXT," + // 2: path
                "\"FORMULA\" TEXT," + // 3: formula
                "\"PLACEHOLDER\" TEXT," + // 4: placeholder
                "\"INSTANCE_IDS\" TEXT," + // 5: instanceIds
                "\"SHOT_AT\" TEXT," + // 6: shotAt
                "\"LOCATION\" TEXT);"); // 7: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMPRESS_TASK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CompressTaskEntity entity) {
        // greenDAO reuses compiled statements, so clearing first matters: without it a null field
        // skipped below would keep the previous entity's value instead of storing NULL.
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
            // Only a non-null list goes through the converter; a null list leaves parameter 6
            // unbound, which stores NULL.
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
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CompressTaskEntity entity) {
        // Same bindings as the DatabaseStatement overload but for a raw SQLiteStatement; a column
        // change has to be made in both.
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is non-zero when the
        // row comes back joined with other tables' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CompressTaskEntity readEntity(Cursor cursor, int offset) {
        // Cursor.getLong returns 0 for NULL, so nullable columns are checked with isNull first to
        // keep null apart from 0; fileResEntityId is NOT NULL and is read directly. Example: with
        // offset 3, path is read from column 5 and instanceIds from column 8.
        CompressTaskEntity entity = new CompressTaskEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // fileResEntityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // formula
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // placeholder
            cursor.isNull(offset + 5) ? null : instanceIdsConverter.convertToEntityProperty(cursor.getString(offset + 5)), // instanceIds
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shotAt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // location
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CompressTaskEntity entity, int offset) {
        // Refills an object the caller already holds, so its setters must cover the same columns,
        // in the same order, as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileResEntityId(cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFormula(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlaceholder(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInstanceIds(cursor.isNull(offset + 5) ? null : instanceIdsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setShotAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CompressTaskEntity entity, long rowId) {
        // For a row inserted without an id, SQLite's new rowid is copied into the entity so later
        // updates and deletes by key find the row; it is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CompressTaskEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CompressTaskEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true tells greenDAO that entity objects can be changed in place, as the setter-based
        // readEntity overload does.
        return true;
    }
    
}
