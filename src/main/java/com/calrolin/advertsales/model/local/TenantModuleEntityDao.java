/*
 * Maps TenantModuleEntity to the 13 columns of TENANT_MODULE_ENTITY for greenDAO's AbstractDao.
 * The Properties ordinals, the table columns, the bind indexes minus one and the cursor offsets
 * all follow the same order. Unlike the DAOs whose key SQLite assigns, the key here is the
 * entity's own int id: it is always bound, read back with getInt, widened to Long for the base
 * class, and not rewritten after insert. The two Date fields are kept as millisecond counts in
 * INTEGER columns.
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
 * DAO for table "TENANT_MODULE_ENTITY".
 * The entity keeps its int id, the module id given by the server; it is the key, as a Long.
 * The transient contentBean is not a column.
*/
public class TenantModuleEntityDao extends AbstractDao<TenantModuleEntity, Long> {

    public static final String TABLENAME = "TENANT_MODULE_ENTITY";

    /**
     * Properties of entity TenantModuleEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * int.class rather than Long.class, so the key is never null; an unset id is 0 and is
         * stored as 0.
         */
        public final static Property Id = new Property(0, int.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ReferId = new Property(3, int.class, "referId", false, "REFER_ID");
        public final static Property DataType = new Property(4, String.class, "dataType", false, "DATA_TYPE");
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        public final static Property CreatorId = new Property(6, int.class, "creatorId", false, "CREATOR_ID");
        public final static Property TenantId = new Property(7, int.class, "tenantId", false, "TENANT_ID");
        /**
         * Declared as Date, but bound and read as a long count of milliseconds.
         */
        public final static Property CreatedAt = new Property(8, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Remark = new Property(10, String.class, "remark", false, "REMARK");
        public final static Property Content = new Property(11, String.class, "content", false, "CONTENT");
        public final static Property Template = new Property(12, String.class, "template", false, "TEMPLATE");
    }

    public TenantModuleEntityDao(DaoConfig config) {
        super(config);
    }
    
    public TenantModuleEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is NOT NULL and without AUTOINCREMENT; as an INTEGER PRIMARY KEY it is the row id.
        // The four int fields have NOT NULL columns, while the text and date columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TENANT_MODULE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"NAME\" TEXT," + // 2: name
                "\"REFER_ID\" INTEGER NOT NULL ," + // 3: referId
                "\"DATA_TYPE\" TEXT," + // 4: dataType
                "\"STATE\" INTEGER NOT NULL ," + // 5: state
                "\"CREATOR_ID\" INTEGER NOT NULL ," + // 6: creatorId
                "\"TENANT_ID\" INTEGER NOT NULL ," + // 7: tenantId
                "\"CREATED_AT\" INTEGER," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER," + // 9: updatedAt
                "\"REMARK\" TEXT," + // 10: remark
                "\"CONTENT\" TEXT," + // 11: content
                "\"TEMPLATE\" TEXT);"); // 12: template
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TENANT_MODULE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TenantModuleEntity entity) {
        // Clearing matters for the nullable columns: a skipped null would otherwise keep the value
        // of the previous entity bound on this statement.
        stmt.clearBindings();
        // Always bound from the entity, so a second insert of the same id fails on the primary
        // key, while insertOrReplace replaces the existing row.
        stmt.bindLong(1, entity.getId());
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // referId, state, creatorId and tenantId are primitives, so they are always bound and are
        // 0 when never set.
        stmt.bindLong(4, entity.getReferId());
 
        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(5, dataType);
        }
        stmt.bindLong(6, entity.getState());
        stmt.bindLong(7, entity.getCreatorId());
        stmt.bindLong(8, entity.getTenantId());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds since the epoch: a Date whose getTime() is 1500 is stored as
            // 1500 and read back as new Date(1500).
            stmt.bindLong(9, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(12, content);
        }
 
        String template = entity.getTemplate();
        if (template != null) {
            stmt.bindString(13, template);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TenantModuleEntity entity) {
        stmt.clearBindings();
        // Same order and indexes as the DatabaseStatement overload; a change to one must be made
        // to both.
        stmt.bindLong(1, entity.getId());
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getReferId());
 
        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(5, dataType);
        }
        stmt.bindLong(6, entity.getState());
        stmt.bindLong(7, entity.getCreatorId());
        stmt.bindLong(8, entity.getTenantId());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(9, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(10, updatedAt.getTime());
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(12, content);
        }
 
        String template = entity.getTemplate();
        if (template != null) {
            stmt.bindString(13, template);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, since _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public TenantModuleEntity readEntity(Cursor cursor, int offset) {
        // The int columns are read with getInt and no null check, as their columns are NOT NULL;
        // the text and date columns are checked for NULL first. With offset 2, for example, the id
        // comes from column 2 and template from column 14.
        TenantModuleEntity entity = new TenantModuleEntity( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // referId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dataType
            cursor.getInt(offset + 5), // state
            cursor.getInt(offset + 6), // creatorId
            cursor.getInt(offset + 7), // tenantId
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createdAt
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updatedAt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // remark
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // content
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // template
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TenantModuleEntity entity, int offset) {
        // Overwrites every field of an existing object in place, including its id.
        entity.setId(cursor.getInt(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReferId(cursor.getInt(offset + 3));
        entity.setDataType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.getInt(offset + 5));
        entity.setCreatorId(cursor.getInt(offset + 6));
        entity.setTenantId(cursor.getInt(offset + 7));
        entity.setCreatedAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContent(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTemplate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TenantModuleEntity entity, long rowId) {
        // The id is already in the entity, and since _id is the row id the returned value equals
        // entity.getId(); nothing is written back.
        return rowId;
    }
    
    @Override
    public Long getKey(TenantModuleEntity entity) {
        if(entity != null) {
            // Widens the int id to the Long key type: id 42 becomes key 42L. The value cannot be
            // null while the entity is non-null.
            return (long) entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TenantModuleEntity entity) {
        // Any base-class path that asks whether an entity has a key, such as save, ends in this
        // exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
