/*
 * Builds a shipping order from a JSON response. The JSON constructor reads header fields from the
 * first element of the ORDERINFO array, plus pay and GPS values when they are present. It turns
 * each element of the ORDERDETAIL array into an OrderGoodsItem in an internal list, which callers
 * read by index. The inherited orderStatus is shared by the parse, the two change methods and
 * getShippingState, which maps it to a ShippingState. A static factory builds a fixed sample order
 * without any input.
 */
package com.welritor.erp.chain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShippingOrderInfoEntity extends ShippingOrderEntity {

	/**
	 * True only when the response carried ISPAY; without it isPay stays false, so check this flag
	 * before treating false as unpaid.
	 */
	public boolean hasIsPayParam = false;
	public boolean isPay = false;

	/**
	 * Set only when both LAT and LNG are present; otherwise lat and lng stay null.
	 */
	public boolean hasGPSParam = false;
	public String lat;
	public String lng;

	public enum ShippingState {
		NONE,
		WAIT,
		SHIPPING,
		COMPLETE
	}

	private BigDecimal shippingGoodsAmount;
	private int shippingGoodsCount = 0;
	private final List<OrderGoodsItem> goodsItems = new ArrayList<>();

	/**
	 * The sample has status -1, so getShippingState gives WAIT, and five identical goods lines.
	 */
	public static ShippingOrderInfoEntity test() {
		ShippingOrderInfoEntity entity = new ShippingOrderInfoEntity();
		entity.guid = "aaaaa";
		entity.orderNo = "aaaaa";
		entity.orderNo = "38490275943758923";
		entity.orderDate = "2016-06-30";
		entity.orderAddress = "示例省示例市示例区示例路1号示例省示例市示例区示例路1号"
				+ "示例省示例市示例区示例路1号";
		entity.customerName = "张三";
		entity.customerPhone = "13800000000";
		entity.orderStatus = -1;
		entity.orderType = "";
		entity.shippingGoodsCount = 9;
		entity.shippingGoodsAmount = new BigDecimal(900.9);
		{
			OrderGoodsItem item = new OrderGoodsItem();
			item.guid = "dafafa";
			item.PM = "999感冒冲剂";
			item.GG="11克/袋";
			item.quantity = 10;
			entity.goodsItems.add(item);
		}
		{
			OrderGoodsItem item = new OrderGoodsItem();
			item.guid = "dafafa";
			item.PM = "999感冒冲剂";
			item.GG="11克/袋";
			item.quantity = 10;
			entity.goodsItems.add(item);
		}
		{
			OrderGoodsItem item = new OrderGoodsItem();
			item.guid = "dafafa";
			item.PM = "999感冒冲剂";
			item.GG="11克/袋";
			item.quantity = 10;
			entity.goodsItems.add(item);
		}
		{
			OrderGoodsItem item = new OrderGoodsItem();
			item.guid = "dafafa";
			item.PM = "999感冒冲剂";
			item.GG="11克/袋";
			item.quantity = 10;
			entity.goodsItems.add(item);
		}
		{
			OrderGoodsItem item = new OrderGoodsItem();
			item.guid = "dafafa";
			item.PM = "999感冒冲剂";
			item.GG="11克/袋";
			item.quantity = 10;
			entity.goodsItems.add(item);
		}
		return entity;
	}

	public ShippingOrderInfoEntity() {
	}

	/**
	 * Expects ORDERINFO as a non-empty array and ORDERDETAIL present; Jackson's get returns null
	 * for a missing key or index, so any absent key here ends in a NullPointerException.
	 */
	public ShippingOrderInfoEntity(JsonNode rootNode) {
		JsonNode orderInfoNode = rootNode.get("ORDERINFO");
		JsonNode orderInfo = orderInfoNode.get(0);

		guid = orderInfo.get("GUID").asText();
		orderSN = orderInfo.get("ORDERSN").asText();
		orderNo = orderInfo.get("平台订单编号").asText();
		orderDate = orderInfo.get("下单日期").asText();
		orderAddress = orderInfo.get("送货地址").asText();
		customerName = orderInfo.get("收货人姓名").asText();
		customerPhone = orderInfo.get("手机号码").asText();
		// asInt(-1) falls back to -1, which maps to WAIT, when SHIPSTATE can't be read as an int.
		orderStatus = orderInfo.get("SHIPSTATE").asInt(-1);
		orderType = orderInfo.get("BILLTYPE").asText();
		shippingGoodsCount = orderInfo.get("订单数量").asInt();
		// The amount passes through a double, and BigDecimal.valueOf uses its shortest decimal
		// text, so 900.9 stays 900.9.
		shippingGoodsAmount = BigDecimal.valueOf(orderInfo.get("订单金额").asDouble());

		// Reset before checking, so the flag reflects only this response.
		hasIsPayParam = false;
		if (orderInfo.has("ISPAY")) {
			hasIsPayParam = true;
			// Only the text "1" counts as paid; a numeric 1 also reads as "1", while "true" or "0"
			// give false.
			isPay = TextUtils.equals("1", orderInfo.get("ISPAY").asText());
		}

		hasGPSParam = false;
		if (orderInfo.has("LAT") && orderInfo.has("LNG")) {
			hasGPSParam = true;
			// asText("0") returns "0" only for a JSON null coordinate; any other value is kept as
			// its text.
			lat = orderInfo.get("LAT").asText("0");
			lng = orderInfo.get("LNG").asText("0");
		}

		JsonNode orderDetailNode = rootNode.get("ORDERDETAIL");
		// Items are added in array order, so getGoodsItem(i) matches the i-th ORDERDETAIL element.
		int size = orderDetailNode.size();
		JsonNode detailInfo;
		for (int i = 0; i < size; i++) {
			detailInfo = orderDetailNode.get(i);
			OrderGoodsItem goodsItem = new OrderGoodsItem(detailInfo);
			goodsItems.add(goodsItem);
		}
	}

	public int getGoodsItemsCount() {
		return goodsItems.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getGoodsItemsCount() - 1.
	 */
	public OrderGoodsItem getGoodsItem(int index) {
		return goodsItems.get(index);
	}

	/**
	 * Changes only the local status; 1 maps to COMPLETE in getShippingState.
	 */
	public void changeCompleteShipping() {
		orderStatus = 1;
	}

	/**
	 * Changes only the local status; 0 maps to SHIPPING in getShippingState.
	 */
	public void changeStartShipping() {
		orderStatus = 0;
	}

	/**
	 * -1 gives WAIT, 0 SHIPPING, 1 COMPLETE, and any other value, for example 2, gives NONE.
	 */
	public ShippingState getShippingState() {
		return orderStatus == -1 ? ShippingState.WAIT : orderStatus == 0 ? ShippingState.SHIPPING :
				orderStatus == 1 ?
						ShippingState.COMPLETE : ShippingState.NONE;
	}

	public BigDecimal getShippingGoodsAmount() {
		return shippingGoodsAmount;
	}

	public int getShippingGoodsCount() {
		return shippingGoodsCount;
	}

	public static class OrderGoodsItem {
		public String guid;
		public String HH;
		public String PM;
		public String GG;
		public int quantity;
		public BigDecimal amount;

		public OrderGoodsItem() {
		}

		/**
		 * parseInt and parseDouble throw NumberFormatException when the cell text isn't a number.
		 * The price goes through new BigDecimal(double), which keeps the double's exact binary
		 * value (0.1 becomes a long decimal), unlike the JSON constructor.
		 */
		public OrderGoodsItem(RCPDataTable dataTable, int row) {
			guid = CellFormatter.getTypedValue(dataTable, row, "WXSYORDERGUID");
			HH = CellFormatter.getTypedValue(dataTable, row, "HH");
			PM = CellFormatter.getTypedValue(dataTable, row, "PM");
			GG = CellFormatter.getTypedValue(dataTable, row, "GG");
			quantity = Integer.parseInt(CellFormatter.getTypedValue(dataTable, row, "QUANTITY"));
			double value = Double.parseDouble(CellFormatter.getTypedValue(dataTable, row, "PRICE"));
			amount = new BigDecimal(value);
		}

		/**
		 * A missing key throws NullPointerException; non-numeric QUANTITY or PRICE text reads as
		 * 0.
		 */
		public OrderGoodsItem(JsonNode detailInfo) {
			guid = detailInfo.get("WXSYORDERGUID").asText();//WXSYORDERGUID
			HH = detailInfo.get("HH").asText();//HH
			PM = detailInfo.get("PM").asText();//PM
			GG = detailInfo.get("GG").asText();//GG
			quantity = detailInfo.get("QUANTITY").asInt();//QUANTITY
			double asDouble = detailInfo.get("PRICE").asDouble();//PRICE
			amount = BigDecimal.valueOf(asDouble);
		}
	}
}
