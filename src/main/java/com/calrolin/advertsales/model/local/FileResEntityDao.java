/*
 * Maps FileResEntity objects to the seven-column FILE_RES_ENTITY table for greenDAO. Column order
 * is shared by createTable, the Properties ordinals, the 1-based parameters of both bindValues
 * overloads and the offset+n reads of both readEntity overloads, so all of them change together.
 * The relations list of maps goes through relationsConverter into one TEXT column and back. Entity
 * ids come from SQLite when unset and are copied back by updateKeyAfterInsert.
 */
package com.calrolin.advertsales.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FILE_RES_ENTITY".
 * bytes and bytesForCompress are not columns: their content lives in the files named after
 * resId and resIdForCompress, so readEntity leaves them null.
*/
public class FileResEntityDao extends AbstractDao<FileResEntity, Long> {

    public static final String TABLENAME = "FILE_RES_ENTITY";

    /**
     * Properties of entity FileResEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResId = new Property(1, String.class, "resId", false, "RES_ID");
        public final static Property ResIdForCompress = new Property(2, String.class, "resIdForCompress", false, "RES_ID_FOR_COMPRESS");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Formula = new Property(4, String.class, "formula", false, "FORMULA");
        public final static Property Placeholder = new Property(5, String.class, "placeholder", false, "PLACEHOLDER");
        /**
         * Ordinal 6 although relations is the ninth constructor argument: ordinals count columns
         * only.
         */
        public final static Property Relations = new Property(6, String.class, "relations", false, "RELATIONS");
    }

    /**
     * One converter instance serves every read and write, so the stored text form stays
     * consistent.
     */
    private final FileResEntity.RelationsConverter relationsConverter = new FileResEntity.RelationsConverter();

    public FileResEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FileResEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is the rowid; every other column is nullable TEXT, so no field
        // has to be set before insert.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_RES_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RES_ID\" TEXT," + // 1: resId
                "\"RES_ID_FOR_COMPRESS\" TEXT," + // 2: resIdForCompress
                "\"PATH\" TEXT," + // 3: path
                "\"FORMULA\" TEXT," + // 4: formula
                "\"PLACEHOLDER\" TEXT," + // 5: placeholder
                "\"RELATIONS\" TEXT);"); // 6: relations
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_RES_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileResEntity entity) {
        // Reused statements keep old bindings; clearing makes every null field skipped below store
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(2, resId);
        }
 
        String resIdForCompress = entity.getResIdForCompress();
        if (resIdForCompress != null) {
            stmt.bindString(3, resIdForCompress);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String formula = entity.getFormula();
        if (formula != null) {
            stmt.bindString(5, formula);
        }
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(6, placeholder);
        }
 
        List<Map<String, Object>> relations = entity.getRelations();
        if (relations != null) {
            // Only a non-null relations list is converted; parameter 7 matches ordinal 6.
            stmt.bindString(7, relationsConverter.convertToDatabaseValue(relations));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileResEntity entity) {
        // Same bindings for a raw SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(2, resId);
        }
 
        String resIdForCompress = entity.getResIdForCompress();
        if (resIdForCompress != null) {
            stmt.bindString(3, resIdForCompress);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String formula = entity.getFormula();
        if (formula != null) {
            stmt.bindString(5, formula);
        }
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(6, placeholder);
        }
 
        List<Map<String, Object>> relations = entity.getRelations();
        if (relations != null) {
            stmt.bindString(7, relationsConverter.convertToDatabaseValue(relations));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset+0, keeping a NULL key as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FileResEntity readEntity(Cursor cursor, int offset) {
        // Constructor argument positions and cursor columns part ways after placeholder. Example:
        // at offset 0, placeholder is column 5 and sixth argument, while relations is column 6 but
        // ninth argument.
        FileResEntity entity = new FileResEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // resId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // resIdForCompress
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // formula
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // placeholder
            null, // bytes
            null, // bytesForCompress
            cursor.isNull(offset + 6) ? null : relationsConverter.convertToEntityProperty(cursor.getString(offset + 6)) // relations
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FileResEntity entity, int offset) {
        // Refreshing an existing object sets only the column fields, so bytes and bytesForCompress
        // keep whatever the object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResIdForCompress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFormula(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlaceholder(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The converter runs only for non-NULL text; a NULL column yields a null list, not an
        // empty one.
        entity.setRelations(cursor.isNull(offset + 6) ? null : relationsConverter.convertToEntityProperty(cursor.getString(offset + 6)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FileResEntity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so later updates and deletes by key
        // reach the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FileResEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileResEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true because the entity has setters, which the in-place readEntity overload relies on.
        return true;
    }
    
}
