// Server replacement: the delivery (O2O) order operations of the app server: an operator's orders
// still to deliver, the ones delivered today, an order's detail, and starting and completing a
// delivery. Replies carry "error" ("" when none) and "data".
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShippingOps {
    private static final String ORDER = "select o.guid, o.order_sn, o.platform_no, formatdatetime(o.order_date, 'yyyy-MM-dd') order_date,"
            + " o.address, o.consignee, o.phone, o.ship_state, o.bill_type, o.is_pay,"
            + " (select sum(quantity) from ship_order_item where order_guid = o.guid) quantity,"
            + " (select sum(quantity * price) from ship_order_item where order_guid = o.guid) amount from ship_order o";

    static void register(final StubServer s) {
        s.add("handle.QueryNeedShippingOrders", c -> {
            c.appUser();
            List<Object> orders = new ArrayList<>();
            for (Map<String, Object> o : s.query(ORDER + " where o.operator = ? and o.ship_state <> 1 order by o.order_date, o.order_sn",
                    c.arg("OPERATOR"))) {
                orders.add(order(o));
            }
            return map("error", "", "data", orders);
        });
        s.add("handle.QueryTodayShipOrderCount", c -> {
            c.appUser();
            return map("error", "", "data", new Object[]{map("SHIPCOUNT", s.one("select count(*) n from ship_order where operator = ?"
                    + " and ship_state = 1 and cast(shipped as date) = current_date", c.arg("OPERATOR")).get("N"))});
        });
        s.add("handle.QueryNeedShippingOrderInfo", c -> {
            c.appUser();
            Map<String, Object> o = s.one(ORDER + " where o.guid = ?", c.arg("ORDERGUID"));
            if (o == null) {
                return map("error", "订单不存在");
            }
            Map<String, Object> info = order(o);
            info.putAll(map("BILLTYPE", o.get("BILL_TYPE"), "订单数量", o.get("QUANTITY"), "订单金额", o.get("AMOUNT"), "ISPAY", o.get("IS_PAY")));
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> g : s.query("select i.order_guid, g.code, g.name, g.spec, i.quantity, i.price from ship_order_item i"
                    + " join goods g on g.guid = i.goods_guid where i.order_guid = ? order by g.code", o.get("GUID"))) {
                goods.add(map("WXSYORDERGUID", g.get("ORDER_GUID"), "HH", g.get("CODE"), "PM", g.get("NAME"), "GG", g.get("SPEC"),
                        "QUANTITY", g.get("QUANTITY"), "PRICE", g.get("PRICE")));
            }
            return map("error", "", "data", map("ORDERINFO", new Object[]{info}, "ORDERDETAIL", goods));
        });
        // A waiting order of the operator goes on the way; the consignee's phone is kept for the notice.
        s.add("handle.PrepareShippingOrderQueue", c -> {
            c.appUser();
            int n = s.update("update ship_order set ship_state = 0, notify_phone = ? where guid = ? and operator = ? and ship_state = -1",
                    c.arg("NOTIFYPHONE"), c.arg("ORDERGUID"), c.arg("OPERATOR"));
            return map("error", "", "data", map("RETURNMESSAGE", n == 0 ? "订单不是待配送状态" : ""));
        });
        s.add("handle.CompleteShippingOrderQueue", c -> {
            c.appUser();
            int n = s.update("update ship_order set ship_state = 1, shipped = current_timestamp where guid = ? and operator = ?"
                    + " and ship_state = 0", c.arg("ORDERGUID"), c.arg("OPERATOR"));
            return map("error", "", "data", map("RETURNMESSAGE", n == 0 ? "订单不在配送中" : ""));
        });
    }

    private static Map<String, Object> order(Map<String, Object> o) {
        return map("GUID", o.get("GUID"), "ORDERSN", o.get("ORDER_SN"), "平台订单编号", o.get("PLATFORM_NO"), "下单日期", o.get("ORDER_DATE"),
                "送货地址", o.get("ADDRESS"), "收货人姓名", o.get("CONSIGNEE"), "手机号码", o.get("PHONE"), "SHIPSTATE", o.get("SHIP_STATE"));
    }
}
