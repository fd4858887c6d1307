/*
 * Defines the app's greenDAO schema master: it creates, drops and upgrades every DAO's table, and
 * registers each DAO class with the base master. AppOpenHelper connects the open helper's create
 * and upgrade callbacks to createAllTables and upgradeAllTables, using SCHEMA_VERSION unless the
 * caller passes another version. The constructor fills daoConfigMap through registerDaoClass. Both
 * newSession methods hand that map and the same database to a new AppDaoSession. A DAO added to
 * the schema has to appear in all four lists here (create, drop, upgrade and register), or its
 * table or session access will be missing.
 */
package com.welritor.erp.chain.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 94): knows all DAOs.
 */
public class AppDaoMaster extends BaseDaoMater {
    /**
     * The version the first AppOpenHelper constructor and the AppDaoMaster constructor pass to
     * their base classes; it is the number a stored database is compared against when
     * upgradeAllTables runs.
     */
    public static final int SCHEMA_VERSION = 94;
    public static final int VERSION_UPDATE_IMPORT_SIGN = 93;

    public static final int VERSION_UPDATE_MOUDLESETTING = 90;
    public static final int VERSION_UPDATE_HXCONTACT = 72;
    public static final int VERSION_UPDATE_DASHBOARDCONFIG = 71;
    private static final int version_49 = 49;
    private static final int version_46 = 46;
    private static final int version_38 = 38;
    private static final int version_37 = 37;
    private static final int version_36 = 36;
    /**
     * Equal to SCHEMA_VERSION, so this marks the change that the current schema version
     * introduced.
     */
    public static final int VERSION_UPDATE_KPI_GROUP = 94;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite's CREATE TABLE fails on any table that already exists, so
        // this form suits only a freshly created database.
        DataCacheDao.createTable(db, ifNotExists);
        DrugGroupDao.createTable(db, ifNotExists);
        DrugSimpleDao.createTable(db, ifNotExists);
        DiseaseGroupDao.createTable(db, ifNotExists);
        DiseaseSimpleDao.createTable(db, ifNotExists);
        SalesPromotionDao.createTable(db, ifNotExists);
        PosCustomerDao.createTable(db, ifNotExists);
        PosCartGoodsDao.createTable(db, ifNotExists);
        MemberDao.createTable(db, ifNotExists);
        PrimeGoodsDao.createTable(db, ifNotExists);
        CustomerRecordDao.createTable(db, ifNotExists);
        CustomerShopRecordDao.createTable(db, ifNotExists);
        ERPModuleSyncDao.createTable(db, ifNotExists);
        NewsSyncDao.createTable(db, ifNotExists);
        SubscribeColumnDao.createTable(db, ifNotExists);
        SubscribeArticleDao.createTable(db, ifNotExists);
        VipPushMessageDao.createTable(db, ifNotExists);
        TodayTaskCacheDao.createTable(db, ifNotExists);
        TodoEventDao.createTable(db, ifNotExists);
        DrugRemindDao.createTable(db, ifNotExists);
        KPIReportDao.createTable(db, ifNotExists);
        UserERPProfileDao.createTable(db, ifNotExists);
        UserChartDao.createTable(db, ifNotExists);
        DashboardConfigDao.createTable(db, ifNotExists);
        PrinterDao.createTable(db, ifNotExists);
        AppConfigDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        AppMoudleDao.createTable(db, ifNotExists);
        ChatMessageStateDao.createTable(db, ifNotExists);
        ExtSignHistoryDao.createTable(db, ifNotExists);
        SystemProfileDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present raises an SQLite error, and
        // the calls after it do not run.
        DataCacheDao.dropTable(db, ifExists);
        DrugGroupDao.dropTable(db, ifExists);
        DrugSimpleDao.dropTable(db, ifExists);
        DiseaseGroupDao.dropTable(db, ifExists);
        DiseaseSimpleDao.dropTable(db, ifExists);
        SalesPromotionDao.dropTable(db, ifExists);
        PosCustomerDao.dropTable(db, ifExists);
        PosCartGoodsDao.dropTable(db, ifExists);
        MemberDao.dropTable(db, ifExists);
        PrimeGoodsDao.dropTable(db, ifExists);
        CustomerRecordDao.dropTable(db, ifExists);
        CustomerShopRecordDao.dropTable(db, ifExists);
        ERPModuleSyncDao.dropTable(db, ifExists);
        NewsSyncDao.dropTable(db, ifExists);
        SubscribeColumnDao.dropTable(db, ifExists);
        SubscribeArticleDao.dropTable(db, ifExists);
        TodayTaskCacheDao.dropTable(db, ifExists);
        VipPushMessageDao.dropTable(db, ifExists);
        TodoEventDao.dropTable(db, ifExists);
        DrugRemindDao.dropTable(db, ifExists);
        KPIReportDao.dropTable(db, ifExists);
        UserERPProfileDao.dropTable(db, ifExists);
        UserChartDao.dropTable(db, ifExists);
        DashboardConfigDao.dropTable(db, ifExists);
        PrinterDao.dropTable(db, ifExists);
        AppConfigDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        AppMoudleDao.dropTable(db, ifExists);
        ChatMessageStateDao.dropTable(db, ifExists);
        ExtSignHistoryDao.dropTable(db, ifExists);
        SystemProfileDao.dropTable(db, ifExists);

    }

    /**
     * 当有表变化时，更新所有表
     *
     * @param db         SQLiteDatabase实例，由 {@link AppOpenHelper#onUpgradeAllTables(SQLiteDatabase, int, int)}传递过来
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    public static void upgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old and new versions are passed through unchanged, and each DAO decides what to do
        // with them. AppConfigDao, for example, drops its table and recreates it empty whatever
        // the versions are.
        DataCacheDao.upgradeTable(db, oldVersion, newVersion);
        DrugGroupDao.upgradeTable(db, oldVersion, newVersion);
        DrugSimpleDao.upgradeTable(db, oldVersion, newVersion);
        DiseaseGroupDao.upgradeTable(db, oldVersion, newVersion);
        DiseaseSimpleDao.upgradeTable(db, oldVersion, newVersion);
        SalesPromotionDao.upgradeTable(db, oldVersion, newVersion);
        PosCustomerDao.upgradeTable(db, oldVersion, newVersion);
        PosCartGoodsDao.upgradeTable(db, oldVersion, newVersion);
        MemberDao.upgradeTable(db, oldVersion, newVersion);
        PrimeGoodsDao.upgradeTable(db, oldVersion, newVersion);
        CustomerRecordDao.upgradeTable(db, oldVersion, newVersion);
        CustomerShopRecordDao.upgradeTable(db, oldVersion, newVersion);
        ERPModuleSyncDao.upgradeTable(db, oldVersion, newVersion);
        NewsSyncDao.upgradeTable(db, oldVersion, newVersion);
        SubscribeColumnDao.upgradeTable(db, oldVersion, newVersion);
        SubscribeArticleDao.upgradeTable(db, oldVersion, newVersion);
        TodayTaskCacheDao.upgradeTable(db, oldVersion, newVersion);
        VipPushMessageDao.upgradeTable(db, oldVersion, newVersion);
        DrugRemindDao.upgradeTable(db, oldVersion, newVersion);
        TodoEventDao.upgradeTable(db, oldVersion, newVersion);
        KPIReportDao.upgradeTable(db, oldVersion, newVersion);
        UserERPProfileDao.upgradeTable(db, oldVersion, newVersion);
        UserChartDao.upgradeTable(db, oldVersion, newVersion);
        DashboardConfigDao.upgradeTable(db, oldVersion, newVersion);
        PrinterDao.upgradeTable(db, oldVersion, newVersion);
        AppConfigDao.upgradeTable(db, oldVersion, newVersion);
        UserInfoDao.upgradeTable(db, oldVersion, newVersion);
        ContactDao.upgradeTable(db, oldVersion, newVersion);
        AppMoudleDao.upgradeTable(db, oldVersion, newVersion);
        ChatMessageStateDao.upgradeTable(db, oldVersion, newVersion);
        ExtSignHistoryDao.upgradeTable(db, oldVersion, newVersion);
        SystemProfileDao.upgradeTable(db, oldVersion, newVersion);
    }

    public static class AppOpenHelper extends BaseDaoMater.OpenHelper {
        public AppOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Lets the caller choose the version handed to the base helper instead of SCHEMA_VERSION;
         * the upgrade callback then receives this number as newVersion.
         */
        public AppOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        protected void onCreateAllTables(SQLiteDatabase db) {
            // False is passed, so a table that already exists makes creation fail instead of being
            // skipped silently.
            AppDaoMaster.createAllTables(db, false);
        }

        @Override
        protected void onUpgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs every DAO's upgrade step in one pass, whatever the gap between oldVersion and
            // newVersion.
            AppDaoMaster.upgradeAllTables(db, oldVersion, newVersion);
        }
    }

    public AppDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class receives a DaoConfig entry in daoConfigMap, and AppDaoSession
        // builds its DAOs from that map. A DAO left out here has no config in any session, even if
        // its table exists.
        registerDaoClass(DataCacheDao.class);
        registerDaoClass(DrugGroupDao.class);
        registerDaoClass(DrugSimpleDao.class);
        registerDaoClass(DiseaseGroupDao.class);
        registerDaoClass(DiseaseSimpleDao.class);
        registerDaoClass(SalesPromotionDao.class);
        registerDaoClass(PosCustomerDao.class);
        registerDaoClass(PosCartGoodsDao.class);
        registerDaoClass(MemberDao.class);
        registerDaoClass(PrimeGoodsDao.class);
        registerDaoClass(CustomerRecordDao.class);
        registerDaoClass(CustomerShopRecordDao.class);
        registerDaoClass(ERPModuleSyncDao.class);
        registerDaoClass(NewsSyncDao.class);
        registerDaoClass(SubscribeColumnDao.class);
        registerDaoClass(SubscribeArticleDao.class);
        registerDaoClass(TodoEventDao.class);
        registerDaoClass(TodayTaskCacheDao.class);
        registerDaoClass(VipPushMessageDao.class);
        registerDaoClass(DrugRemindDao.class);
        registerDaoClass(KPIReportDao.class);
        registerDaoClass(UserERPProfileDao.class);
        registerDaoClass(UserChartDao.class);
        registerDaoClass(DashboardConfigDao.class);
        registerDaoClass(PrinterDao.class);
        registerDaoClass(AppConfigDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(AppMoudleDao.class);
        registerDaoClass(ChatMessageStateDao.class);
        registerDaoClass(ExtSignHistoryDao.class);
        registerDaoClass(SystemProfileDao.class);
    }

    @Override
    public AppDaoSession newSession() {
        // The Session identity scope is greenDAO's per-session entity cache: within one session,
        // loading the same key twice returns the same object.
        return new AppDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public AppDaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope instead; for example, greenDAO's None scope
        // builds a fresh entity object on every load.
        return new AppDaoSession(db, type, daoConfigMap);
    }

}
