/*
 * Reads one row of a goods-purchase result table into strings and formats them for display as a
 * caption and a styled value line. Every field is copied once in the constructor, by column name,
 * and is never changed after that.
 */
package com.welritor.erp.chain.model;

import android.text.SpannableString;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.library.common.CellFormatter;

public class VIPBuyGoodsBIEntity {

	private final String hh;
	private final String pm;
	private final String gg;
	private final String cd;
	private final String pdw;

	private final String slCount;
	private final String amount;

	/**
	 * Each field takes the cell text of its named column in the given row; the values are kept as
	 * text, so no number parsing happens here.
	 */
	public VIPBuyGoodsBIEntity(RCPDataTable dataTable, int row) {
		//结果集     货号	品名	规格	产地	单位	总数量,总额
				hh = CellFormatter.getTypedValue(dataTable, row, "货号");
				pm = CellFormatter.getTypedValue(dataTable, row, "品名");
				gg = CellFormatter.getTypedValue(dataTable, row, "规格");
				cd = CellFormatter.getTypedValue(dataTable, row, "产地");
				pdw = CellFormatter.getTypedValue(dataTable, row, "单位");
				slCount = CellFormatter.getTypedValue(dataTable, row, "总数量");
				amount = CellFormatter.getTypedValue(dataTable, row, "总额");
	}

	public CharSequence getCaption() {
		return String.format("%s #规格:%s", pm, gg);
	}

	/**
	 * Count, unit and amount are joined into one line, and the style span covers the whole text,
	 * from 0 to its length.
	 */
	public CharSequence getValue() {
		String info = String.format("总数量：%s %s  总金额：%s", slCount, pdw, amount);
		SpannableString valueString = new SpannableString(info);
		TextSpannableStringUtils.setStyleSpan(valueString, 2, 0, valueString.length());
		return valueString;
	}
}
