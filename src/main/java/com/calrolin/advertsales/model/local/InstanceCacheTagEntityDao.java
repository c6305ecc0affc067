/*
 * Maps InstanceCacheTagEntity objects to rows of the INSTANCE_CACHE_TAG_ENTITY table through
 * greenDAO's AbstractDao, keyed by a Long row id. The Properties indexes, the CREATE TABLE column
 * order, the bind positions (index plus one) and the cursor offsets all follow one column order:
 * id, userId, tenantId, tmId, updateTime. greenDAO calls bindValues when writing and readKey or
 * readEntity when reading. After an insert it calls updateKeyAfterInsert to copy the new row id
 * into the entity.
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
 * DAO for table "INSTANCE_CACHE_TAG_ENTITY".
*/
public class InstanceCacheTagEntityDao extends AbstractDao<InstanceCacheTagEntity, Long> {

    public static final String TABLENAME = "INSTANCE_CACHE_TAG_ENTITY";

    /**
     * Properties of entity InstanceCacheTagEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, and it must match the offsets used in
         * readEntity and readKey. Only Id is marked as the primary key, and it maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property TenantId = new Property(2, int.class, "tenantId", false, "TENANT_ID");
        public final static Property TmId = new Property(3, int.class, "tmId", false, "TM_ID");
        public final static Property UpdateTime = new Property(4, Long.class, "updateTime", false, "UPDATE_TIME");
    }


    public InstanceCacheTagEntityDao(DaoConfig config) {
        super(config);
    }
    
    public InstanceCacheTagEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it again on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INSTANCE_CACHE_TAG_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 2: tenantId
                "\"TM_ID\" INTEGER NOT NULL ," + // 3: tmId
                "\"UPDATE_TIME\" INTEGER);"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTANCE_CACHE_TAG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstanceCacheTagEntity entity) {
        // Null fields are skipped rather than bound, so clearing first makes them SQL NULL instead
        // of keeping a value left over from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // tenantId and tmId are primitives and are always bound, which matches their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getTenantId());
        stmt.bindLong(4, entity.getTmId());
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(5, updateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstanceCacheTagEntity entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android SQLiteStatement
        // path. Changes to one must be mirrored in the other.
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
        stmt.bindLong(4, entity.getTmId());
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(5, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InstanceCacheTagEntity readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull because getLong and getString cannot give null.
        // The two int columns are read directly.
        InstanceCacheTagEntity entity = new InstanceCacheTagEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getInt(offset + 2), // tenantId
            cursor.getInt(offset + 3), // tmId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstanceCacheTagEntity entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTenantId(cursor.getInt(offset + 2));
        entity.setTmId(cursor.getInt(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InstanceCacheTagEntity entity, long rowId) {
        // Writes the generated row id back so that hasKey and getKey see it after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InstanceCacheTagEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstanceCacheTagEntity entity) {
        // Unlike getKey, this does not check for a null entity, so the entity must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
