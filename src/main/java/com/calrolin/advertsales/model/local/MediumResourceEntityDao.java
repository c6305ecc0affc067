/*
 * Maps MediumResourceEntity objects to rows of MEDIUM_RESOURCE_ENTITY and back, for greenDAO's
 * AbstractDao. The Properties ordinals, the CREATE TABLE column order, the 1-based bind indexes
 * and the cursor offsets all follow one order: id, resId, bytes. The base class calls bindValues
 * to fill its insert and update statements. It calls readEntity and readKey to turn cursor rows
 * into objects, and updateKeyAfterInsert to hand the new row id back to the object.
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
 * DAO for table "MEDIUM_RESOURCE_ENTITY".
*/
public class MediumResourceEntityDao extends AbstractDao<MediumResourceEntity, Long> {

    public static final String TABLENAME = "MEDIUM_RESOURCE_ENTITY";

    /**
     * Properties of entity MediumResourceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor offset 0 and bind index 1; the true flag marks it as the
         * primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResId = new Property(1, String.class, "resId", false, "RES_ID");
        public final static Property Bytes = new Property(2, byte[].class, "bytes", false, "BYTES");
    }

    public MediumResourceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public MediumResourceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns the row id when an insert leaves it NULL.
        // RES_ID has no UNIQUE constraint, so several rows can share one resource id.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIUM_RESOURCE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RES_ID\" TEXT," + // 1: resId
                "\"BYTES\" BLOB);"); // 2: bytes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIUM_RESOURCE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediumResourceEntity entity) {
        // Clearing comes first because null fields are skipped, not bound; without it a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite pick the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(2, resId);
        }
 
        byte[] bytes = entity.getBytes();
        if (bytes != null) {
            stmt.bindBlob(3, bytes);
        }
    }

    /**
     * Binds the same values for the plain Android statement type; both overloads must use the same
     * indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediumResourceEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(2, resId);
        }
 
        byte[] bytes = entity.getBytes();
        if (bytes != null) {
            stmt.bindBlob(3, bytes);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MediumResourceEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 the blob is
        // read from column 5. Each column is checked for NULL first, so NULL comes back as null
        // rather than 0 or an empty value.
        MediumResourceEntity entity = new MediumResourceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // resId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // bytes
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MediumResourceEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBytes(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MediumResourceEntity entity, long rowId) {
        // Writes the row id SQLite assigned into the entity, so an object inserted with a null id
        // carries its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MediumResourceEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediumResourceEntity entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
