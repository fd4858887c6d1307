package com.welritor.erp.library.db;

import de.greenrobot.dao.Property;

/**
 * Create Table SQL done.
 * 构建创建数据表SQL。
 */
public class DBCreater {

	public static final String TYPE_INT = "INTEGER";
	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_BLOB = "BLOB";

	/**
	 * Holds one CREATE TABLE statement at a time. createTable or createTableById starts a new one,
	 * addColumn appends to it, and createTableSQL closes it, so call them in that order.
	 */
	private StringBuilder mCreateTableSQLBuilder = new StringBuilder();

	/**
	 * Create column index SQL string.
	 * 为指定的表创建列索引。
	 *
	 * @param tableName 	The target table name.	目标表名
	 * @param property 		The target column.		目标列
	 * @param ifNotExists 	Add 'IF NOT EXISTS' if true.	是否添加‘IF NOT EXISTS’语句。
	 * @return SQL.
	 */
	public static String createColumnIndex(String tableName, Property property, boolean ifNotExists) {
		return createColumnIndex(tableName, property.columnName, ifNotExists);
	}

	/**
	 * Create column index SQL string.
	 * 为指定的表创建列索引。
	 *
	 * @param tableName 	The target table name.	目标表名
	 * @param columnName 	The target column name.	目标列名
	 * @param ifNotExists 	Add 'IF NOT EXISTS' if true.	是否添加‘IF NOT EXISTS’语句。
	 * @return SQL.
	 */
	public static String createColumnIndex(String tableName, String columnName, boolean ifNotExists) {
		// With ifNotExists on, ("Sessions", "KEY") gives "CREATE INDEX IF NOT EXISTS
		// IDX_Sessions_KEY ON Sessions(KEY);", and SQLite accepts the extra space.
		String ifNotExistsStr = ifNotExists ? "IF NOT EXISTS " : "";
		return String.format("CREATE INDEX %s IDX_%s_%s ON %s(%s);",
				ifNotExistsStr, tableName, columnName, tableName, columnName);
	}

	/**
	 * Create SQL can drop table when call execSQL(String).
	 *
	 * @param tableName	Table name.	数据表名
	 * @param ifExists	Add 'IF EXISTS' if true.
	 * @return String.
	 */
	public static String createDropTableSQL(String tableName, boolean ifExists) {
		return String.format("DROP TABLE %s '%s'", ifExists ? "IF EXISTS " : "", tableName);
	}

	/**
	 * Maps a property's Java type to a SQLite column type. Only String, primitive int, boxed Long
	 * and byte[] are listed, and any other type falls back to TEXT.
	 */
	private String getType(Property p) {
		if (p.type == String.class) return TYPE_TEXT;
		else if (p.type == int.class) return TYPE_INT;
		else if (p.type == Long.class) return TYPE_INT;
		else if (p.type == byte[].class) return TYPE_BLOB;
		return TYPE_TEXT;
	}

	/**
	 * Create table by name try '_id'.
	 * 创建基于'_id'名称的数据表。
	 *
	 * @param ifNotExists True if for table name.	是否为数据表名添加‘IF NOT EXISTS’语句。
	 */
	public void createTableById(String tableName, boolean ifNotExists) {
		mCreateTableSQLBuilder = new StringBuilder();
		String ifNotExistsStr = ifNotExists ? "IF NOT EXISTS " : "";
		mCreateTableSQLBuilder.append(String.format("CREATE TABLE %s '%s' (", ifNotExistsStr, tableName));
		// The key column is written first, so every addColumn call after it can start with a
		// comma.
		mCreateTableSQLBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
	}

	/**
	 * Create table by primary key.
	 * 创建基于指定列名的数据表。
	 *
	 * @param tableName		Table name.	数据表名
	 * @param ifNotExists	True for table name.	是否为数据表名添加‘IF NOT EXISTS’语句。
	 * @param key			The primary key.	主键
	 */
	public void createTable(String tableName, boolean ifNotExists, Property key) {
		createTable(tableName, ifNotExists, key.columnName, getType(key));
	}

	/**
	 * Create table by primary key.
	 * 创建基于指定列名的数据表。
	 *
	 * @param tableName		Table name.		数据表名
	 * @param ifNotExists	True for table name.	是否为数据表名添加‘IF NOT EXISTS’语句。
	 * @param keyColumnName	Primary's key column name.	主键名
	 * @param keyType		Primary's key column type.	主键类型
	 */
	public void createTable(String tableName, boolean ifNotExists, String keyColumnName, String keyType) {
		mCreateTableSQLBuilder = new StringBuilder();
		String ifNotExistsStr = ifNotExists ? "IF NOT EXISTS " : "";
		mCreateTableSQLBuilder.append(String.format("CREATE TABLE %s '%s' (", ifNotExistsStr, tableName));
		// The key column goes in before any addColumn call, because addColumn always starts with a
		// comma.
		mCreateTableSQLBuilder.append(String.format("'%s' %s PRIMARY KEY", keyColumnName, keyType));
	}

	/**
	 * Add column.
	 * 添加数据表列。该列允许为空。
	 *
	 * @param p	The Property.	列属性
	 */
	public void addColumn(Property p) {
		addColumn(p, true);
	}

	/**
	 * Add column.
	 * 添加数据表列。
	 *
	 * @param p			The Property.	列属性
	 * @param allowNull	True column can be null.	该列是否允许为空
	 */
	public void addColumn(Property p, boolean allowNull) {
		addColumn(p.columnName, getType(p), allowNull);
	}

	/**
	 * Add column.
	 * 添加数据表列。
	 *
	 * @param columnName	The column name.	列名
	 * @param type			The column type.	列类型
	 * @param allowNull		True for null.	是否允许空值
	 */
	public void addColumn(String columnName, String type, boolean allowNull) {
		// The leading comma needs a key column already in the builder, so call createTable or
		// createTableById first.
		mCreateTableSQLBuilder.append(String.format(",'%s' %s %s", columnName, type, allowNull ? "" : " NOT NULL"));
	}

	/**
	 * Create table SQL String.
	 * 获取当前数据表创建SQL.
	 *
	 * @return SQL.
	 */
	public String createTableSQL() {
		// Each call appends another ");", so call this once per table.
		mCreateTableSQLBuilder.append(");");
		return mCreateTableSQLBuilder.toString();
	}
}
