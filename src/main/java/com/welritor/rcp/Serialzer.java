/*
 * Turns an object graph into bytes on the given OutputStream. Every structural marker is two
 * bytes, 0xff followed by an InfoDefine code, while strings go out as the raw bytes from
 * RCPBytesConverter with no length or terminator, so the next marker ends each one. Serialse
 * enters through writeObject, which picks a writer from the lower-cased simple class name; lists,
 * maps, datasets and tables recurse into writeObject or writeDataTable for their parts. Serialse
 * flushes the stream but leaves it open.
 */
package com.welritor.rcp;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Serialzer {
	private OutputStream out;

	public Serialzer(OutputStream outs) {
		out = outs;
	}

	// 保留只写数据
	private void writeFlag(byte b) throws IOException {
		byte[] buff = new byte[2];
		buff[0] = (byte) 0xff;
		buff[1] = b;
		out.write(buff, 0, buff.length);
	}

	// 保留只写数据
	private void writeDataSet(RCPDataSet ds) throws IOException {
		// dataset起始，dataset结束
		writeFlag(InfoDefine.DATASET_FLAG1);
		// 添加表
		int dataTableSize = ds.DataTables.size();
		for (int i = 0; i < dataTableSize; i++) {
			writeDataTable(ds.DataTables.get(i));
		}
		writeFlag(InfoDefine.DATASET_FLAG2);
	}

	/***
	 * 序列化DataTable
	 * @param table
	 * @throws IOException
	 */
	// 保留只写数据
	private void writeDataTable(RCPDataTable table) throws IOException {
		writeFlag(InfoDefine.DATATABLE_FLAG1);
		writeTableHeader(table);

		writeFlag(InfoDefine.DATA_PART_SPLITER);
		writeColumns(table);

		writeFlag(InfoDefine.DATA_PART_SPLITER);
		writeRows(table);

		writeFlag(InfoDefine.DATATABLE_FLAG2);
	}

	// 保留只写数据
	private void writeObject(Object obj) throws IOException {
		if (obj == null) {
			writeFlag(InfoDefine.NULL_FLAG);
		} else {
			// The simple name is matched exactly, e.g. Integer becomes "integer" and a byte array
			// "byte[]". A subclass of ArrayList or HashMap has its own simple name and falls
			// through, and a type not listed in writeTyped adds no bytes.
			writeTyped(obj, obj.getClass().getSimpleName().toLowerCase());
		}
	}

	// 保留只写数据
	private void writeTyped(Object obj, String type) throws IOException {
		if (type.equalsIgnoreCase("string")) {
			writeString(obj.toString());
		} else if (type.equalsIgnoreCase("integer")) {
			writeString(obj.toString());
		} else if (type.equalsIgnoreCase("boolean")) {
			writeString(obj.toString());
		} else if (type.equalsIgnoreCase("double")) {
			writeString(obj.toString());
		} else if (type.equalsIgnoreCase("float")) {
			writeString(obj.toString());
		} else if (type.equalsIgnoreCase("long")) {
			writeString(obj.toString());
		} else if (type.equalsIgnoreCase("date")) {
			writeDate((Date) obj);
		} else if (type.equalsIgnoreCase("arraylist")) {
			writeList((ArrayList<?>) obj);
		} else if (type.equalsIgnoreCase("hashmap")) {
			writeHashMap((HashMap<?, ?>) obj);
		} else if (type.equalsIgnoreCase("rcpdataset")) {
			writeDataSet((RCPDataSet) obj);
		} else if (type.equalsIgnoreCase("rcpdatatable")) {
			writeDataTable((RCPDataTable) obj);
		} else if (type.equalsIgnoreCase("byte[]")) {
			writeBytes((byte[]) obj);
		}
	}

	// 保留只写数据
	private void writeString(String str) throws IOException {
		byte[] dstbuff = RCPBytesConverter.GetBytes(str);
		// Without this, an empty string would add no bytes and vanish between markers, so it is
		// written as the EMPTY_FLAG marker instead.
		if (dstbuff.length == 0) {
			byte[] buff = new byte[2];
			buff[0] = (byte) 0xff;
			buff[1] = InfoDefine.EMPTY_FLAG;
			writeRaw(buff);
		} else {
			writeRaw(dstbuff);
		}
	}

	private <T> void writeList(ArrayList<T> array) throws IOException {
		// Layout: start flag, items separated by KEYVALUE_ITEM_SPLITER, end flag. An empty list is
		// just the two flags.
		writeFlag(InfoDefine.ARRAYLIST_FLAG1);
		int size = array.size();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				writeFlag(InfoDefine.KEYVALUE_ITEM_SPLITER);
			}
			writeObject(array.get(i));
		}
		writeFlag(InfoDefine.ARRAYLIST_FLAG2);
	}

	// 保留只写数据
	private void writeDate(Date obj) throws IOException {
		writeFlag(InfoDefine.DATETIME);
		writeString(String.valueOf(RCPBytesConverter.GetTicks(obj)));
	}

	/***
	 * 序列化RCPHashMap对象
	 * @param map
	 * @throws IOException
	 */
	// 保留只写数据
	private void writeMap(HashMap<String, String> map) throws IOException {
		// Unlike writeHashMap this writes no start or end flag, so an empty map adds nothing and
		// only the surrounding splitters show where it sits.
		if (map.size() == 0)
			return;
		boolean isFirst = true;
		Set<String> ns = map.keySet();
		Iterator<String> it = ns.iterator();
		while (it.hasNext()) {
			if (!isFirst) {
				writeFlag(InfoDefine.KEYVALUE_ITEM_SPLITER);
			} else {
				isFirst = false;
			}
			Object k = it.next();
			String v = map.get(k);
			writeString(k.toString());
			writeFlag(InfoDefine.KEY_VALUE_SPLITER);

			writeObject(v);
		}
	}

	/*** 保留只写数据
	 * 输出字节数据,输出格式 字节标记+字节数据.length+键值分割+原始字节数据
	 * @param by
	 * @throws IOException
	 */
	private void writeBytes(byte[] by) throws IOException {
		// The data may itself contain 0xff, so it cannot be ended by a marker and its decimal
		// length goes first. Three bytes, for example, produce the flag, "3", the key-value
		// splitter, then the three bytes.
		writeFlag(InfoDefine.BYTE_FLAG1);
		writeString(String.valueOf(by.length));
		writeFlag(InfoDefine.KEY_VALUE_SPLITER);
		writeRaw(by);
	}

	/***
	 * 按RCPDataTable的输出格式输出多个DataRow,按对应方式输出行的数据
	 * 输出格式：(行状态)+（行状态与数据格间的分割）+行内的数据格（列间以数据列分割隔开）
	 * [+（行间分割）+ 下一行]
	 * @param table
	 * @throws IOException
	 */
	// 保留只写数据
	private void writeRows(RCPDataTable table) throws IOException {
		ArrayList<String> dataType = table.DataTypes;
		RCPDataList dr = table.GetDataRows();
		// Rows are counted and fetched through sizeAll and getAll, not through the size and get
		// that RowsCount and GetDataRow use.
		int countrows = dr.sizeAll();
		int countcols = table.ColumnNames.size();
		for (int i = 0; i < countrows; i++) {
			if (i > 0) {
				writeFlag(InfoDefine.DATA_ROW_SPLITER);
			}
			// Each row starts with its state as a decimal string, then the splitter, then one cell
			// per column in ColumnNames order.
			writeString(Integer.toString(dr.getAll(i).state));
			writeFlag(InfoDefine.KEYVALUE_ITEM_SPLITER);
			for (int j = 0; j < countcols; j++) {
				if (j > 0) {
					writeFlag(InfoDefine.DATA_COL_SPLITER);
				}
				Object obj = dr.getAll(i).getCellValue(j);
				if (obj == null) {
					writeFlag(InfoDefine.DBNULL_FLAG);
				} else {
					// The column's declared type, not the cell's class, picks the encoding: Byte[]
					// columns get length-prefixed bytes, datetime columns get ticks, and all
					// others get toString text.
					if (dataType.get(j).equalsIgnoreCase("Byte[]")) {
						writeBytes((byte[]) obj);
					} else {
						if (dataType.get(j).equalsIgnoreCase("datetime")) {
							if (obj instanceof Date) {
								writeDate((Date) obj);
							} else {
								String value = obj == null ? null : obj.toString();
								if (TextUtils.isEmpty(value)) {
									writeDate(null);
								} else {
									// A non-Date value in a datetime column is parsed with the
									// Date(String) constructor, which throws
									// IllegalArgumentException on text it cannot parse.
									Date date = new Date(value);
									writeDate(date);
								}
							}
						} else {
							writeString(obj.toString());
						}
					}
				}
			}
		}
	}

	private <K, V> void writeHashMap(HashMap<K, V> map) throws IOException {
		// Same entry layout as writeMap, but wrapped in start and end flags, and keys of any type
		// are written through toString.
		writeFlag(InfoDefine.RCPHASH_FLAG1);
		boolean isFirst = true;
		Set<Map.Entry<K, V>> set = map.entrySet();
		for (Map.Entry<K, V> entry : set) {
			if (!isFirst) {
				writeFlag(InfoDefine.KEYVALUE_ITEM_SPLITER);
			} else {
				isFirst = false;
			}
			K key = entry.getKey();
			V value = entry.getValue();
			writeString(key.toString());
			writeFlag(InfoDefine.KEY_VALUE_SPLITER);
			writeObject(value);
		}
		writeFlag(InfoDefine.RCPHASH_FLAG2);
	}

	// 保留只写数据
	private void writeRaw(byte[] buff) throws IOException {
		out.write(buff, 0, buff.length);
	}

	/***
	 * 该方法用于序列化列集合
	 * @param table
	 * @throws IOException
	 */
	private void writeColumns(RCPDataTable table) throws IOException {
		int colcount = table.ColumnNames.size();
		for (int i = 0; i < colcount; i++) {
			// Columns are separated by the row splitter, and a column's name, type and property
			// map by the column splitter. Two columns give name0 C type0 C map0 R name1 C type1 C
			// map1.
			if (i > 0) {
				writeFlag(InfoDefine.DATA_ROW_SPLITER);
			}
			writeString(table.ColumnNames.get(i));
			writeFlag(InfoDefine.DATA_COL_SPLITER);
			String dtype = table.DataTypes.get(i);

			writeString(dtype);
			writeFlag(InfoDefine.DATA_COL_SPLITER);

			HashMap<String, String> extproperty = table.ColumnExtendedPropertites.get(i);
			writeMap(extproperty);
		}
	}

	/***
	 * 序列化DataTable表头,包括表名，以及表附加属性
	 * @param table
	 * @throws IOException
	 */
	private void writeTableHeader(RCPDataTable table) throws IOException {
		String name = table.TableName;
		writeString(name);
		writeFlag(InfoDefine.DATA_ITEM_SPLITER);
		writeFlag(InfoDefine.DATA_ITEM_SPLITER);
		HashMap<String, String> extproperty = table.ExtendedPropertites;
		writeMap(extproperty);
	}

	/**
	 * Returns the same two bytes that writeFlag emits for DATA_PART_SPLITER.
	 */
	public byte[] GetItemSpliter() {
		byte[] b = new byte[2];
		b[0] = (byte) 0xff;
		b[1] = InfoDefine.DATA_PART_SPLITER;
		return b;
	}

	/**
	 * 序列主入口
	 * @param obj
	 * @throws IOException
	 */
	public void Serialse(Object obj) throws IOException {
		writeObject(obj);
		out.flush();
	}

}
