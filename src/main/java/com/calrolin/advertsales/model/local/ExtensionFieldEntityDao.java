/*
 * Maps ExtensionFieldEntity objects to the four-column EXTENSION_FIELD_ENTITY table for greenDAO.
 * bindValues writes an entity's fields as statement parameters 1 to 4, and readEntity reads them
 * back from cursor columns offset to offset+3, in the order fixed by createTable and the
 * Properties ordinals. The _id column receives the id already set on the entity, so SQLite only
 * picks one when that id is null.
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
 * DAO for table "EXTENSION_FIELD_ENTITY".
 * The key is the field id given by the server.
*/
public class ExtensionFieldEntityDao extends AbstractDao<ExtensionFieldEntity, Long> {

    public static final String TABLENAME = "EXTENSION_FIELD_ENTITY";

    /**
     * Properties of entity ExtensionFieldEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key property mapped to _id; ExtensionFieldEntity.query filters on it with an
         * int field id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
    }

    public ExtensionFieldEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ExtensionFieldEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is the rowid, so a bound id is stored as given and a second
        // insert with the same id fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"EXTENSION_FIELD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" TEXT," + // 2: type
                "\"CONTENT\" TEXT);"); // 3: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTENSION_FIELD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExtensionFieldEntity entity) {
        // Clears values left from the previous use of a reused statement, so the null fields
        // skipped below are stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The server's id is bound here; if it is null the parameter stays unbound and SQLite
            // assigns the next rowid.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExtensionFieldEntity entity) {
        // Same bindings for a raw SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; a NULL there gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ExtensionFieldEntity readEntity(Cursor cursor, int offset) {
        // Each column is nullable, so each read checks isNull first; getLong alone would turn a
        // NULL id into 0. Example: at offset 2, name comes from column 3 and content from column
        // 5.
        ExtensionFieldEntity entity = new ExtensionFieldEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ExtensionFieldEntity entity, int offset) {
        // Refills an object the caller already holds, covering the same four columns as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ExtensionFieldEntity entity, long rowId) {
        // When an id was bound the rowid equals it, so an entity inserted with id 42 gets 42
        // again; only entities inserted with a null id receive a new value here.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ExtensionFieldEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExtensionFieldEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true because the entity has setters, which the in-place readEntity overload relies on.
        return true;
    }
    
}
