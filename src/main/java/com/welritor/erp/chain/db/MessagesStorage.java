/*
 * Keeps one local database for the signed-in company and session, and wraps reads and writes of
 * its tables in small greenDAO query methods. The file name comes from the company code and
 * session token. The constructor opens a helper for that name. Each table access goes through
 * openReadableDb or openWritableDb, which rebuild the helper after close(). Sync-style getters
 * return the newest "updated" value of a table, or 0 or null when it is empty. Batch writers use
 * insert-or-replace transactions. Chat conversations from the Hyphenate SDK are sorted by last
 * message time, and member search results by pinyin.
 */
package com.welritor.erp.chain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.navigation.DateUtils2;
import com.welritor.erp.chain.db.dao.AppDaoMaster;
import com.welritor.erp.chain.db.dao.AppDaoSession;
import com.welritor.erp.chain.db.dao.BaseDaoMater;
import com.welritor.erp.chain.db.dao.ContactDao;
import com.welritor.erp.chain.db.dao.CustomerRecordDao;
import com.welritor.erp.chain.db.dao.DiseaseSimpleDao;
import com.welritor.erp.chain.db.dao.DrugRemindDao;
import com.welritor.erp.chain.db.dao.DrugSimpleDao;
import com.welritor.erp.chain.db.dao.MemberDao;
import com.welritor.erp.chain.db.dao.NewsSyncDao;
import com.welritor.erp.chain.db.dao.PrimeGoodsDao;
import com.welritor.erp.chain.db.dao.SalesPromotionDao;
import com.welritor.erp.chain.db.dao.SystemProfileDao;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;
import com.welritor.erp.chain.db.entity.CustomerShopRecordEntity;
import com.welritor.erp.chain.db.entity.DiseaseGroupEntity;
import com.welritor.erp.chain.db.entity.DiseaseSimpleEntity;
import com.welritor.erp.chain.db.entity.DrugGroupEntity;
import com.welritor.erp.chain.db.entity.DrugRemindEntity;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.PrimeGoodsEntity;
import com.welritor.erp.chain.db.entity.SystemProfileEntity;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.chain.im.pinyin.PinYinUtils;
import com.welritor.erp.chain.model.ClientUserEntity;
import com.welritor.erp.chain.model.CompanyNewsEntity;
import com.welritor.erp.library.config.AuthPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessagesStorage {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile MessagesStorage Instance = null;
    /**
     * Null means the database is closed; isInitOk treats null as the signal to open a helper
     * again.
     */
    private BaseDaoMater.OpenHelper openHelper;
    private Context context = null;
    /**
     * Holds the database file name passed to setupDb, not a row key.
     */
    private String primaryKey = null;


    /**
     * Reads the volatile field once into a local and locks only when it is null. It checks again
     * inside the lock, so racing first callers still create a single instance.
     */
    public static MessagesStorage getInstance() {
        MessagesStorage localInstance = Instance;
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MessagesStorage();
                }
            }
        }
        return localInstance;
    }

    /**
     * Opens the helper right away for the current company and session; setupDb throws if the
     * application context is still null.
     */
    public MessagesStorage() {
        String dbName = getDBNameCache();
        setupDb(ApplicationLoader.applicationContext, dbName);
    }

    /**
     * Rebuilds the helper lazily after close(), using a freshly built name, so after a session
     * change the next access opens that session's file.
     */
    private void isInitOk() {
        if (openHelper == null) {
            String dbName = getDBNameCache();
            if (!TextUtils.isEmpty(dbName)) {
                setupDb(ApplicationLoader.applicationContext, dbName);
            } else {
                throw new RuntimeException("DBInterface#isInit not success or start,cause by openHelper is null");
            }
        }
    }


    /**
     * Today-action rows are stored through the sales promotion DAO, so this empties every one of
     * them, whatever its state.
     */
    public void clearTodayActionLocalData() {
        AppDaoSession db = openWritableDb();
        db.getSalesPromotionDao().deleteAll();
    }

    public void close() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
            context = null;
            primaryKey = null;
        }
    }

    /**
     * Keeps only shop records whose currentTime falls on the same day as now by
     * DateUtils2.isSameDay. For example, a record stamped 23:59 yesterday is deleted when this
     * runs at 00:01 today. Each stale record is deleted through its own call, so there is no
     * single transaction.
     */
    public void deleteAgoShopRecordData() {
        AppDaoSession db = openReadableDb();
        List<CustomerShopRecordEntity> customerShopRecordEntities = db.getCustomerShopRecordDao().loadAll();
        Date nowDate = new Date(System.currentTimeMillis());
        if (customerShopRecordEntities != null && customerShopRecordEntities.size() > 0) {
            for (int i = 0; i < customerShopRecordEntities.size(); i++) {
                Date shopDate = new Date(customerShopRecordEntities.get(i).getCurrentTime());
                if (!DateUtils2.isSameDay(shopDate, nowDate)) {
                    deleteShopRecordTableData(customerShopRecordEntities.get(i));
                }
            }
        }
    }

    /**
     * Deletes by the entity's key, so the passed object must carry the key of a stored row.
     */
    public void deleteShopRecordTableData(CustomerShopRecordEntity customerShopRecordEntity) {
        AppDaoSession db = openReadableDb();
        db.getCustomerShopRecordDao().delete(customerShopRecordEntity);
    }

    /**
     * Matches the ERP guid column. limit(1) keeps unique() to one row, so duplicate guids return
     * one of them instead of failing.
     */
    public MemberEntity findMemberWithGuid(String guid) {
        MemberEntity client = openReadableDb().getMemberDao()
                .queryBuilder()
                .where(MemberDao.Properties.ERPGuid.eq(guid))
                .limit(1)
                .unique();
        return client;
    }

    /**
     * Matches the Guid column, which holds chat ids; loadAllMembersFromCache filters the current
     * chat id on the same column.
     */
    public MemberEntity findMemberWithHXId(String id) {
        MemberEntity client = openReadableDb().getMemberDao()
                .queryBuilder()
                .where(MemberDao.Properties.Guid.eq(id))
                .limit(1)
                .unique();
        return client;
    }

    /**
     * Pairs each conversation that has messages with its last message time, sorts newest first and
     * drops the times. Conversations with no messages are left out. For example, times 100, 300
     * and 200 give the order 300, 200, 100.
     */
    public List<EMConversation> formatMessage(Map<String, EMConversation> allConversations) {
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Locks the SDK's map while iterating it, so the values are read while holding the map's
        // own monitor.
        synchronized (allConversations) {
            for (EMConversation conversation : allConversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // A sorting failure is only logged, and the list is then returned in whatever order it
        // holds.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> conversationList = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            conversationList.add(sortItem.second);
        }
        return conversationList;
    }

    public CompanyNewsEntity getCompanyNewsDataByUpDated() {
        // Newest row by Updated, or null when the table is empty.
        CompanyNewsEntity maxCompanyNewsEntity = openReadableDb().getNewsDao().queryBuilder().orderDesc(NewsSyncDao.Properties.Updated).limit(1).unique();
        return maxCompanyNewsEntity == null ? null : maxCompanyNewsEntity;
    }

    public List<CompanyNewsEntity> getCompanyNewsDataByWeight() {
        List<CompanyNewsEntity> companyNewsEntities = openReadableDb().getNewsDao().queryBuilder().orderDesc(NewsSyncDao.Properties.Weight).list();
        // Returns null rather than an empty list when no news is stored, so callers must check for
        // null.
        return companyNewsEntities.size() > 0 ? companyNewsEntities : null;
    }

    /**
     * Returns null when no contact has the key.
     */
    public ContactEntity getContactByKey(String key) {
        ContactEntity contactEntity = openReadableDb()
                .getContactDao()
                .queryBuilder()
                .where(ContactDao.Properties.Key.eq(key))
                .unique();
        return contactEntity;
    }

    /**
     * Builds the signed-in user's member in memory and never reads it from the database. Its name
     * falls back to userId when nick is empty. Pinyin is filled here so it sorts with stored
     * members.
     */
    public MemberEntity getCurrHXClient() {
        ClientUserEntity clientUserEntity = ClientUserManager.getCurrentUser();
        String guid = getCurrHXClientId();
        String name = TextUtils.isEmpty(clientUserEntity.nick) ? clientUserEntity.userId : clientUserEntity.nick;
        MemberEntity entity = new MemberEntity(guid, name, clientUserEntity.avatarUrl, 0);
        entity.setERPGuid(clientUserEntity.userId);
        PinYinUtils.fillPinYin(name, entity.getPinyinElement());
        return entity;
    }

    public String getCurrHXClientId() {
        return ClientUserManager.getUserPrimaryValue();
    }

    public CustomerRecordEntity getCustomerRecordById(String recoId) {
        // limit(1) keeps unique() from failing when several records share a recoId.
        CustomerRecordEntity customerRecordEntity = openReadableDb().getCustomerRecordDao().queryBuilder().where(CustomerRecordDao.Properties.RecoId.eq(recoId)).limit(1).unique();
        return customerRecordEntity;
    }

    public String getCustomerRecordLastTime() {
        // Returns the bill data of the record with the greatest UpDated, or "" when none are
        // stored.
        CustomerRecordEntity maxCustomerRecordEntity = openReadableDb().getCustomerRecordDao().queryBuilder().orderDesc(CustomerRecordDao.Properties.UpDated).limit(1).unique();
        return maxCustomerRecordEntity == null ? "" : maxCustomerRecordEntity.getBillData();
    }

    /**
     * One file per company and session token. For example, company "A01" and token "tk" give
     * "A01_tk.db".
     */
    protected String getDBNameCache() {
        return String.format("%s_%s.db", AuthPreferences.getCompanyCode(), ClientUserManager.getInstance().getSessionToken());
    }

    public DrugRemindEntity getDrugRemindEntityByUpDated() {
        DrugRemindEntity drugRemindEntity = openReadableDb().getDrugRemindDao().queryBuilder().orderDesc(DrugRemindDao.Properties.updated).limit(1).unique();
        return drugRemindEntity == null ? null : drugRemindEntity;
    }

    //内存读取聊天记录
    public List<EMConversation> getHistoryMsg(String userName, int page, int pagesize, int count) {
        // Ignores the database and returns every non-empty conversation held in SDK memory, newest
        // first.
        List<EMConversation> listConversation = formatMessage(EMClient.getInstance().chatManager().getAllConversations());
        return listConversation;

    }

    public TodayActionEntity getNewestTodayActionData() {
        // Skips rows whose state is "3", then takes the one with the greatest Updated, or null.
        TodayActionEntity todayActionEntityMax = openReadableDb().getSalesPromotionDao().queryBuilder()
                .where(SalesPromotionDao.Properties.State.notEq("3"))
                .orderDesc(SalesPromotionDao.Properties.Updated).limit(1).unique();
        return todayActionEntityMax == null ? null : todayActionEntityMax;
    }

    public Long getNewsDataUpTime() {
        CompanyNewsEntity companyNewsEntity = openReadableDb().getNewsDao()
                .queryBuilder()
                .orderDesc(NewsSyncDao.Properties.Updated).limit(1).unique();
        // Returns 0 for an empty table, which is below any stored timestamp.
        return companyNewsEntity == null ? Long.valueOf(0L) : companyNewsEntity.getUpdated();
    }

    public Long getNewsUserDateUpTime() {
        CompanyNewsEntity companyNewsEntity = openReadableDb().getNewsDao()
                .queryBuilder()
                .orderDesc(NewsSyncDao.Properties.HUpdated).limit(1).unique();
        // Reads the separate HUpdated column, so it can differ from getNewsDataUpTime.
        return companyNewsEntity == null ? Long.valueOf(0L) : companyNewsEntity.gethUpdated();
    }

    public Long getPrimeGoodsLastTime() {
        PrimeGoodsEntity maxUpDated = openReadableDb().getPrimeGoodDao().queryBuilder().orderDesc(PrimeGoodsDao.Properties.Updated).limit(1).unique();
        return maxUpDated == null ? Long.valueOf(0L) : maxUpDated.getUpdated();
    }

    public long getSyncContactUpdated() {
        ContactEntity contactEntity = openReadableDb().getContactDao().queryBuilder()
                .orderDesc(ContactDao.Properties.Updated)
                .limit(1)
                .unique();
        // Returns a primitive long, 0 when no contact is stored.
        return contactEntity == null ? 0 : contactEntity.getUpdated();
    }

    public Long getSystemProfileUpTime() {
        SystemProfileEntity systemProfileEntity = openReadableDb().getSystemProfileDao().queryBuilder().orderDesc(SystemProfileDao.Properties.Updated).limit(1).unique();
        return systemProfileEntity == null ? 0L : Long.valueOf(systemProfileEntity.getUpdated());
    }

    public Long getTodayActionLastTime() {
        TodayActionEntity maxTodayActionEntity = openReadableDb().getSalesPromotionDao().queryBuilder().orderDesc(SalesPromotionDao.Properties.Updated).limit(1).unique();
        return maxTodayActionEntity == null ? Long.valueOf(0L) : maxTodayActionEntity.getUpdated();
    }

    public Long getndDateUpTime() {
        DrugRemindEntity drugRemindEntity = openReadableDb().getDrugRemindDao()
                .queryBuilder()
                .orderDesc(DrugRemindDao.Properties.updated)
                .limit(1).unique();
        return drugRemindEntity == null ? Long.valueOf(0L) : drugRemindEntity.getUpdated();
    }

    public void insertOrUpdateCompanyNews(List<CompanyNewsEntity> companyNewsEntities) {
        // All rows go in one transaction, and a row whose key already exists is replaced instead
        // of duplicated.
        openWritableDb().getNewsDao().insertOrReplaceInTx(companyNewsEntities);
    }

    public void insertOrUpdateCustomerRecord(List<CustomerRecordEntity> clientRecordData) {
        openWritableDb().getCustomerRecordDao().insertOrReplaceInTx(clientRecordData);
    }

    public void insertOrUpdateDiseaseGroup(List<DiseaseGroupEntity> diseaseGroupEntities) {
        openWritableDb().getDiseaseGroupDao().insertOrReplaceInTx(diseaseGroupEntities);
    }

    public void insertOrUpdateDiseaseSimple(List<DiseaseSimpleEntity> diseaseSimpleEntities) {
        openWritableDb().getDiseaseSimpleDao().insertOrReplaceInTx(diseaseSimpleEntities);
    }

    public void insertOrUpdateDrugData(List<DrugSimpleEntity> drugSimpleEntity) {
        openWritableDb().getDrugSimpleDao().insertOrReplaceInTx(drugSimpleEntity);
    }

    public void insertOrUpdateDrugGroup(List<DrugGroupEntity> drugGroupEntities) {
        openWritableDb().getDrugGroupDao().insertOrReplaceInTx(drugGroupEntities);
    }

    /**
     * ShopRecord Sql
     */
    public void insertOrUpdateShopRecord(CustomerShopRecordEntity shopRecordEntity) {
        // Writes a single record inside a transaction, replacing any stored record with the same
        // key.
        AppDaoSession db = openWritableDb();
        db.getCustomerShopRecordDao().insertOrReplaceInTx(shopRecordEntity);
    }

    public void insertOrUpdateTodayActionData(List<TodayActionEntity> todayActionEntities) {
        openWritableDb().getSalesPromotionDao().insertOrReplaceInTx(todayActionEntities);
    }

    public List<MemberEntity> loadAllChatUsers() {
        // The current user is appended after the stored members. A stored row for the same user is
        // not removed, so that user can appear twice.
        MemberEntity currentClient = getCurrHXClient();
        // Copied: for an empty table loadAll gives an immutable empty list.
        List<MemberEntity> list = new ArrayList<>(openReadableDb().getMemberDao().loadAll());
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(currentClient);
        return list;
    }

    public List<CustomerRecordEntity> loadAllCustomerRecordData() {
        return openReadableDb().getCustomerRecordDao().loadAll();
    }

    public List<DiseaseGroupEntity> loadAllDiseaseGroupData() {
        return openReadableDb().getDiseaseGroupDao().loadAll();
    }

    //DiseaseSimpleEntity SQL
    public List<DiseaseSimpleEntity> loadAllDiseaseSimpleData(String id) {
        AppDaoSession db = openReadableDb();
        // Children of one disease group, in ascending name order; an unknown parent id gives an
        // empty list.
        List<DiseaseSimpleEntity> diseaseSimpleEntities = db.getDiseaseSimpleDao().queryBuilder()
                .where(DiseaseSimpleDao.Properties.ParentGuid.eq(id))
                .orderAsc(DiseaseSimpleDao.Properties.Name)
                .list();
        return diseaseSimpleEntities;
    }

    public List<DrugGroupEntity> loadAllDrugGroupData() {
        return openReadableDb().getDrugGroupDao().loadAll();
    }

    public List<MemberEntity> loadAllMembersFromCache() {
        // Every stored member except the row whose chat id equals the signed-in user's id.
        List<MemberEntity> cachedList = openReadableDb().getMemberDao()
                .queryBuilder()
                .where(MemberDao.Properties.Guid.notEq(getCurrHXClientId()))
                .list();
        return cachedList;
    }

    public List<PrimeGoodsEntity> loadAllPrimeGoods() {
        List<PrimeGoodsEntity> primeGoodsEntities = openReadableDb().getPrimeGoodDao().loadAll();
        return primeGoodsEntities;
    }

    public List<CustomerShopRecordEntity> loadAllShopRecordData() {
        AppDaoSession db = openReadableDb();
        List<CustomerShopRecordEntity> customerShopRecordEntities = db.getCustomerShopRecordDao().loadAll();
        return customerShopRecordEntities;
    }

    public List<TodayActionEntity> loadAllTodayActionData() {
        // Same state filter as getNewestTodayActionData, with the newest Updated first.
        return openReadableDb().getSalesPromotionDao().queryBuilder()
                .where(SalesPromotionDao.Properties.State.notEq("3"))
                .orderDesc(SalesPromotionDao.Properties.Updated).list();
    }

    public List<DrugSimpleEntity> loadDrugDataByGroup(String id) {
        AppDaoSession db = openReadableDb();
        // Drugs of one group, in ascending title order.
        List<DrugSimpleEntity> drugSimpleEntities = db.getDrugSimpleDao().queryBuilder()
                .where(DrugSimpleDao.Properties.ParentGuid.eq(id))
                .orderAsc(DrugSimpleDao.Properties.Title)
                .list();
        return drugSimpleEntities;
    }

    public List<DrugRemindEntity> loadDrugRemindFromCache() {
        // Drops reminders whose Guid equals the signed-in user's chat id.
        List<DrugRemindEntity> cachedList = openReadableDb().getDrugRemindDao()
                .queryBuilder()
                .where(DrugRemindDao.Properties.Guid.notEq(getCurrHXClientId()))
                .list();
        return cachedList;
    }

    public List<SystemProfileEntity> loadSystemProfileData() {
        return openReadableDb().getSystemProfileDao().loadAll();
    }

    public AppDaoMaster onCreateDaoMaster(SQLiteDatabase database) {
        // A new master on every call, so sessions from different calls share no entity cache, and
        // loaded objects from separate calls are distinct instances.
        return new AppDaoMaster(database);
    }

    protected AppDaoMaster.AppOpenHelper onInitOpenHelper(Context ctx, String dbName) {
        return new AppDaoMaster.AppOpenHelper(ctx, dbName, null);
    }

    public AppDaoSession openReadableDb() {
        // Must run first; without it openHelper can be null after close().
        isInitOk();
        AppDaoMaster daoMaster = onCreateDaoMaster(openHelper.getReadableDatabase());
        AppDaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    public AppDaoSession openWritableDb() {
        isInitOk();
        AppDaoMaster daoMaster = onCreateDaoMaster(openHelper.getWritableDatabase());
        AppDaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    public List<MemberEntity> searchMembers(String key) {
        List<MemberEntity> memberEntities;
        // An empty key returns an empty list without querying the database.
        if (TextUtils.isEmpty(key)) {
            memberEntities = new ArrayList<MemberEntity>();
        } else {
            memberEntities = openReadableDb().getMemberDao()
                    .queryBuilder()
                    .where(MemberDao.Properties.Name.like(String.format("%%%s%%", key)))
                    .list();

            Collections.sort(memberEntities, new Comparator<MemberEntity>() {
                @Override
                public int compare(MemberEntity lhs, MemberEntity rhs) {
                    // fill missing pinyin before it is read
                    if (lhs.getPinyinElement().pinyin == null) {
                        PinYinUtils.fillPinYin(lhs.getName(), lhs.getPinyinElement());
                    }
                    if (rhs.getPinyinElement().pinyin == null) {
                        PinYinUtils.fillPinYin(rhs.getName(), rhs.getPinyinElement());
                    }
                    // Names whose pinyin starts with "#" sort after all others. For example,
                    // "zhang" against "#123" returns -1, so "zhang" comes first. Two names on the
                    // same side compare case-insensitively.
                    if (rhs.getPinyinElement().pinyin.startsWith("#") && !lhs.getPinyinElement().pinyin.startsWith("#")) {
                        return -1;
                    } else if (lhs.getPinyinElement().pinyin.startsWith("#") && !rhs.getPinyinElement().pinyin.startsWith("#")) {
                        return 1;
                    } else {
                        return lhs.getPinyinElement().pinyin.compareToIgnoreCase(rhs.getPinyinElement().pinyin);
                    }
                }
            });
        }

        return memberEntities;
    }

    /**
     * Validates both arguments before touching the current helper, so a bad call leaves the open
     * database in place.
     */
    public void setupDb(Context context, String primaryKey) {
        if (context == null) {
            throw new RuntimeException("#DBInterface# init DB exception!reason:context is null.");
        }
        if (TextUtils.isEmpty(primaryKey)) {
            throw new RuntimeException("#DBInterface# init DB exception!reason:dnName is null.");
        }
        // Releases the previous helper before replacing it, so switching files does not leave the
        // old one open.
        close();
        this.context = context;
        this.primaryKey = primaryKey;
        openHelper = onInitOpenHelper(context, primaryKey);
    }

    public void updateContactForDB(List<ContactEntity> entityList) {
        AppDaoSession daoSession = openWritableDb();
        ContactDao dao = daoSession.getContactDao();
        dao.insertOrReplaceInTx(entityList);
    }

    public void updateMemberEntity(MemberEntity client) {
        AppDaoSession daoSession = openWritableDb();
        MemberDao dao = daoSession.getMemberDao();
        dao.insertOrReplace(client);
        // Posts the update only after the row is written, keyed by the member's primary id.
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.memberUpdated, client.getPrimaryId());
    }
    public void updateSysytemProfileDB(List<SystemProfileEntity> entityList) {
        AppDaoSession daoSession = openWritableDb();
        SystemProfileDao dao = daoSession.getSystemProfileDao();
        dao.insertOrReplaceInTx(entityList);
    }

    /**
     * True when the newest member's Created time is within five hours of now, i.e. 5 × 3,600,000 =
     * 18,000,000 ms. An empty table compares now against 0 and returns false. A Created time later
     * than now gives a negative difference and counts as fresh.
     */
    public boolean validMemberCacheData() {
        Long defMaxOfData = 0L;
        MemberEntity memberEntity = openReadableDb().getMemberDao().queryBuilder().orderDesc(MemberDao.Properties.Created).limit(1).unique();
        defMaxOfData = memberEntity != null ? memberEntity.getCreated() : defMaxOfData;
        Long defMinOfData = Calendar.getInstance().getTimeInMillis();
        Long differ = defMinOfData - defMaxOfData;
        Long defEffectiveTime = 60 * 60 * 1000 * 5L;
        if (differ <= defEffectiveTime) {
            return true;
        }
        return false;
    }

    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // Equality uses equals because == on boxed Longs compares identity. The larger
                // time returns -1 and goes first: for times 5 and 9, the pair with 9 sorts before
                // the one with 5.
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }
}
