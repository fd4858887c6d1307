package com.welritor.erp.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.helper.MD5Helper;
import com.welritor.android.log.FileLog;
import com.welritor.erp.library.db.dao.DaoMaster;
import com.welritor.erp.library.db.dao.DaoSession;
import com.welritor.erp.library.db.dao.FunctionListDao;
import com.welritor.erp.library.db.entity.FunctionListEntity;

import java.util.List;

/**
 * ERP data base management.
 * Provide singleton SQLite/dao interface.
 * 本地数据库管理。
 * 可为SQLite使用提供单例接口。
 */
public class DBInterface {

	/**
	 * Created on the first instance() call and kept for the life of the process.
	 */
	private static DBInterface dbInterface = null;

	/**
	 * 本地存储DB接口名
	 */
	private String interfaceName;

	/**
	 * Instance.
	 */
	private DaoMaster.DevOpenHelper openHelper;

	/**
	 * Init instance.
	 */
	private DBInterface() {
		// Opens the helper for whatever name is stored in preferences at that moment.
		setupDb(ApplicationLoader.applicationContext);
	}

	private static final String DB_NAME = "localDBInterface";

	/**
	 * Get DB name string.
	 */
	public static final String getDBName(Context context) {
		// Returns an empty string when no name has been saved, and setupDb then falls back to
		// "welritor.db".
		return PreferenceManager.getDefaultSharedPreferences(context).getString(DB_NAME, "");
	}

	/**
	 * Get DB interface instance.
	 * 获取实例。如果实例不存在直接初始化。
	 */
	public synchronized static DBInterface instance() {
		if (dbInterface == null) {
			synchronized (DBInterface.class) {
				if (dbInterface == null) {
					dbInterface = new DBInterface();
				}
			}
		}
		return dbInterface;
	}

	/**
	 * Set DB name string.
	 */
	public static final void setDBName(Context context, String dbName) {
		// commit() writes synchronously, so the next isInitOk check already sees the new name.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DB_NAME, dbName).commit();
	}

	/**
	 * Set DB name string.
	 */
	public static final void setDBName(Context context, String username, String facade) {
		// For username "u" and facade "f" the string "u#f" is hashed by MD5Helper. Each user and
		// facade pair therefore gets its own "<hash>.db" file.
		String dbInterfaceName = String.format("%s#%s", username, facade);
		setDBName(context, MD5Helper.createMD5(dbInterfaceName));
	}

	/**
	 * Close.
	 * 关闭当前本地数据库连接。
	 */
	public void close() {
		if (openHelper != null) {
			openHelper.close();
			openHelper = null;
		}
	}

	/**
	 * Get function list updated timeStamp.
	 * 获取功能列表最后修改时间。
	 */
	public Long getUpdatedFunctionList() {
		// Takes the row with the highest UPDATED. It returns 0 when the table is empty.
		FunctionListEntity functionListEntity = openReadableDb().getfunctionListDao().queryBuilder()
				.orderDesc(FunctionListDao.Properties.Updated).limit(1).unique();
		if (functionListEntity == null) {
			return 0L;
		}
		return functionListEntity.getUpdated();
	}

	/**
	 * Merge(insertOrUpdate) FunctionList data(increment update).
	 * 合并功能列表数据。使用增量更新的方式，GUID主键有则覆盖没有则添加。
	 */
	public void insertOrUpdatedFunctionList(List<FunctionListEntity> functionLists) {
		// Rows whose GUID already exists are replaced and the rest are inserted, all in one
		// transaction.
		openWritableDb().getfunctionListDao().insertOrReplaceInTx(functionLists);
	}

	/**
	 * Init state.
	 * 初始化状态.
	 */
	public void isInitOk() {
		// Every open*Db call passes through here. If the stored name has changed since the last
		// setup, for example after setDBName, the helper is reopened on the new file.
		if (!TextUtils.equals(getDBName(ApplicationLoader.applicationContext), interfaceName)) {
			setupDb(ApplicationLoader.applicationContext);
		}
		if (openHelper == null) {
			FileLog.e("DBInterface", "DBInterface#isInit not success or start,cause by openHelper is null");
			throw new RuntimeException("DBInterface#isInit not success or start,cause by openHelper is null");
		}
	}

	/**
	 * Load all FunctionList data.
	 */
	public List<FunctionListEntity> loadAllFunctionListData() {
		return openReadableDb().getfunctionListDao().loadAll();
	}

	/**
	 * Get readable.
	 * 获取可读权限持有。
	 */
	public DaoSession openReadableDb() {
		isInitOk();
		SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
		// Each call builds a new DaoMaster and session, so cached entities are not shared between
		// calls.
		DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
		return daoMaster.newSession();
	}

	/**
	 * Get writable.
	 * 获取可写权限持有。
	 */
	public DaoSession openWritableDb() {
		isInitOk();
		SQLiteDatabase database = openHelper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(database);
		return daoMaster.newSession();
	}

	/**
	 * Init DB instance.
	 * 初始化DB实例。
	 *
	 * @param context The content.
	 */
	public void setupDb(Context context) {
		if (context == null) {
			throw new RuntimeException("#DBInterface# init DB exception!");
		}
		// The previous helper is closed before it is replaced, so the old file does not stay open.
		close();

		interfaceName = getDBName(context);
		String dbName;
		//没有则使用默认
		if (TextUtils.isEmpty(interfaceName)) {
			dbName = "welritor.db";
		} else {
			dbName = String.format("%s.db", interfaceName);
		}
		// The file is not opened until getReadableDatabase or getWritableDatabase runs. onCreate
		// or onUpgrade happen at that point.
		openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
	}
}
