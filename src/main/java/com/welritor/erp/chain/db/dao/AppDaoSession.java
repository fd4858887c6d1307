/*
 * Builds one greenDAO session that holds a DAO for each app table. For each DAO, the constructor
 * first asks the base session for a private copy of that DAO's config, with its own identity scope
 * of the requested type. It then builds the DAO around this session and registers it under the
 * entity class it stores. The base session remembers every copied config, so its clear() empties
 * the cached entities of every DAO created here. The DAOs are made once and kept in final fields,
 * so each getter returns the same instance for the life of the session.
 */
package com.welritor.erp.chain.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.erp.chain.db.entity.AppConfigEntity;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.db.entity.CRMTaskDBEntity;
import com.welritor.erp.chain.db.entity.ChatMessageStateEntity;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;
import com.welritor.erp.chain.db.entity.CustomerShopRecordEntity;
import com.welritor.erp.chain.db.entity.DashboardConfigEntity;
import com.welritor.erp.chain.db.entity.DataCacheEntity;
import com.welritor.erp.chain.db.entity.DiseaseGroupEntity;
import com.welritor.erp.chain.db.entity.DiseaseSimpleEntity;
import com.welritor.erp.chain.db.entity.DrugGroupEntity;
import com.welritor.erp.chain.db.entity.DrugRemindEntity;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;
import com.welritor.erp.chain.db.entity.ERPModuleEntity;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.db.entity.KPIReportEntity;
import com.welritor.erp.chain.db.entity.KeyValueEntity;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.db.entity.PosCustomerEntity;
import com.welritor.erp.chain.db.entity.PrimeGoodsEntity;
import com.welritor.erp.chain.db.entity.PrinterEntity;
import com.welritor.erp.chain.db.entity.SubscribeArticleEntity;
import com.welritor.erp.chain.db.entity.SubscribeColumnEntity;
import com.welritor.erp.chain.db.entity.SystemProfileEntity;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.chain.db.entity.UserInfoEntity;
import com.welritor.erp.chain.db.entity.VipPushMessageEntity;
import com.welritor.erp.chain.model.CompanyNewsEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class AppDaoSession extends BaseDaoSession {

    /**
     * These fields are assigned only in the constructor and never replaced. A DAO a caller keeps
     * from a getter therefore stays tied to this session and to the identity scope created for it
     * here.
     */
    private final DataCacheDao dataCacheDao;
    private final DrugGroupDao drugGroupsDao;
    private final DrugSimpleDao drugSimpleDap;

    private final DiseaseGroupDao diseaseGroupDao;
    private final DiseaseSimpleDao diseaseSimpleDao;

    private final SalesPromotionDao salesPromotionDao;
    private final PosCustomerDao posCustomerDao;
    private final PosCartGoodsDao posCartGoodsDao;

    private final MemberDao memberDao;
    private final PrimeGoodsDao primeGoodsDao;
    private final CustomerRecordDao customerRecordDao;
    private final ERPModuleSyncDao mERPModuleSyncDao;
    private final NewsSyncDao newsDao;
    private final DrugRemindDao drugRemindDao;
    private final SubscribeColumnDao subscribeColumnDao;
    private final SubscribeArticleDao subscribeArticleDao;

    private final TodoEventDao todoDao;
    private final TodayTaskCacheDao todayTaskCacheDao;
    private final VipPushMessageDao vipPushMessageDao;
    private final CustomerShopRecordDao customerShopRecordDao;
    private final KPIReportDao reportDao;
    private final UserERPProfileDao userERPProfileDao;

    private final UserChartDao userChartDao;
    private final DashboardConfigDao dashboardConfigDao;
    private final PrinterDao printerDao;
    private final UserInfoDao userInfoDao;
    private final AppConfigDao appConfigDao;
    private final ContactDao contactDao;
    private final AppMoudleDao appMoudleDao;
    private final ChatMessageStateDao chatMessageStateDao;
    private final ExtSignHistoryDao signHistoryDao;
    private final SystemProfileDao systemProfileDao;

    /**
     * The map must contain a config for every DAO class built below. createDaoConfig calls get on
     * it and then clone, so a missing entry ends in a NullPointerException and the session is
     * never built. Because entries are cloned, the identity scopes set up here live on the copies,
     * not on the configs held in the map.
     */
    public AppDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        // The base constructor hands only the database to greenDAO; type and map reach each DAO
        // through createDaoConfig below. The base class's config map is a field initialiser, so it
        // already exists when this body starts calling createDaoConfig.
        super(db, type, map);

        // Every DAO follows the same three steps: create the config copy, construct the DAO with
        // this session, then register it. registerDao maps the entity class to the DAO, so
        // session-level calls such as insert or load, given an entity of that class, are routed to
        // this DAO.
        dataCacheDao = new DataCacheDao(createDaoConfig(type, map, DataCacheDao.class), this);
        registerDao(DataCacheEntity.class, dataCacheDao);
        drugGroupsDao = new DrugGroupDao(createDaoConfig(type, map, DrugGroupDao.class), this);
        registerDao(DrugGroupEntity.class, drugGroupsDao);
        drugSimpleDap = new DrugSimpleDao(createDaoConfig(type, map, DrugSimpleDao.class), this);
        registerDao(DrugSimpleEntity.class, drugSimpleDap);
        diseaseGroupDao = new DiseaseGroupDao(createDaoConfig(type, map, DiseaseGroupDao.class), this);
        registerDao(DiseaseGroupEntity.class, diseaseGroupDao);
        diseaseSimpleDao = new DiseaseSimpleDao(createDaoConfig(type, map, DiseaseSimpleDao.class), this);
        registerDao(DiseaseSimpleEntity.class, diseaseSimpleDao);

        // The registered entity class does not follow the DAO's name here: TodayActionEntity
        // objects passed to the session are handled by SalesPromotionDao.
        salesPromotionDao = new SalesPromotionDao(createDaoConfig(type, map, SalesPromotionDao.class), this);
        registerDao(TodayActionEntity.class, salesPromotionDao);

        posCustomerDao = new PosCustomerDao(createDaoConfig(type, map, PosCustomerDao.class), this);
        registerDao(PosCustomerEntity.class, posCustomerDao);

        posCartGoodsDao = new PosCartGoodsDao(createDaoConfig(type, map, PosCartGoodsDao.class), this);
        registerDao(PosCartGoodsEntity.class, posCartGoodsDao);

        memberDao = new MemberDao(createDaoConfig(type, map, MemberDao.class), this);
        registerDao(MemberEntity.class, memberDao);

        primeGoodsDao = new PrimeGoodsDao(createDaoConfig(type, map, PrimeGoodsDao.class), this);
        registerDao(PrimeGoodsEntity.class, primeGoodsDao);

        customerRecordDao = new CustomerRecordDao(createDaoConfig(type, map, CustomerRecordDao.class), this);
        registerDao(CustomerRecordEntity.class, customerRecordDao);
        // Registered right after customerRecordDao but stored in a field declared further down.
        // Field order does not matter, because every field is assigned here before any getter can
        // run.
        customerShopRecordDao = new CustomerShopRecordDao(createDaoConfig(type, map, CustomerShopRecordDao.class), this);
        registerDao(CustomerShopRecordEntity.class, customerShopRecordDao);

        mERPModuleSyncDao = new ERPModuleSyncDao(createDaoConfig(type, map, ERPModuleSyncDao.class), this);
        registerDao(ERPModuleEntity.class, mERPModuleSyncDao);

        // CompanyNewsEntity comes from the model package rather than db.entity, yet it is
        // registered like the others, so session-level calls on it use NewsSyncDao.
        newsDao = new NewsSyncDao(createDaoConfig(type, map, NewsSyncDao.class), this);
        registerDao(CompanyNewsEntity.class, newsDao);

        drugRemindDao = new DrugRemindDao(createDaoConfig(type, map, DrugRemindDao.class), this);
        registerDao(DrugRemindEntity.class, drugRemindDao);

        subscribeColumnDao = new SubscribeColumnDao(createDaoConfig(type, map, SubscribeColumnDao.class), this);
        registerDao(SubscribeColumnEntity.class, subscribeColumnDao);

        subscribeArticleDao = new SubscribeArticleDao(createDaoConfig(type, map, SubscribeArticleDao.class), this);
        registerDao(SubscribeArticleEntity.class, subscribeArticleDao);

        todoDao = new TodoEventDao(createDaoConfig(type, map, TodoEventDao.class), this);
        registerDao(TodoEventEntity.class, todoDao);

        todayTaskCacheDao = new TodayTaskCacheDao(createDaoConfig(type, map, TodayTaskCacheDao.class), this);
        // CRMTaskDBEntity objects given to the session are handled by TodayTaskCacheDao.
        registerDao(CRMTaskDBEntity.class, todayTaskCacheDao);

        vipPushMessageDao = new VipPushMessageDao(createDaoConfig(type, map, VipPushMessageDao.class), this);
        registerDao(VipPushMessageEntity.class, vipPushMessageDao);

        reportDao = new KPIReportDao(createDaoConfig(type, map, KPIReportDao.class), this);
        registerDao(KPIReportEntity.class, reportDao);

        userERPProfileDao = new UserERPProfileDao(createDaoConfig(type, map, UserERPProfileDao.class), this);
        // KeyValueEntity is stored through UserERPProfileDao. registerDao keys by class, so
        // registering another DAO for KeyValueEntity would replace this mapping for session-level
        // calls.
        registerDao(KeyValueEntity.class, userERPProfileDao);
        userChartDao = new UserChartDao(createDaoConfig(type, map, UserChartDao.class), this);
        registerDao(UserChartEntity.class, userChartDao);
        dashboardConfigDao = new DashboardConfigDao(createDaoConfig(type, map, DashboardConfigDao.class), this);
        registerDao(DashboardConfigEntity.class, dashboardConfigDao);

        printerDao = new PrinterDao(createDaoConfig(type, map, PrinterDao.class), this);
        registerDao(PrinterEntity.class, printerDao);

        userInfoDao = new UserInfoDao(createDaoConfig(type, map, UserInfoDao.class), this);
        registerDao(UserInfoEntity.class, userInfoDao);

        appConfigDao = new AppConfigDao(createDaoConfig(type, map, AppConfigDao.class), this);
        registerDao(AppConfigEntity.class, appConfigDao);

        contactDao = new ContactDao(createDaoConfig(type, map, ContactDao.class), this);
        registerDao(ContactEntity.class, contactDao);

        appMoudleDao = new AppMoudleDao(createDaoConfig(type, map, AppMoudleDao.class), this);
        registerDao(AppMoudleEntity.class, appMoudleDao);

        chatMessageStateDao = new ChatMessageStateDao(createDaoConfig(type, map, ChatMessageStateDao.class), this);
        registerDao(ChatMessageStateEntity.class, chatMessageStateDao);

        signHistoryDao = new ExtSignHistoryDao(createDaoConfig(type, map, ExtSignHistoryDao.class), this);
        registerDao(ExtSignEntity.class, signHistoryDao);

        // systemProfileDao is the last DAO created. After this line, the base class's config map
        // holds one entry per DAO class constructed above, which is what clear() walks.
        systemProfileDao = new SystemProfileDao(createDaoConfig(type, map, SystemProfileDao.class), this);
        registerDao(SystemProfileEntity.class, systemProfileDao);
    }

    public AppConfigDao getAppConfigDao() {
        return appConfigDao;
    }

    public AppMoudleDao getAppMoudleDao() {
        return appMoudleDao;
    }

    public ChatMessageStateDao getChatMessageStateDao() {
        return chatMessageStateDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public CustomerRecordDao getCustomerRecordDao() {
        return customerRecordDao;
    }

    public CustomerShopRecordDao getCustomerShopRecordDao() {
        return customerShopRecordDao;
    }

    public DashboardConfigDao getDashboardConfigDao() {
        return dashboardConfigDao;
    }

    public DataCacheDao getDataCacheDao() {
        return dataCacheDao;
    }

    public DiseaseGroupDao getDiseaseGroupDao() {
        return diseaseGroupDao;
    }

    public DiseaseSimpleDao getDiseaseSimpleDao() {
        return diseaseSimpleDao;
    }

    /**
     * Returns the DAO kept in drugGroupsDao, which is registered for DrugGroupEntity.
     */
    public DrugGroupDao getDrugGroupDao() {
        return drugGroupsDao;
    }

    public DrugRemindDao getDrugRemindDao() {
        return drugRemindDao;
    }

    /**
     * Returns the DAO kept in drugSimpleDap, which is registered for DrugSimpleEntity.
     */
    public DrugSimpleDao getDrugSimpleDao() {
        return drugSimpleDap;
    }

    /**
     * Returns the DAO registered for ERPModuleEntity.
     */
    public ERPModuleSyncDao getERPModuleSyncDao() {
        return mERPModuleSyncDao;
    }

    public MemberDao getMemberDao() {
        return memberDao;
    }

    /**
     * Returns NewsSyncDao, the DAO bound to CompanyNewsEntity.
     */
    public NewsSyncDao getNewsDao() {
        return newsDao;
    }

    public PosCartGoodsDao getPosCartGoodsDao() {
        return posCartGoodsDao;
    }

    public PosCustomerDao getPosCustomerDao() {
        return posCustomerDao;
    }

    /**
     * Returns the DAO registered for PrimeGoodsEntity.
     */
    public PrimeGoodsDao getPrimeGoodDao() {
        return primeGoodsDao;
    }

    public PrinterDao getPrinterDao() {
        return printerDao;
    }

    /**
     * Returns the KPIReportDao bound to KPIReportEntity.
     */
    public KPIReportDao getReportDao() {
        return reportDao;
    }

    /**
     * Returns the DAO bound to TodayActionEntity.
     */
    public SalesPromotionDao getSalesPromotionDao() {
        return salesPromotionDao;
    }

    /**
     * Returns the ExtSignHistoryDao bound to ExtSignEntity.
     */
    public ExtSignHistoryDao getSignHistoryDao() {
        return signHistoryDao;
    }

    public SystemProfileDao getSystemProfileDao() {
        return systemProfileDao;
    }

    /**
     * Returns the DAO bound to CRMTaskDBEntity.
     */
    public TodayTaskCacheDao getTodayTaskCacheDao() {
        return todayTaskCacheDao;
    }

    public TodoEventDao getTodoDao() {
        return todoDao;
    }

    public UserChartDao getUserChartDao() {
        return userChartDao;
    }

    /**
     * Returns the DAO bound to KeyValueEntity.
     */
    public UserERPProfileDao getUserERPProfileDao() {
        return userERPProfileDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public VipPushMessageDao getVipPushMessageDao() {
        return vipPushMessageDao;
    }
}
