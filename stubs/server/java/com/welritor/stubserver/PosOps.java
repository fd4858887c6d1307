// Server replacement: the POS sale operations of the ERP application server (CloudPosFacade): shopping
// queue numbers, the operator's sales clerk and the store's clerks to pick, goods search and prices, a
// customer's open order (with the operator's right to change prices), its submission and voiding; the store's
// settled sell-out bills and their lines (reprint), a member's purchase records
// (CloudBaseFacade.GetVIPBuyRecord) and the symptom-based drug combinations (CloudBaseFacade).
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.text;

import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataSet;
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
            "AUXQUANTITY", "AMOUNTTAX", "VALIDDATE", "BATCHPRICE", "SN", "APPGUID", "FCOUNT", "SINGLEQUANTITY", "MATERIELSPEC");
    /**
     * The lines of an order (by its GUID), in the LINE_COLUMNS names.
     */
    private static final String SELECT_LINES = "select i.guid, i.employee_guid employeeguid, e.name employeename,"
            + " i.materiel_guid materielguid, g.name materielname, i.warehouse_guid warehouseguid, i.batch_no batchno,"
            + " i.batch_number batchnumber, o.operator_guid operatorguid, i.quantity auxquantity, i.unit_price unitpricetax,"
            + " i.amount amounttax, i.sn, i.app_guid appguid, i.fcount, i.single_quantity singlequantity, g.spec materielspec"
            + " from pos_order_item i"
            + " join pos_order o on o.guid = i.order_guid join goods g on g.code = i.materiel_guid"
            + " left join pos_employee e on e.code = i.employee_guid where o.guid = ? order by i.created, g.code";
    /**
     * A purchased goods line as the member's consumption records show it.
     */
    private static final String[][] PURCHASE = {Tables.col("日期", "String", "日期"), Tables.col("门店编号", "String", "门店编号"),
            Tables.col("门店名称", "String", "门店名称"), Tables.col("会员编号", "String", "会员编号"), Tables.col("货号", "String", "货号"),
            Tables.col("品名", "String", "品名"), Tables.col("规格", "String", "规格"), Tables.col("产地", "String", "产地"),
            Tables.col("单位", "String", "单位"), Tables.col("数量", "Decimal", "数量"), Tables.col("单价", "Decimal", "单价"),
            Tables.col("金额", "Decimal", "金额")};
    /**
     * A drug combination: symptom, name and what it does.
     */
    private static final String[][] COMBIN = {Tables.col("GUID", "String", null), Tables.col("NAME", "String", "组合名称"),
            Tables.col("KEYWORD", "String", "症状"), Tables.col("SUMMARY", "String", "说明")};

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
        // The clerks of the operator's store by code or part of the name (INPUTINFO).
        s.add("CloudPosFacade.PosDataSelectForEmployee", c -> {
            String input = c.arg("INPUTINFO");
            RCPDataTable table = Tables.table("EMPLOYEE", s.query("select e.code \"代码\", e.name \"名称\", e.stock_id \"默认仓库\""
                    + " from pos_employee e join users u on u.guid = e.user_guid where u.store_guid = ? and (e.code = ? or e.name like ?)"
                    + " order by e.code", c.session("erp").get("STORE_GUID"), input, "%" + input + "%"), Tables.col("代码", "String", "代码"),
                    Tables.col("名称", "String", "名称"), Tables.col("默认仓库", "String", "默认仓库"));
            table.putExtendedPropertity("HASNEXTPAGE", "0");
            return table;
        });
        s.add("CloudPosFacade.PullPosMobileSelloutData", c -> {
            Map<String, Object> user = c.session("erp");
            Map<String, Object> order = s.one("select guid, member_guid from pos_order where customer_no = ? and state = '0'",
                    c.arg("CUSTOMERNO"));
            List<Map<String, Object>> lines = order == null ? Collections.<Map<String, Object>>emptyList()
                    : s.query(SELECT_LINES, order.get("GUID"));
            RCPDataTable table = Tables.table("SELLOUT", lines, LINE_COLUMNS);
            table.putExtendedPropertity("MAINGUID", order == null ? "" : (String) order.get("GUID"));
            table.putExtendedPropertity("MEMBERGUID", order == null ? "" : (String) order.get("MEMBER_GUID"));
            // "1": the operator may change a line's price.
            Map<String, Object> right = s.one("select change_price from pos_operator where user_guid = ?", user.get("GUID"));
            table.putExtendedPropertity("POSCHANGEPRICE", right == null ? "0" : (String) right.get("CHANGE_PRICE"));
            // How the cart labels a line: [columns of block 0][of block 1], their captions, and for each
            // column [field of the picked goods row,column].
            List<Map<String, Object>> layout = s.query("select listagg(column_name, ',') within group (order by seq) block_columns,"
                    + " listagg(caption, ',') within group (order by seq) block_captions,"
                    + " listagg('[' || pick_key || ',' || column_name || ']', '') within group (order by seq) block_backfill"
                    + " from pos_cart_layout where company_code = ? group by block_no order by block_no", user.get("COMPANY_CODE"));
            if (!layout.isEmpty()) {
                StringBuilder columns = new StringBuilder();
                StringBuilder captions = new StringBuilder();
                StringBuilder backfill = new StringBuilder();
                for (Map<String, Object> block : layout) {
                    columns.append('[').append(block.get("BLOCK_COLUMNS")).append(']');
                    captions.append('[').append(block.get("BLOCK_CAPTIONS")).append(']');
                    backfill.append(block.get("BLOCK_BACKFILL"));
                }
                table.putExtendedPropertity("BLOCKLAYOUTCOLUMN", columns.toString());
                table.putExtendedPropertity("BLOCKLAYOUTCAPTION", captions.toString());
                table.putExtendedPropertity("MATERIELBACKFILL", backfill.toString());
            }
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
        // The order's GUID (MAINGUID of the cart): an open order is voided (state '2'); an empty reply
        // means voided, any other text is the reason it was not.
        s.add("CloudPosFacade.PosInvalidOrder", c -> {
            c.session("erp");
            return s.update("update pos_order set state = '2' where guid = ? and state = '0'", c.args) == 1 ? "" : "订单不存在或已结算";
        });
        // The settled sell-out bills of the operator's store, newest first.
        s.add("CloudPosFacade.QueryPOSSelloutBill", c -> Tables.table("SELLOUT", s.query("select b.bill_no billno,"
                + " '零售' billtype, formatdatetime(b.created, 'yyyy-MM-dd') billdate,"
                + " formatdatetime(b.created, 'yyyy-MM-dd HH:mm:ss') billtime, o.customer_no customerno,"
                + " o.member_guid memberguid, m.name membername from pos_sellout b join pos_order o on o.guid = b.order_guid"
                + " join users u on u.guid = o.operator_guid left join vip_member m on m.guid = o.member_guid"
                + " where u.store_guid = ? order by b.created desc", c.session("erp").get("STORE_GUID")),
                columns("BILLNO", "BILLTYPE", "BILLDATE", "BILLTIME", "CUSTOMERNO", "MEMBERGUID", "MEMBERNAME")));
        // BILLNO: a sell-out bill's lines, its customer number and member in the table's properties.
        s.add("CloudPosFacade.QueryPOSSelloutBillDetail", c -> {
            c.session("erp");
            Map<String, Object> order = s.one("select o.guid, o.customer_no, o.member_guid from pos_sellout b"
                    + " join pos_order o on o.guid = b.order_guid where b.bill_no = ?", c.arg("BILLNO"));
            if (order == null) {
                throw new StubServer.Fault("单据" + c.arg("BILLNO") + "不存在");
            }
            RCPDataTable table = Tables.table("SELLOUT", s.query(SELECT_LINES, order.get("GUID")), LINE_COLUMNS);
            table.putExtendedPropertity("CUSTOMERNO", (String) order.get("CUSTOMER_NO"));
            table.putExtendedPropertity("MEMBERGUID", order.get("MEMBER_GUID") == null ? "" : (String) order.get("MEMBER_GUID"));
            return table;
        });
        // VIPCODE, BEGINDATE, ENDDATE (yyyy-MM-dd): the goods lines of the member's settled bills of those days.
        s.add("CloudBaseFacade.GetVIPBuyRecord", c -> {
            c.session("erp");
            return Tables.table("VIPBUYRECORD", s.query("select formatdatetime(b.created, 'yyyy-MM-dd') \"日期\","
                    + " st.code \"门店编号\", st.name \"门店名称\", m.code \"会员编号\", g.code \"货号\", g.name \"品名\","
                    + " g.spec \"规格\", og.origin \"产地\", g.unit \"单位\", i.quantity \"数量\", i.unit_price \"单价\","
                    + " i.amount \"金额\" from pos_sellout b join pos_order p on p.guid = b.order_guid"
                    + " join pos_order_item i on i.order_guid = p.guid join vip_member m on m.guid = p.member_guid"
                    + " join users u on u.guid = p.operator_guid join store st on st.guid = u.store_guid"
                    + " join goods g on g.code = i.materiel_guid left join goods_origin og on og.goods_guid = g.guid"
                    + " where m.code = ? and b.created >= parsedatetime(?, 'yyyy-MM-dd')"
                    + " and b.created < dateadd('DAY', 1, parsedatetime(?, 'yyyy-MM-dd')) order by b.created desc, g.code",
                    c.arg("VIPCODE"), c.arg("BEGINDATE"), c.arg("ENDDATE")), PURCHASE);
        });
        // Empty: the drug combinations are served by the account's own ERP facade.
        s.add("CloudPosFacade.GetRelatedSalesServerUrl", c -> {
            c.session("erp");
            return "";
        });
        // The company's symptom keywords, most searched first.
        s.add("CloudBaseFacade.GetDiseaseKeywordHeat", c -> Tables.table("HEAT", s.query("select keyword \"KEY\" from drug_combin"
                + " where company_code = ? group by keyword order by sum(heat) desc, keyword",
                c.session("erp").get("COMPANY_CODE")), columns("KEY")));
        // KEY: part of a symptom or of a combination's name. The rows open the combination's details
        // (RELATIONFIELDS: [key column,data source]); ITEMFORMAT gives the row's state, title and subtitle.
        s.add("CloudBaseFacade.SearchDrugCombin", c -> {
            String key = "%" + c.arg("KEY") + "%";
            RCPDataTable table = Tables.table("DRUGCOMBIN", s.query("select guid, keyword, name, summary from drug_combin"
                    + " where company_code = ? and (keyword like ? or name like ?) order by heat desc, guid",
                    c.session("erp").get("COMPANY_CODE"), key, key), COMBIN);
            table.putExtendedPropertity("BILLTEMPLATE", "BT-DRUGCOMBIN");
            table.putExtendedPropertity("RELATIONFIELDS", "[GUID,DRUGCOMBIN]");
            table.putExtendedPropertity("ITEMFORMAT", "[KEYWORD][NAME][SUMMARY]");
            return table;
        });
        // GUID: the combination (header table) and its goods; the lines of a replace group other than
        // the default one are its alternatives.
        s.add("CloudBaseFacade.GetDrugCombinDescData", c -> {
            List<Map<String, Object>> combin = s.query("select guid, keyword, name, summary from drug_combin"
                    + " where guid = ? and company_code = ?", c.arg("GUID"), c.session("erp").get("COMPANY_CODE"));
            if (combin.isEmpty()) {
                throw new StubServer.Fault("用药组合不存在");
            }
            RCPDataSet set = new RCPDataSet();
            set.DataTables.add(Tables.table("DRUGCOMBIN", combin, COMBIN));
            set.DataTables.add(Tables.table("DRUGCOMBINDETAIL", s.query("select g.name, g.spec, g.code hh, g.price lsj, g.unit,"
                    + " d.detail_no detailno, d.replace_no replaceno, d.is_default isdefault, d.ztfl_name ztflname"
                    + " from drug_combin_item d join goods g on g.guid = d.goods_guid where d.combin_guid = ?"
                    + " order by d.detail_no", c.arg("GUID")), Tables.col("NAME", "String", "品名"),
                    Tables.col("SPEC", "String", "规格"), Tables.col("HH", "String", "货号"), Tables.col("LSJ", "Decimal", "零售价"),
                    Tables.col("UNIT", "String", "单位"), Tables.col("DETAILNO", "String", null),
                    Tables.col("REPLACENO", "String", null), Tables.col("ISDEFAULT", "String", null),
                    Tables.col("ZTFLSX", "String", null), Tables.col("ZTFLNAME", "String", null)));
            return set;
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
