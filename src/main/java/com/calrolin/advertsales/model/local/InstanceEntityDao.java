/*
 * Maps InstanceEntity to the thirteen-column INSTANCE_ENTITY table and back. Each Properties entry
 * fixes one column's ordinal, and that ordinal is used in three ways: as the column's position in
 * createTable, as the bind index minus one in both bindValues overloads, and as the cursor column
 * after offset in readEntity. All of these places must change together when a field is added or
 * moved. Primitive fields map to NOT NULL columns and are written and read directly. The id, the
 * summary and json strings, and the two Date fields are nullable: they are skipped on write when
 * null and checked with isNull on read.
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
 * DAO for table "INSTANCE_ENTITY".
 * The transient distance is not a column; readEntity leaves it null.
*/
public class InstanceEntityDao extends AbstractDao<InstanceEntity, Long> {

    public static final String TABLENAME = "INSTANCE_ENTITY";

    /**
     * Properties of entity InstanceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the other twelve properties run 1 through 12 in
         * the same order as the CREATE TABLE columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CmId = new Property(1, int.class, "cmId", false, "CM_ID");
        public final static Property CiId = new Property(2, int.class, "ciId", false, "CI_ID");
        public final static Property Lng = new Property(3, double.class, "lng", false, "LNG");
        public final static Property Lat = new Property(4, double.class, "lat", false, "LAT");
        public final static Property TmId = new Property(5, int.class, "tmId", false, "TM_ID");
        public final static Property TenantId = new Property(6, int.class, "tenantId", false, "TENANT_ID");
        public final static Property Summary = new Property(7, String.class, "summary", false, "SUMMARY");
        public final static Property CreatedAt = new Property(8, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property DeletedAt = new Property(10, int.class, "deletedAt", false, "DELETED_AT");
        public final static Property CreatorId = new Property(11, int.class, "creatorId", false, "CREATOR_ID");
        public final static Property Json = new Property(12, String.class, "json", false, "JSON");
    }

    public InstanceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public InstanceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields carry NOT NULL, which the readers rely on when they call
        // getInt or getDouble without an isNull check. _id INTEGER PRIMARY KEY is SQLite's rowid
        // alias, so a NULL id on insert gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTANCE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CM_ID\" INTEGER NOT NULL ," + // 1: cmId
                "\"CI_ID\" INTEGER NOT NULL ," + // 2: ciId
                "\"LNG\" REAL NOT NULL ," + // 3: lng
                "\"LAT\" REAL NOT NULL ," + // 4: lat
                "\"TM_ID\" INTEGER NOT NULL ," + // 5: tmId
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 6: tenantId
                "\"SUMMARY\" TEXT," + // 7: summary
                "\"CREATED_AT\" INTEGER," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER," + // 9: updatedAt
                "\"DELETED_AT\" INTEGER NOT NULL ," + // 10: deletedAt
                "\"CREATOR_ID\" INTEGER NOT NULL ," + // 11: creatorId
                "\"JSON\" TEXT);"); // 12: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTANCE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstanceEntity entity) {
        // The statement can be reused, so bindings are cleared first; otherwise a nullable column
        // skipped below would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are one-based, one more than the property ordinal: cmId has ordinal 1 and
        // binds at 2, and json has ordinal 12 and binds at 13.
        stmt.bindLong(2, entity.getCmId());
        stmt.bindLong(3, entity.getCiId());
        stmt.bindDouble(4, entity.getLng());
        stmt.bindDouble(5, entity.getLat());
        stmt.bindLong(6, entity.getTmId());
        stmt.bindLong(7, entity.getTenantId());
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(8, summary);
        }
 
        // Dates are stored as epoch milliseconds from getTime(); a Date whose getTime() is 1500 is
        // written as the integer 1500, and readEntity rebuilds it with new Date(1500).
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        stmt.bindLong(11, entity.getDeletedAt());
        stmt.bindLong(12, entity.getCreatorId());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(13, json);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement; the two
     * must list the same columns at the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InstanceEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCmId());
        stmt.bindLong(3, entity.getCiId());
        stmt.bindDouble(4, entity.getLng());
        stmt.bindDouble(5, entity.getLat());
        stmt.bindLong(6, entity.getTmId());
        stmt.bindLong(7, entity.getTenantId());
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(8, summary);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
        stmt.bindLong(11, entity.getDeletedAt());
        stmt.bindLong(12, entity.getCreatorId());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(13, json);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which sits at offset when the entity's columns do not start
        // the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InstanceEntity readEntity(Cursor cursor, int offset) {
        // The arguments are positional, so their order must match the InstanceEntity constructor's
        // parameter order as well as the column order; the trailing comments name the field each
        // cursor column feeds.
        InstanceEntity entity = new InstanceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cmId
            cursor.getInt(offset + 2), // ciId
            cursor.getDouble(offset + 3), // lng
            cursor.getDouble(offset + 4), // lat
            cursor.getInt(offset + 5), // tmId
            cursor.getInt(offset + 6), // tenantId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // summary
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createdAt
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updatedAt
            cursor.getInt(offset + 10), // deletedAt
            cursor.getInt(offset + 11), // creatorId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // json
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstanceEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // getInt and getDouble are called without isNull because these columns are NOT NULL in
        // createTable.
        entity.setCmId(cursor.getInt(offset + 1));
        entity.setCiId(cursor.getInt(offset + 2));
        entity.setLng(cursor.getDouble(offset + 3));
        entity.setLat(cursor.getDouble(offset + 4));
        entity.setTmId(cursor.getInt(offset + 5));
        entity.setTenantId(cursor.getInt(offset + 6));
        entity.setSummary(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A NULL timestamp stays a null Date instead of a Date built from whatever getLong
        // returns.
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setDeletedAt(cursor.getInt(offset + 10));
        entity.setCreatorId(cursor.getInt(offset + 11));
        entity.setJson(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InstanceEntity entity, long rowId) {
        // The rowId from SQLite equals _id because _id is the rowid alias, so after an insert the
        // entity holds the key that later updates and deletes use.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InstanceEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstanceEntity entity) {
        // True once an id is set, whether by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the three-argument readEntity can fill an existing instance through its
        // setters instead of only building new objects.
        return true;
    }
    
}
