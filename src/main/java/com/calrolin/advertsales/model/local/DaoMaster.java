/*
 * Registers every DAO of the local database, creates all their tables and hands out sessions that
 * share one set of DAO configurations. The constructor registers each DAO class into daoConfigMap,
 * and newSession passes that map with the database to a DaoSession, which builds the DAO instances
 * callers use. OpenHelper opens the named database file and, when the file is new, creates all
 * tables.
 */
package com.calrolin.advertsales.model.local;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows all DAOs, creates their tables and makes sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to OpenHelper; the helper compares it with the version stored
     * in the database file to decide whether onCreate or an upgrade runs.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO registered in the constructor has a matching createTable call here; a new
        // entity needs both lines, or its table is never created or its DAO is missing from
        // sessions.
        LocalTaskDataTagEntityDao.createTable(db, ifNotExists);
        InspectionTaskStatisticsForLineEntityDao.createTable(db, ifNotExists);
        StatisticsForLineEntityDao.createTable(db, ifNotExists);
        TaskSpotEntityDao.createTable(db, ifNotExists);
        AutoUploadImageEntityDao.createTable(db, ifNotExists);
        UserInfoEntityDao.createTable(db, ifNotExists);
        MediumResourceEntityDao.createTable(db, ifNotExists);
        StatisticsEntityDao.createTable(db, ifNotExists);
        DownloadTaskEntityDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        FileResEntityDao.createTable(db, ifNotExists);
        ExtensionFieldEntityDao.createTable(db, ifNotExists);
        InspectionTaskStatisticsEntityDao.createTable(db, ifNotExists);
        InspectionTaskSpotEntityDao.createTable(db, ifNotExists);
        InstanceEntityDao.createTable(db, ifNotExists);
        UploadTaskEntityDao.createTable(db, ifNotExists);
        InstanceCacheTagEntityDao.createTable(db, ifNotExists);
        CompressTaskEntityDao.createTable(db, ifNotExists);
        TenantModuleEntityDao.createTable(db, ifNotExists);
        StatisticsForUniformPoleEntityDao.createTable(db, ifNotExists);
        TabValueEntityDao.createTable(db, ifNotExists);
        InspectionTaskStatisticsForUniformPoleEntityDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // registerDaoClass builds a DaoConfig for the class and stores it in daoConfigMap, the map
        // newSession later hands to each DaoSession.
        registerDaoClass(LocalTaskDataTagEntityDao.class);
        registerDaoClass(InspectionTaskStatisticsForLineEntityDao.class);
        registerDaoClass(StatisticsForLineEntityDao.class);
        registerDaoClass(TaskSpotEntityDao.class);
        registerDaoClass(AutoUploadImageEntityDao.class);
        registerDaoClass(UserInfoEntityDao.class);
        registerDaoClass(MediumResourceEntityDao.class);
        registerDaoClass(StatisticsEntityDao.class);
        registerDaoClass(DownloadTaskEntityDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(FileResEntityDao.class);
        registerDaoClass(ExtensionFieldEntityDao.class);
        registerDaoClass(InspectionTaskStatisticsEntityDao.class);
        registerDaoClass(InspectionTaskSpotEntityDao.class);
        registerDaoClass(InstanceEntityDao.class);
        registerDaoClass(UploadTaskEntityDao.class);
        registerDaoClass(InstanceCacheTagEntityDao.class);
        registerDaoClass(CompressTaskEntityDao.class);
        registerDaoClass(TenantModuleEntityDao.class);
        registerDaoClass(StatisticsForUniformPoleEntityDao.class);
        registerDaoClass(TabValueEntityDao.class);
        registerDaoClass(InspectionTaskStatisticsForUniformPoleEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // The caller picks the cache behaviour; IdentityScopeType.None, for example, builds a new
        // object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new. There is one schema version, so there is
     * nothing to upgrade.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate only runs for a new database file, where no
            // table can exist yet.
            createAllTables(db, false);
        }
    }
}
