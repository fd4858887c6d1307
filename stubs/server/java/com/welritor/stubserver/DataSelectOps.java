// Server replacement: the data selects (pickers) of the ERP application server (CloudBaseFacade): the
// pages of a select type's rows that match the input, the alerts of a goods of the sell-order goods
// select, the fields a bill template's edit form adds (bill_edit_field) and their field commands.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;
import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.welritor.rcp.RCPDataTable;
import com.welritor.stubserver.StubServer.Fault;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DataSelectOps {
    private static final int PAGE_SIZE = 10;
    /**
     * The select types: the query of their rows (of the user's company, found by code or name) and
     * the columns shown, the first three being guid, code and name (the others are named as shown).
     */
    private static final Map<String, String> SELECTS = new HashMap<>();
    private static final Map<String, String[][]> COLUMNS = new HashMap<>();

    static {
        SELECTS.put("SUPPLIER", "select guid, code, name, prepay_limit \"预付额度\" from supplier");
        COLUMNS.put("SUPPLIER", new String[][]{col("GUID", "String", null), col("CODE", "String", "编号"), col("NAME", "String", "名称"),
                col("预付额度", "String", "预付额度")});
        SELECTS.put("GOODS", "select guid, code, name, spec \"规格\", unit \"单位\" from goods");
        COLUMNS.put("GOODS", new String[][]{col("GUID", "String", null), col("CODE", "String", "货号"), col("NAME", "String", "品名"),
                col("规格", "String", "规格"), col("单位", "String", "单位")});
        SELECTS.put("662453-SellOrderGoodsSlect", "select guid, code, name, spec \"规格\", price \"零售价\" from goods");
        COLUMNS.put("662453-SellOrderGoodsSlect", new String[][]{col("GUID", "String", null), col("CODE", "String", "货号"),
                col("NAME", "String", "品名"), col("规格", "String", "规格"), col("零售价", "String", "零售价")});
    }

    static void register(final StubServer s) {
        // INPUTINFO: "*" lists all rows, any other text starts the code or name ("%" matching any
        // text). The reply's PAGEFILTER holds the type and input, which later pages send back
        // (the sell-order goods select sends nothing else).
        s.add("CloudBaseFacade.LoadDataSelectData", c -> {
            String pageFilter = c.arg("PAGEFILTER");
            String[] search = pageFilter == null || pageFilter.isEmpty() ? new String[]{c.arg("DATASELECTTYPE"), c.arg("INPUTINFO")}
                    : pageFilter.split("\\|", 2);
            String[][] columns = columns(search[0]);
            String like = "*".equals(search[1]) ? "%" : search[1] + "%";
            int page = Math.max(1, Integer.parseInt(c.arg("PAGE")));
            List<Map<String, Object>> rows = s.query(SELECTS.get(search[0]) + " where company_code = ?"
                            + " and (code like ? or name like ?) order by code limit ? offset ?", c.session("erp").get("COMPANY_CODE"),
                    like, like, PAGE_SIZE + 1, (page - 1) * PAGE_SIZE);
            RCPDataTable table = table(search[0], rows.subList(0, Math.min(PAGE_SIZE, rows.size())), columns);
            table.putExtendedPropertity("HASNEXTPAGE", rows.size() > PAGE_SIZE ? "1" : "0");
            table.putExtendedPropertity("PAGEFILTER", search[0] + "|" + search[1]);
            return table;
        });
        // Arguments: the cells of the goods row (GUID ...). Its stock, then its prices: 单价 is the
        // goods' last purchase price (its retail price if it was never bought).
        s.add("CloudBaseFacade.GetSelectOrderGoodsAlertInfo", c -> {
            Map<String, Object> goods = s.one("select g.unit, g.price, g.vip_price, (select coalesce(sum(k.quantity), 0) from goods_stock k"
                    + " where k.goods_guid = g.guid) stock, (select i.price from bill_item i join bill b on b.guid = i.bill_guid"
                    + " where i.goods_guid = g.guid order by b.bill_date desc limit 1) last_price from goods g"
                    + " where g.guid = ? and g.company_code = ?", c.arg("GUID"), c.session("erp").get("COMPANY_CODE"));
            if (goods == null) {
                throw new Fault("商品不存在:" + c.arg("GUID"));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            String stock = ((BigDecimal) goods.get("STOCK")).stripTrailingZeros().toPlainString();
            rows.add(map("GROUP", "品种提醒", "CAPTION", "库存 " + stock + goods.get("UNIT"), "VALUE", ""));
            rows.add(map("GROUP", "商品价格", "CAPTION", "零售价", "VALUE", goods.get("PRICE")));
            if (goods.get("VIP_PRICE") != null) {
                rows.add(map("GROUP", "商品价格", "CAPTION", "会员价", "VALUE", goods.get("VIP_PRICE")));
            }
            rows.add(map("GROUP", "商品价格", "CAPTION", "单价", "VALUE",
                    goods.get("LAST_PRICE") != null ? goods.get("LAST_PRICE") : goods.get("PRICE")));
            return table("ALERT", rows, col("GROUP", "String", "分组"), col("CAPTION", "String", "提醒"), col("VALUE", "String", "值"));
        });
        // A field command of the bill edit form: CMDNAME with the field's input INPUTINFO and the
        // form's fields "@<column>". RETURNVALUE "0" takes the input (RETURNMSG shown as a note), "1"
        // refuses it with RETURNMSG.
        s.add("CloudBaseFacade.ExecBillEditItemCmd", c -> {
            if (!"CHECKPREPAY".equals(c.arg("CMDNAME"))) {
                return map("RETURNVALUE", "1", "RETURNMSG", "字段命令不存在:" + c.arg("CMDNAME"));
            }
            Map<String, Object> supplier = s.one("select name, prepay_limit from supplier where company_code = ? and name = ?",
                    c.session("erp").get("COMPANY_CODE"), c.arg("@SUPPLIER"));
            if (supplier == null) {
                return map("RETURNVALUE", "1", "RETURNMSG", "请先选择供应商");
            }
            BigDecimal limit = (BigDecimal) supplier.get("PREPAY_LIMIT");
            BigDecimal prepay = new BigDecimal(c.arg("INPUTINFO"));
            if (prepay.compareTo(limit) > 0) {
                return map("RETURNVALUE", "1", "RETURNMSG", "预付款超出" + supplier.get("NAME") + "的预付额度" + limit);
            }
            return map("RETURNVALUE", "0", "RETURNMSG", "预付额度余" + limit.subtract(prepay));
        });
    }

    private static String[][] columns(String type) throws Fault {
        String[][] columns = COLUMNS.get(type);
        if (columns == null) {
            throw new Fault("数据选择不存在:" + type);
        }
        return columns;
    }

    /**
     * Sets the template's edit fields on its edit table: the data select, the fields a pick fills
     * and the field command of a column, which is added to the table when the bill has no such
     * column.
     */
    static void editFields(Call c, RCPDataTable head, String templateGuid) throws SQLException {
        for (Map<String, Object> field : c.server.query("select * from bill_edit_field where template_guid = ? order by seq", templateGuid)) {
            String column = (String) field.get("COLUMN_NAME");
            if (!head.ContainsColumn(column)) {
                HashMap<String, String> props = new HashMap<>();
                props.put("HIDDEN", "0");
                props.put("TITLE", (String) field.get("TITLE"));
                head.AddColumn(column, (String) field.get("DATA_TYPE"), props);
            }
            String[][] keys = {{"DATASELECTDEFINE", "DATA_SELECT"}, {"SELECTOTHER", "SELECT_OTHER"}, {"MASKSTRING", "MASK"}};
            for (String[] prop : keys) {
                if (field.get(prop[1]) != null) {
                    head.GetColExtendedPropertity(column).put(prop[0], (String) field.get(prop[1]));
                }
            }
        }
    }

    /**
     * The name of the row a data select of the template's column picked (by its guid).
     */
    static String picked(Call c, String templateGuid, String column, String guid) throws SQLException, Fault {
        Map<String, Object> field = c.server.one("select data_select from bill_edit_field where template_guid = ? and column_name = ?",
                templateGuid, column);
        String type = field == null ? null : (String) field.get("DATA_SELECT");
        columns(type);
        Map<String, Object> row = c.server.one(SELECTS.get(type) + " where guid = ? and company_code = ?", guid,
                c.session("erp").get("COMPANY_CODE"));
        if (row == null) {
            throw new Fault("数据不存在:" + guid);
        }
        return (String) row.get("NAME");
    }
}
