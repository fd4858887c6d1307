// Server replacement: the POS sale operations of the ERP application server (CloudPosFacade): shopping
// queue numbers, the operator's sales clerk, goods search and prices, a customer's open order and its
// submission.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.text;

import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataTable;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class PosOps {
    /**
     * The columns of an order line, as the cart reads them and as the app fills them to submit.
     */
    private static final String[][] LINE_COLUMNS = columns("GUID", "EMPLOYEEGUID", "EMPLOYEENAME", "MATERIELGUID",
            "MATERIELNAME", "WAREHOUSEGUID", "BATCHNO", "BATCHNUMBER", "OPERATORGUID", "DISCOUNTPRICE", "UNITPRICETAX",
            "AUXQUANTITY", "AMOUNTTAX", "VALIDDATE", "BATCHPRICE", "SN", "APPGUID", "FCOUNT", "SINGLEQUANTITY");

    static void register(final StubServer s) {
        // store code + yyMMdd + the day's sequence, e.g. 0001241214001
        s.add("CloudPosFacade.CreatePOSCustomQueueNO", c -> {
            Map<String, Object> user = c.session("erp");
            String prefix = s.one("select code from store where guid = ?", user.get("STORE_GUID")).get("CODE")
                    + new SimpleDateFormat("yyMMdd").format(new Date());
            Number count = (Number) s.one("select count(*) n from pos_queue where customer_no like ?", prefix + "%").get("N");
            String customerNo = prefix + String.format("%03d", count.intValue() + 1);
            s.update("insert into pos_queue values (?, ?, current_timestamp)", customerNo, user.get("STORE_GUID"));
            return customerNo;
        });
        s.add("CloudPosFacade.GetEmployeeForOperatorBind", c -> Tables.table("EMPLOYEE", s.query("select code, name,"
                + " stock_id stockid from pos_employee where user_guid = ?", c.session("erp").get("GUID")), columns("CODE", "NAME", "STOCKID")));
        s.add("CloudPosFacade.PullPosMobileSelloutData", c -> {
            c.session("erp");
            Map<String, Object> order = s.one("select guid, member_guid from pos_order where customer_no = ? and state = '0'",
                    c.arg("CUSTOMERNO"));
            List<Map<String, Object>> lines = order == null ? Collections.<Map<String, Object>>emptyList()
                    : s.query("select i.guid, i.employee_guid employeeguid, e.name employeename, i.materiel_guid materielguid,"
                    + " g.name materielname, i.warehouse_guid warehouseguid, i.batch_no batchno, i.batch_number batchnumber,"
                    + " o.operator_guid operatorguid, i.quantity auxquantity, i.unit_price unitpricetax, i.amount amounttax, i.sn,"
                    + " i.app_guid appguid, i.fcount, i.single_quantity singlequantity from pos_order_item i"
                    + " join pos_order o on o.guid = i.order_guid join goods g on g.code = i.materiel_guid"
                    + " left join pos_employee e on e.code = i.employee_guid where o.guid = ? order by i.created",
                    order.get("GUID"));
            RCPDataTable table = Tables.table("SELLOUT", lines, LINE_COLUMNS);
            table.putExtendedPropertity("MAINGUID", order == null ? "" : (String) order.get("GUID"));
            table.putExtendedPropertity("MEMBERGUID", order == null ? "" : (String) order.get("MEMBER_GUID"));
            table.putExtendedPropertity("POSCHANGEPRICE", "0");
            return table;
        });
        // A code, a barcode or part of the name; goods out of stock only when ISSHOWZEROCOUNT is "1".
        s.add("CloudPosFacade.PosDataSelectForMateriel", c -> {
            c.session("erp");
            String input = c.arg("INPUTINFO");
            RCPDataTable table = Tables.table("MATERIEL", s.query("select g.guid, g.code \"货号\", g.name \"品名\", g.spec \"规格\", g.unit \"单位\","
                    + " g.price \"零售价\", coalesce(k.quantity, 0) \"库存\", g.need_batch \"选择批次\", g.is_monitor ismonitor"
                    + " from goods g left join goods_stock k on k.goods_guid = g.guid and k.stock_id = ?"
                    + " where (g.code = ? or g.barcode = ? or g.name like ?) and (? = '1' or k.quantity > 0) order by g.code",
                    c.arg("STOCKID"), input, input, "%" + input + "%", c.arg("ISSHOWZEROCOUNT")), Tables.col("GUID", "String", null),
                    Tables.col("货号", "String", "货号"), Tables.col("品名", "String", "品名"), Tables.col("规格", "String", "规格"),
                    Tables.col("单位", "String", "单位"), Tables.col("零售价", "String", "零售价"), Tables.col("库存", "String", "库存"),
                    Tables.col("选择批次", "String", null), Tables.col("ISMONITOR", "String", null));
            table.putExtendedPropertity("HASNEXTPAGE", "0");
            return table;
        });
        s.add("CloudPosFacade.GetMobileMaterielPrice", c -> {
            c.session("erp");
            Map<String, Object> goods = s.one("select price, vip_price from goods where guid = ?", c.arg("MATERIELGUID"));
            if (goods == null) {
                throw new StubServer.Fault("商品不存在");
            }
            boolean vip = c.arg("VIPGUID") != null && !c.arg("VIPGUID").isEmpty() && goods.get("VIP_PRICE") != null;
            return SignInOps.map("Price", String.valueOf(goods.get(vip ? "VIP_PRICE" : "PRICE")));
        });
        s.add("CloudPosFacade.GetSubmitDataConfig", c -> {
            c.session("erp");
            return Tables.table("SELLOUT", Collections.<Map<String, Object>>emptyList(), LINE_COLUMNS);
        });
        // An empty reply means the order was saved, any other text is the reason it was not.
        s.add("CloudPosFacade.PosSubmitOrder", c -> {
            Map<String, Object> user = c.session("erp");
            RCPDataTable order = (RCPDataTable) c.args;
            for (int i = 0; i < order.RowsCount(); i++) {
                String code = text(order.GetDataRow(i), "MATERIELGUID");
                if (s.one("select guid from goods where code = ?", code) == null) {
                    return "商品不存在:" + code;
                }
            }
            String guid = order.GetExtendedPropertity("MAINGUID");
            if (guid == null || guid.isEmpty()) {
                if (order.RowsCount() == 0) {
                    return "订单中没有商品";
                }
                guid = UUID.randomUUID().toString();
                s.update("insert into pos_order values (?, ?, ?, ?, ?, current_timestamp, '0')", guid,
                        order.GetExtendedPropertity("CUSTOMERNO"), order.GetExtendedPropertity("MEMBERGUID"),
                        order.GetExtendedPropertity("POSNAME"), user.get("GUID"));
            } else if (s.one("select guid from pos_order where guid = ? and state = '0'", guid) == null) {
                return "订单不存在或已结算";
            }
            String recycled = order.GetExtendedPropertity("RECYCLEITEMS");
            for (String line : recycled == null ? new String[0] : recycled.split(",")) {
                s.update("delete from pos_order_item where guid = ? and order_guid = ?", line, guid);
            }
            for (int i = 0; i < order.RowsCount(); i++) {
                RCPDataRow row = order.GetDataRow(i);
                Object[] values = {text(row, "MATERIELGUID"), text(row, "EMPLOYEEGUID"), text(row, "WAREHOUSEGUID"), text(row, "BATCHNO"),
                        text(row, "BATCHNUMBER"), text(row, "AUXQUANTITY"), text(row, "UNITPRICETAX"), text(row, "AMOUNTTAX"),
                        text(row, "SN"), text(row, "APPGUID"), text(row, "FCOUNT"), text(row, "SINGLEQUANTITY"),
                        row.state == 16 ? text(row, "GUID") : UUID.randomUUID().toString(), guid};
                s.update(row.state == 16 ? "update pos_order_item set materiel_guid = ?, employee_guid = ?, warehouse_guid = ?,"
                        + " batch_no = ?, batch_number = ?, quantity = ?, unit_price = ?, amount = ?, sn = ?, app_guid = ?,"
                        + " fcount = ?, single_quantity = ? where guid = ? and order_guid = ?"
                        : "insert into pos_order_item (materiel_guid, employee_guid, warehouse_guid, batch_no, batch_number,"
                        + " quantity, unit_price, amount, sn, app_guid, fcount, single_quantity, guid, order_guid, created)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp)", values);
            }
            return "";
        });
    }

    /**
     * Text columns without captions.
     */
    private static String[][] columns(String... names) {
        String[][] columns = new String[names.length][];
        for (int i = 0; i < names.length; i++) {
            columns[i] = Tables.col(names[i], "String", null);
        }
        return columns;
    }
}
