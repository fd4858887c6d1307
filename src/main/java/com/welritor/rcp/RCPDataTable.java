/*
 * Holds one serializable in-memory table: a name, table-level string properties, three column
 * lists (names, type names, per-column property maps) that AddColumn keeps index-aligned, and an
 * RCPDataList of rows. Most lookups by column name upper-case the argument first, to match the
 * upper-cased names AddColumn stores. Rows are added through newRow, addRow or addAllRows, and
 * cells are read through each row's getCellValue.
 */
package com.welritor.rcp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * 单个虚拟表类，DataTable的对象，包含行集合、列集合，和一些表的说明
 * 
 */
public class RCPDataTable implements Serializable {
	/**
	 * 虚拟表名
	 */
	public String TableName;
	/**
	 * 虚拟表的一些附加扩展属性
	 */
	public HashMap<String, String> ExtendedPropertites;
	/**
	 * 虚拟表的列名集合
	 */
	public ArrayList<String> ColumnNames;
	/**
	 * 虚拟表的列数据类型集合
	 */
	public ArrayList<String> DataTypes;
	/**
	 * 虚拟表的列附加扩展属性
	 */
	public ArrayList<HashMap<String, String>> ColumnExtendedPropertites;
	/***
	 * DataTable的数据行的集合
	 */
	public RCPDataList DataRows;

