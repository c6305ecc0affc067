/*
 * Builds one greenDAO session over a database by giving each of its twenty-two DAOs a private copy
 * of its shared configuration, then hands those DAOs out to callers. The constructor runs three
 * passes in a fixed order. First it clones every config and sets up its identity scope. Then it
 * builds each DAO from its config and this session. Last, it registers each DAO under its entity
 * class so the base session's generic entity methods can find it. clear() empties every config's
 * identity scope at once, and the getters return the DAOs built in the constructor, which stay the
 * same for the session's life.
 */
package com.calrolin.advertsales.model.local;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends greenDAO's AbstractDaoSession, which keeps the Database passed to super and the map from
 * entity class to DAO that registerDao fills.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration; each copy holds that DAO's identity scope,
     * the cache of entity objects keyed by primary key that clear() empties.
     */
    private final DaoConfig localTaskDataTagEntityDaoConfig;
    private final DaoConfig inspectionTaskStatisticsForLineEntityDaoConfig;

    private final DaoConfig statisticsForLineEntityDaoConfig;
    private final DaoConfig taskSpotEntityDaoConfig;
    private final DaoConfig autoUploadImageEntityDaoConfig;
    private final DaoConfig userInfoEntityDaoConfig;
    private final DaoConfig mediumResourceEntityDaoConfig;
    private final DaoConfig statisticsEntityDaoConfig;
    private final DaoConfig downloadTaskEntityDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig fileResEntityDaoConfig;
    private final DaoConfig extensionFieldEntityDaoConfig;
    private final DaoConfig inspectionTaskStatisticsEntityDaoConfig;
    private final DaoConfig inspectionTaskSpotEntityDaoConfig;
    private final DaoConfig instanceEntityDaoConfig;
    private final DaoConfig uploadTaskEntityDaoConfig;
    private final DaoConfig instanceCacheTagEntityDaoConfig;
    private final DaoConfig compressTaskEntityDaoConfig;
    private final DaoConfig tenantModuleEntityDaoConfig;
    private final DaoConfig statisticsForUniformPoleEntityDaoConfig;
    private final DaoConfig tabValueEntityDaoConfig;
    private final DaoConfig inspectionTaskStatisticsForUniformPoleEntityDaoConfig;

    /**
     * The DAOs, each created once in the constructor from its matching config and never replaced,
     * since every field is final.
     */
    private final LocalTaskDataTagEntityDao localTaskDataTagEntityDao;
    private final InspectionTaskStatisticsForLineEntityDao inspectionTaskStatisticsForLineEntityDao;
    private final StatisticsForLineEntityDao statisticsForLineEntityDao;
    private final TaskSpotEntityDao taskSpotEntityDao;
    private final AutoUploadImageEntityDao autoUploadImageEntityDao;
    private final UserInfoEntityDao userInfoEntityDao;
    private final MediumResourceEntityDao mediumResourceEntityDao;
    private final StatisticsEntityDao statisticsEntityDao;
    private final DownloadTaskEntityDao downloadTaskEntityDao;
    private final UserDao userDao;
    private final FileResEntityDao fileResEntityDao;
    private final ExtensionFieldEntityDao extensionFieldEntityDao;
    private final InspectionTaskStatisticsEntityDao inspectionTaskStatisticsEntityDao;
    private final InspectionTaskSpotEntityDao inspectionTaskSpotEntityDao;
    private final InstanceEntityDao instanceEntityDao;
    private final UploadTaskEntityDao uploadTaskEntityDao;
    private final InstanceCacheTagEntityDao instanceCacheTagEntityDao;
    private final CompressTaskEntityDao compressTaskEntityDao;
    private final TenantModuleEntityDao tenantModuleEntityDao;
    private final StatisticsForUniformPoleEntityDao statisticsForUniformPoleEntityDao;
    private final TabValueEntityDao tabValueEntityDao;
    private final InspectionTaskStatisticsForUniformPoleEntityDao inspectionTaskStatisticsForUniformPoleEntityDao;

    /**
     * type sets the caching mode for every DAO alike: with IdentityScopeType.Session each DAO
     * keeps one object per primary key, so loading the same row twice gives the same instance, and
     * with None nothing is cached. daoConfigMap needs an entry for each of the twenty-two DAO
     * classes; a missing one makes get return null, and the clone call then throws
     * NullPointerException before the session is usable.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database in the base session, whose runInTx and callInTx helpers use it for
        // transactions.
        super(db);

        // Cloning puts the identity scope set up next into this session's own copy, so the config
        // in the map gets no scope and a second session built from the same map starts with its
        // own empty cache.
        localTaskDataTagEntityDaoConfig = daoConfigMap.get(LocalTaskDataTagEntityDao.class).clone();
        // Has to happen before the DAO is built below, because a greenDAO DAO takes its identity
        // scope from its config when it is constructed.
        localTaskDataTagEntityDaoConfig.initIdentityScope(type);

        inspectionTaskStatisticsForLineEntityDaoConfig = daoConfigMap.get(InspectionTaskStatisticsForLineEntityDao.class).clone();
        inspectionTaskStatisticsForLineEntityDaoConfig.initIdentityScope(type);

        statisticsForLineEntityDaoConfig = daoConfigMap.get(StatisticsForLineEntityDao.class).clone();
        statisticsForLineEntityDaoConfig.initIdentityScope(type);

        taskSpotEntityDaoConfig = daoConfigMap.get(TaskSpotEntityDao.class).clone();
        taskSpotEntityDaoConfig.initIdentityScope(type);

        autoUploadImageEntityDaoConfig = daoConfigMap.get(AutoUploadImageEntityDao.class).clone();
        autoUploadImageEntityDaoConfig.initIdentityScope(type);

        userInfoEntityDaoConfig = daoConfigMap.get(UserInfoEntityDao.class).clone();
        userInfoEntityDaoConfig.initIdentityScope(type);

        mediumResourceEntityDaoConfig = daoConfigMap.get(MediumResourceEntityDao.class).clone();
        mediumResourceEntityDaoConfig.initIdentityScope(type);

        statisticsEntityDaoConfig = daoConfigMap.get(StatisticsEntityDao.class).clone();
        statisticsEntityDaoConfig.initIdentityScope(type);

        downloadTaskEntityDaoConfig = daoConfigMap.get(DownloadTaskEntityDao.class).clone();
        downloadTaskEntityDaoConfig.initIdentityScope(type);

        // Same pattern as the others even though the entity class is User, not a name ending in
        // Entity; the register pass below maps User.class to this DAO.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        fileResEntityDaoConfig = daoConfigMap.get(FileResEntityDao.class).clone();
        fileResEntityDaoConfig.initIdentityScope(type);

        extensionFieldEntityDaoConfig = daoConfigMap.get(ExtensionFieldEntityDao.class).clone();
        extensionFieldEntityDaoConfig.initIdentityScope(type);

        inspectionTaskStatisticsEntityDaoConfig = daoConfigMap.get(InspectionTaskStatisticsEntityDao.class).clone();
        inspectionTaskStatisticsEntityDaoConfig.initIdentityScope(type);

        inspectionTaskSpotEntityDaoConfig = daoConfigMap.get(InspectionTaskSpotEntityDao.class).clone();
        inspectionTaskSpotEntityDaoConfig.initIdentityScope(type);

        instanceEntityDaoConfig = daoConfigMap.get(InstanceEntityDao.class).clone();
        instanceEntityDaoConfig.initIdentityScope(type);

        uploadTaskEntityDaoConfig = daoConfigMap.get(UploadTaskEntityDao.class).clone();
        uploadTaskEntityDaoConfig.initIdentityScope(type);

        instanceCacheTagEntityDaoConfig = daoConfigMap.get(InstanceCacheTagEntityDao.class).clone();
        instanceCacheTagEntityDaoConfig.initIdentityScope(type);

        compressTaskEntityDaoConfig = daoConfigMap.get(CompressTaskEntityDao.class).clone();
        compressTaskEntityDaoConfig.initIdentityScope(type);

        tenantModuleEntityDaoConfig = daoConfigMap.get(TenantModuleEntityDao.class).clone();
        tenantModuleEntityDaoConfig.initIdentityScope(type);

        statisticsForUniformPoleEntityDaoConfig = daoConfigMap.get(StatisticsForUniformPoleEntityDao.class).clone();
        statisticsForUniformPoleEntityDaoConfig.initIdentityScope(type);

        tabValueEntityDaoConfig = daoConfigMap.get(TabValueEntityDao.class).clone();
        tabValueEntityDaoConfig.initIdentityScope(type);

        inspectionTaskStatisticsForUniformPoleEntityDaoConfig = daoConfigMap.get(InspectionTaskStatisticsForUniformPoleEntityDao.class).clone();
        inspectionTaskStatisticsForUniformPoleEntityDaoConfig.initIdentityScope(type);

        // Second pass: every config is finished before any DAO exists, so no DAO is built with an
        // unset scope; each DAO also gets a reference to this session.
        localTaskDataTagEntityDao = new LocalTaskDataTagEntityDao(localTaskDataTagEntityDaoConfig, this);
        inspectionTaskStatisticsForLineEntityDao = new InspectionTaskStatisticsForLineEntityDao(inspectionTaskStatisticsForLineEntityDaoConfig, this);
        statisticsForLineEntityDao = new StatisticsForLineEntityDao(statisticsForLineEntityDaoConfig, this);
        taskSpotEntityDao = new TaskSpotEntityDao(taskSpotEntityDaoConfig, this);
        autoUploadImageEntityDao = new AutoUploadImageEntityDao(autoUploadImageEntityDaoConfig, this);
        userInfoEntityDao = new UserInfoEntityDao(userInfoEntityDaoConfig, this);
        mediumResourceEntityDao = new MediumResourceEntityDao(mediumResourceEntityDaoConfig, this);
        statisticsEntityDao = new StatisticsEntityDao(statisticsEntityDaoConfig, this);
        downloadTaskEntityDao = new DownloadTaskEntityDao(downloadTaskEntityDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        fileResEntityDao = new FileResEntityDao(fileResEntityDaoConfig, this);
        extensionFieldEntityDao = new ExtensionFieldEntityDao(extensionFieldEntityDaoConfig, this);
        inspectionTaskStatisticsEntityDao = new InspectionTaskStatisticsEntityDao(inspectionTaskStatisticsEntityDaoConfig, this);
        inspectionTaskSpotEntityDao = new InspectionTaskSpotEntityDao(inspectionTaskSpotEntityDaoConfig, this);
        instanceEntityDao = new InstanceEntityDao(instanceEntityDaoConfig, this);
        uploadTaskEntityDao = new UploadTaskEntityDao(uploadTaskEntityDaoConfig, this);
        instanceCacheTagEntityDao = new InstanceCacheTagEntityDao(instanceCacheTagEntityDaoConfig, this);
        compressTaskEntityDao = new CompressTaskEntityDao(compressTaskEntityDaoConfig, this);
        tenantModuleEntityDao = new TenantModuleEntityDao(tenantModuleEntityDaoConfig, this);
        statisticsForUniformPoleEntityDao = new StatisticsForUniformPoleEntityDao(statisticsForUniformPoleEntityDaoConfig, this);
        tabValueEntityDao = new TabValueEntityDao(tabValueEntityDaoConfig, this);
        inspectionTaskStatisticsForUniformPoleEntityDao = new InspectionTaskStatisticsForUniformPoleEntityDao(inspectionTaskStatisticsForUniformPoleEntityDaoConfig, this);

        // Third pass: registerDao maps each entity class to its DAO inside the base class, which
        // is how session-level calls such as insert(entity), update(entity) or load(Class, key)
        // find the right DAO. For example, session.insert(aDownloadTaskEntity) is routed to
        // downloadTaskEntityDao, while an entity class left unregistered here would make those
        // generic calls fail.
        registerDao(LocalTaskDataTagEntity.class, localTaskDataTagEntityDao);
        registerDao(InspectionTaskStatisticsForLineEntity.class, inspectionTaskStatisticsForLineEntityDao);
        registerDao(StatisticsForLineEntity.class, statisticsForLineEntityDao);
        registerDao(TaskSpotEntity.class, taskSpotEntityDao);
        registerDao(AutoUploadImageEntity.class, autoUploadImageEntityDao);
        registerDao(UserInfoEntity.class, userInfoEntityDao);
        registerDao(MediumResourceEntity.class, mediumResourceEntityDao);
        registerDao(StatisticsEntity.class, statisticsEntityDao);
        registerDao(DownloadTaskEntity.class, downloadTaskEntityDao);
        registerDao(User.class, userDao);
        registerDao(FileResEntity.class, fileResEntityDao);
        registerDao(ExtensionFieldEntity.class, extensionFieldEntityDao);
        registerDao(InspectionTaskStatisticsEntity.class, inspectionTaskStatisticsEntityDao);
        registerDao(InspectionTaskSpotEntity.class, inspectionTaskSpotEntityDao);
        registerDao(InstanceEntity.class, instanceEntityDao);
        registerDao(UploadTaskEntity.class, uploadTaskEntityDao);
        registerDao(InstanceCacheTagEntity.class, instanceCacheTagEntityDao);
        registerDao(CompressTaskEntity.class, compressTaskEntityDao);
        registerDao(TenantModuleEntity.class, tenantModuleEntityDao);
        registerDao(StatisticsForUniformPoleEntity.class, statisticsForUniformPoleEntityDao);
        registerDao(TabValueEntity.class, tabValueEntityDao);
        registerDao(InspectionTaskStatisticsForUniformPoleEntity.class, inspectionTaskStatisticsForUniformPoleEntityDao);
    }
    
    /**
     * Drops every cached entity from all twenty-two identity scopes without touching the database,
     * so the next load reads rows afresh and returns new objects; objects callers already hold are
     * not changed. With IdentityScopeType.None a config has no scope, and greenDAO's
     * clearIdentityScope then does nothing.
     */
    public void clear() {
        localTaskDataTagEntityDaoConfig.clearIdentityScope();
        inspectionTaskStatisticsForLineEntityDaoConfig.clearIdentityScope();
        statisticsForLineEntityDaoConfig.clearIdentityScope();
        taskSpotEntityDaoConfig.clearIdentityScope();
        autoUploadImageEntityDaoConfig.clearIdentityScope();
        userInfoEntityDaoConfig.clearIdentityScope();
        mediumResourceEntityDaoConfig.clearIdentityScope();
        statisticsEntityDaoConfig.clearIdentityScope();
        downloadTaskEntityDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        fileResEntityDaoConfig.clearIdentityScope();
        extensionFieldEntityDaoConfig.clearIdentityScope();
        inspectionTaskStatisticsEntityDaoConfig.clearIdentityScope();
        inspectionTaskSpotEntityDaoConfig.clearIdentityScope();
        instanceEntityDaoConfig.clearIdentityScope();
        uploadTaskEntityDaoConfig.clearIdentityScope();
        instanceCacheTagEntityDaoConfig.clearIdentityScope();
        compressTaskEntityDaoConfig.clearIdentityScope();
        tenantModuleEntityDaoConfig.clearIdentityScope();
        statisticsForUniformPoleEntityDaoConfig.clearIdentityScope();
        tabValueEntityDaoConfig.clearIdentityScope();
        inspectionTaskStatisticsForUniformPoleEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO object on every call, bound to this session's config and
     * cache.
     */
    public LocalTaskDataTagEntityDao getLocalTaskDataTagEntityDao() {
        return localTaskDataTagEntityDao;
    }

    public InspectionTaskStatisticsForLineEntityDao getInspectionTaskStatisticsForLineEntityDao() {
        return inspectionTaskStatisticsForLineEntityDao;
    }

    public StatisticsForLineEntityDao getStatisticsForLineEntityDao() {
        return statisticsForLineEntityDao;
    }

    public TaskSpotEntityDao getTaskSpotEntityDao() {
        return taskSpotEntityDao;
    }

    public AutoUploadImageEntityDao getAutoUploadImageEntityDao() {
        return autoUploadImageEntityDao;
    }

    public UserInfoEntityDao getUserInfoEntityDao() {
        return userInfoEntityDao;
    }

    public MediumResourceEntityDao getMediumResourceEntityDao() {
        return mediumResourceEntityDao;
    }

    public StatisticsEntityDao getStatisticsEntityDao() {
        return statisticsEntityDao;
    }

    /**
     * DownloadTaskEntity's static helpers and its update() reach the download-task table through
     * this getter, on the session returned by DbHelper.getDaoSession().
     */
    public DownloadTaskEntityDao getDownloadTaskEntityDao() {
        return downloadTaskEntityDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public FileResEntityDao getFileResEntityDao() {
        return fileResEntityDao;
    }

    public ExtensionFieldEntityDao getExtensionFieldEntityDao() {
        return extensionFieldEntityDao;
    }

    public InspectionTaskStatisticsEntityDao getInspectionTaskStatisticsEntityDao() {
        return inspectionTaskStatisticsEntityDao;
    }

    public InspectionTaskSpotEntityDao getInspectionTaskSpotEntityDao() {
        return inspectionTaskSpotEntityDao;
    }

    public InstanceEntityDao getInstanceEntityDao() {
        return instanceEntityDao;
    }

    public UploadTaskEntityDao getUploadTaskEntityDao() {
        return uploadTaskEntityDao;
    }

    public InstanceCacheTagEntityDao getInstanceCacheTagEntityDao() {
        return instanceCacheTagEntityDao;
    }

    public CompressTaskEntityDao getCompressTaskEntityDao() {
        return compressTaskEntityDao;
    }

    public TenantModuleEntityDao getTenantModuleEntityDao() {
        return tenantModuleEntityDao;
    }

    public StatisticsForUniformPoleEntityDao getStatisticsForUniformPoleEntityDao() {
        return statisticsForUniformPoleEntityDao;
    }

    public TabValueEntityDao getTabValueEntityDao() {
        return tabValueEntityDao;
    }

    /**
     * Like the other DAOs, this one shares the identity-scope setting passed to the constructor,
     * so entities it loads are cached or not by the same rule and are dropped by clear().
     */
    public InspectionTaskStatisticsForUniformPoleEntityDao getInspectionTaskStatisticsForUniformPoleEntityDao() {
        return inspectionTaskStatisticsForUniformPoleEntityDao;
    }

}
