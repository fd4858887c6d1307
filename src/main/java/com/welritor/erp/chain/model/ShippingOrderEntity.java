/*
 * One delivery order, filled either from a JSON node or from a row of an RCPDataTable, both read
 * under the same column names, which mix Latin and Chinese keys. getOrderStatus turns the numeric
 * state into display text. Only the JSON path reads a state, so orders built from a table always
 * show as waiting.
 */
package com.welritor.erp.chain.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;

public class ShippingOrderEntity {
    protected String guid;
    // 平台订单号
    protected String orderNo;
    // 订单流水号
    protected String orderSN;
    // 下单日期
    protected String orderDate;
    // 收货地址
    protected String orderAddress;
    // 收货人姓名
    protected String customerName;
    // 手机号码
    protected String customerPhone;

    // 0 配送中，1 配送完成，其他为等待配送
    protected int orderStatus;
    /**
     * The JSON, table and test builders set this to "", while the no-argument constructor leaves
     * it null.
     */
    protected String orderType;

    public ShippingOrderEntity() {
    }

    public ShippingOrderEntity(JsonNode jsonNode) {
        guid = jsonNode.get("GUID").asText();
        orderSN = jsonNode.get("ORDERSN").asText();
        orderNo = jsonNode.get("平台订单编号").asText();
        orderDate = jsonNode.get("下单日期").asText();
        orderAddress = jsonNode.get("送货地址").asText();
        customerName = jsonNode.get("收货人姓名").asText();
        customerPhone = jsonNode.get("手机号码").asText();
        // A SHIPSTATE that cannot be read as an int becomes -1, which getOrderStatus shows as
        // 等待配送. A missing key, like any other missing key here, makes get return null, and the
        // call throws NullPointerException.
        orderStatus = jsonNode.get("SHIPSTATE").asInt(-1);
        orderType = "";
    }

    /**
     * location selects the table row that CellFormatter reads for each named column.
     */
    public ShippingOrderEntity(RCPDataTable rcpDataTable, int location) {
        guid = CellFormatter.getTypedValue(rcpDataTable, location, "GUID");
        orderSN = CellFormatter.getTypedValue(rcpDataTable, location, "ORDERSN");
        orderNo = CellFormatter.getTypedValue(rcpDataTable, location, "平台订单编号");
        orderDate = CellFormatter.getTypedValue(rcpDataTable, location, "下单日期");
        orderAddress = CellFormatter.getTypedValue(rcpDataTable, location, "送货地址");
        customerName = CellFormatter.getTypedValue(rcpDataTable, location, "收货人姓名");
        customerPhone = CellFormatter.getTypedValue(rcpDataTable, location, "手机号码");
        orderStatus = -1;
        orderType = "";
    }

    /**
     * Builds a fixed sample order with placeholder values and state -1, without any JSON or table
     * input.
     */
    public static ShippingOrderEntity test() {
        ShippingOrderEntity shippingOrderEntity = new ShippingOrderEntity();
        shippingOrderEntity.guid = "aaaaa";
        shippingOrderEntity.orderNo = "aaaaa";
        shippingOrderEntity.orderNo = "38490275943758923";
        shippingOrderEntity.orderDate = "2016-06-30";
        shippingOrderEntity.orderAddress = "示例省示例市示例区示例路1号";
        shippingOrderEntity.customerName = "测试用户";
        shippingOrderEntity.customerPhone = "10000000000";
        shippingOrderEntity.orderStatus = -1;
        shippingOrderEntity.orderType = "";
        return shippingOrderEntity;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getGuid() {
        return guid;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public String getOrderCustomerName() {
        return customerName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSN() {
        return orderSN;
    }

    /**
     * State 0 gives 配送中..., 1 gives 配送完成, and -1 or any other number gives 等待配送.
     */
    public String getOrderStatus() {
        String state;
        if (orderStatus == 0) {
            state = "配送中...";
        } else if (orderStatus == 1) {
            state = "配送完成";
        } else {
            state = "等待配送";
        }
        return state;
    }

    public String getOrderType() {
        return orderType;
    }
}