	public RCPDataTable(String tablename) {
		this.TableName = tablename;
		this.ExtendedPropertites = new HashMap<String, String>();
		ColumnNames = new ArrayList<String>();
		DataTypes = new ArrayList<String>();
		DataRows = new RCPDataList();
		ColumnExtendedPropertites = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * The header goes into new collections, so adding columns or properties to one table leaves
	 * the other's lists unchanged. The per-column maps themselves are added by reference, so
	 * editing a column's map through either table shows in both.
	 */
	public RCPDataTable(RCPDataTable source) {
		this.TableName = source.TableName;
		this.ExtendedPropertites = new HashMap<String, String>();
		this.ExtendedPropertites.putAll(source.ExtendedPropertites);
		ColumnNames = new ArrayList<String>();
		ColumnNames.addAll(source.ColumnNames);
		DataTypes = new ArrayList<String>();
		DataTypes.addAll(source.DataTypes);
		ColumnExtendedPropertites = new ArrayList<HashMap<String, String>>();
		ColumnExtendedPropertites.addAll(source.ColumnExtendedPropertites);
		DataRows = new RCPDataList();
		DataRows.addAll(source.DataRows);
	}

	/**
	 * Upper-cases the name and, only if it is new, appends to all three column lists together so
	 * index i means the same column in each. Returns the new index, or -1 for a duplicate.
	 * Example: on columns [NAME], AddColumn("id", ...) stores ID and returns 1; a later
	 * AddColumn("Id", ...) returns -1 and leaves DataTypes and the property list untouched.
	 */
	public int AddColumn(String ColumnName, String DataType, HashMap<String, String> ExtendedProperties) {
		ColumnName = ColumnName.toUpperCase();
		int pos = -1;
		if (!ColumnNames.contains(ColumnName)) {
			ColumnNames.add(ColumnName);
			DataTypes.add(DataType);
			ColumnExtendedPropertites.add(ExtendedProperties);
			pos = ColumnNames.size() - 1;
		}
		return pos;
	}

	public int ColumnsCount() {
		return ColumnNames.size();
	}

	public boolean ContainsColumn(String ColumnName) {
		return ColumnNames.indexOf(ColumnName) >= 0;
	}

	public String GetColExtendedPropertity(int ColumnIndex, String Key) {
		return GetColExtendedPropertity(ColumnIndex).get(Key);
	}

	public String GetColExtendedPropertity(String ColumnName, String Key) {
		return GetColExtendedPropertity(ColumnName).get(Key);
	}

	public HashMap<String, String> GetColExtendedPropertity(int ColumnIndex) {
		return ColumnExtendedPropertites.get(ColumnIndex);
	}

	/**
	 * An unknown name gives index -1, which ArrayList.get rejects with IndexOutOfBoundsException
	 * rather than returning null, so the column must exist.
	 */
	public HashMap<String, String> GetColExtendedPropertity(String ColumnName) {
		return GetColExtendedPropertity((ColumnNames.indexOf(ColumnName.toUpperCase())));
	}

	public String GetColumnName(int index) {
		return ColumnNames.get(index);
	}

	/***
	 * 获得某个数据格值，泛型
	 * @param rowIndex 行索引
	 * @param colIndex 列索引
	 * @return 数据格内的数据
	 */
	public Object GetDataCell(int rowIndex, int colIndex) {
		return DataRows.get(rowIndex).getCellValue(colIndex);
	}
	/***
	 * 获得某个数据格值，泛型
	 * @param rowIndex 行索引
	 * @param colName 列名称
	 * @return 数据格内的数据
	 */
	public Object GetDataCell(int rowIndex, String colName){
		return DataRows.get(rowIndex).getCellValue(colName);
	}

	/***
	 * @param index
	 * @return 根据index索引号返回行数据
	 */
	public RCPDataRow GetDataRow(int index) {
		return DataRows.get(index);
	}

	/***
	 * @return 返回所有的行数据
	 */
	public RCPDataList GetDataRows() {
		return DataRows;
	}

	/****
	 * @param index
	 * @return 取得指定列的数据类型名称
	 */
	public String GetDataType(int index) {
		String DataType = DataTypes.get(index);
		return DataType;
	}

	public String GetDataType(String ColumnName) {
		// As with the property lookup, a missing name becomes -1 and ArrayList.get throws.
		return GetDataType(ColumnNames.indexOf(ColumnName.toUpperCase()));
	}

	public String GetExtendedPropertity(String Key) {
		return ExtendedPropertites.get(Key);
	}

	public HashMap<String, String> GetExtendedPropertity() {
		return ExtendedPropertites;
	}

	public int RowsCount() {
		return DataRows.size();
	}

	public void addAllRows(RCPDataTable dataTable) {
		this.DataRows.addAll(dataTable.GetDataRows());
	}

	public void addRow(RCPDataRow row) {
		this.DataRows.add(row);
	}

	/**
	 * The constructor supplies an empty row list, and the header lists are then replaced with
	 * copies. The result has the same columns and properties but no rows, and it shares the
	 * per-column maps with this table.
	 */
	public RCPDataTable cloneNoRow() {
		RCPDataTable newTable = new RCPDataTable(TableName);
		newTable.ExtendedPropertites = new HashMap<String, String>(ExtendedPropertites);
		newTable.ColumnNames = new ArrayList<String>(ColumnNames);
		newTable.DataTypes = new ArrayList<String>(DataTypes);
		newTable.ColumnExtendedPropertites = new ArrayList<HashMap<String, String>>(ColumnExtendedPropertites);

		return newTable;
	}

	/***
	 * 返回列名称在当前表的列集合中的索引号，如果不存在集合中，则返回-1
	 * @param ColumnName
	 * @return 返回列名称在当前表的列集合中的索引号，如果不存在集合中，则返回-1
	 */
	public int getColumnIndex(String ColumnName) {
		// Null and empty names give -1 without a search; other names are compared in upper case,
		// e.g. "code" finds "CODE".
		if (TextUtils.isEmpty(ColumnName)) {
			return -1;
		}
		return ColumnNames.indexOf(ColumnName.toUpperCase());
	}

	/***
	 * 根据列名称判断某个列是否包含附加扩展属性的Key
	 * @param ColumnName
	 * @param key
	 */
	public boolean isExistColExtendedPropertityKey(String ColumnName, String key) {
		return isExistColExtendedPropertyKey(ColumnNames.indexOf(ColumnName.toUpperCase()), key);
	}

	public boolean isExistColExtendedPropertyKey(int ColumnIndex, String key) {
		if (ColumnExtendedPropertites != null) {
			return ColumnExtendedPropertites.get(ColumnIndex).containsKey(key);
		} else {
			return false;
		}
	}

	public boolean isExistExtendedPropertyKey(String key) {
		return ExtendedPropertites != null && ExtendedPropertites.containsKey(key);
	}

	/**
	 * The row is appended to this table before it is returned, so callers fill it in place.
	 */
	public RCPDataRow newRow() {
		RCPDataRow row = new RCPDataRow(this, 4);
		this.DataRows.add(row);
		return row;
	}

	public void putExtendedPropertity(String key, String value) {
		ExtendedPropertites.put(key, value);
	}
}
