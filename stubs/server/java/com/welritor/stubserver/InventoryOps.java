// Server replacement: the stock-taking operations of the ERP application server
// (CloudInventoryFacade): the company's inventory settings, counting devices, plans and their scopes, the
// goods to count with their batches and the counted quantities, spot checks, the re-count table with its
// re-counted quantities, and the completion of a plan or of its spot check.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.welritor.rcp.RCPDataTable;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class InventoryOps {
    static void register(final StubServer s) {
        // "" = the inventory runs on this ERP server; otherwise "url|@database".
        s.add("CloudInventoryFacade.GetInventoryServerUrl", c -> config(c).get("SERVER_URL"));
        // type[menus], e.g. HEAD[1,2,3]
        s.add("CloudInventoryFacade.GetInventoryConfig", c -> config(c).get("CONFIG"));
        s.add("CloudInventoryFacade.CheckInventoryRight", c -> {
            c.session("erp");
            return "true";
        });
        s.add("CloudInventoryFacade.GetInventoryDeviceCode", c -> {
            Map<String, Object> device = s.one("select code from inventory_device where device_id = ? and company_code = ?",
                    String.valueOf(c.args), c.session("erp").get("COMPANY_CODE"));
            return device == null ? "" : device.get("CODE");
        });
        // Numbers the device PD01, PD02, ... in its company; a registered device keeps its code.
        s.add("CloudInventoryFacade.RegistInventoryDevice", c -> {
            Object company = c.session("erp").get("COMPANY_CODE");
            Map<String, Object> device = s.one("select code from inventory_device where device_id = ? and company_code = ?",
                    String.valueOf(c.args), company);
            if (device != null) {
                return device.get("CODE");
            }
            Number count = (Number) s.one("select count(*) n from inventory_device where company_code = ?", company).get("N");
            String code = String.format("PD%02d", count.intValue() + 1);
            s.update("insert into inventory_device values (?, ?, ?)", String.valueOf(c.args), company, code);
            return code;
        });
        // The open plans (of the method PDBILLTYPE, if sent) whose number or name contains the input.
        s.add("CloudInventoryFacade.InventoryBillNoSelect", c -> page(table("PLANS", s.query("select bill_no \"方案编号\", name \"方案名称\","
                        + " scope_code \"范围编号\", scope_name \"范围名称\" from inventory_plan where company_code = ? and (? = -1 or method = ?)"
                        + " and state = '0' and (bill_no like ? or name like ?) order by bill_no", c.session("erp").get("COMPANY_CODE"),
                method(c), method(c), "%" + c.arg("INPUTINFO") + "%", "%" + c.arg("INPUTINFO") + "%"),
                col("方案编号", "String", "方案编号"), col("方案名称", "String", "方案名称"), col("范围编号", "String", "范围编号"),
                col("范围名称", "String", "范围名称"))));
        // The open plans' scopes (of the method PDBILLTYPE, the store method when not sent) whose code or name
        // contains the input.
        s.add("CloudInventoryFacade.InventoryDataSelectForUnit", c -> page(table("SCOPES", s.query("select distinct scope_code \"范围编号\","
                        + " scope_name \"范围名称\" from inventory_plan where company_code = ? and method = ? and state = '0'"
                        + " and (scope_code like ? or scope_name like ?) order by scope_code", c.session("erp").get("COMPANY_CODE"),
                storeMethod(c), "%" + c.arg("INPUTINFO") + "%", "%" + c.arg("INPUTINFO") + "%"),
                col("范围编号", "String", "范围编号"), col("范围名称", "String", "范围名称"))));
        // The open plan of the scope FDBS (and method, the store method when not sent); "" when there is none.
        s.add("CloudInventoryFacade.GetInventoryBillNo", c -> {
            Map<String, Object> plan = s.one("select bill_no from inventory_plan where company_code = ? and scope_code = ?"
                    + " and method = ? and state = '0' order by bill_no", c.session("erp").get("COMPANY_CODE"), c.arg("FDBS"), storeMethod(c));
            return plan == null ? "" : plan.get("BILL_NO");
        });
        // Completes the open plan DJBH of the scope FDBS; an empty reply means done, any other text is the reason it was not.
        s.add("CloudInventoryFacade.InventoryComplete", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            if (!plan.get("SCOPE_CODE").equals(c.arg("FDBS"))) {
                return "盘点范围不属于该方案:" + c.arg("FDBS");
            }
            s.update("update inventory_plan set state = '1' where bill_no = ?", plan.get("BILL_NO"));
            return "";
        });
        // The batches of the goods (code or barcode INPUTINFO) with their book stock and the quantity of each
        // batch counted for the plan so far (spot-checked, for PDFORM FORM_CHECK).
        s.add("CloudInventoryFacade.InventoryDataSelectForBatchNo", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            String counts = "FORM_CHECK".equals(c.arg("PDFORM")) ? "inventory_spot_check" : "inventory_count";
            return page(table("BATCHES", s.query("select b.batch_no \"批号\", b.expiry \"有效期\", b.quantity \"BOOKQUANTITY\","
                            + " (select coalesce(sum(n.quantity), 0) from " + counts + " n where n.bill_no = ? and n.goods_guid = g.guid"
                            + " and n.batch_no = b.batch_no) \"YPSL\" from goods_batch b join goods g on g.guid = b.goods_guid"
                            + " where g.company_code = ? and (g.code = ? or g.barcode = ?) order by b.batch_no", plan.get("BILL_NO"),
                    plan.get("COMPANY_CODE"), c.arg("INPUTINFO"), c.arg("INPUTINFO")), col("批号", "String", "批号"),
                    col("有效期", "DateTime", "有效期"), col("BOOKQUANTITY", "Decimal", "账面数量"), col("YPSL", "Decimal", "已盘数量")));
        });
        // "1": a batch number is needed for each count, "0": not; a spot check names no plan and gets the company's setting.
        s.add("CloudInventoryFacade.GetInventoryMaterielSelectType", c -> c.arg("DJBH") == null
                ? config(c).get("CHECK_SELECT_TYPE") : plan(c, c.arg("DJBH")).get("BATCH_MODE"));
        // The plan's goods matching the code, barcode or name, with the quantity counted so far (PDSL).
        s.add("CloudInventoryFacade.GetInventoryMaterielDataSelect", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            String input = c.arg("INPUTINFO");
            return page(table("GOODS", s.query("select g.code \"货号\", g.name \"品名\", g.spec \"规格\", g.barcode \"条码\","
                            + " g.unit \"单位\", (select coalesce(sum(n.quantity), 0) from inventory_count n where n.bill_no = ?"
                            + " and n.goods_guid = g.guid) pdsl from goods g where g.company_code = ? and (g.code = ? or g.barcode = ?"
                            + " or g.name like ?) order by g.code", plan.get("BILL_NO"), plan.get("COMPANY_CODE"), input, input, "%" + input + "%"),
                    col("货号", "String", "货号"), col("品名", "String", "品名"), col("规格", "String", "规格"), col("条码", "String", "条码"),
                    col("单位", "String", "单位"), col("PDSL", "Decimal", "已盘数量")));
        });
        // An empty reply means the count was stored, any other text is the reason it was not.
        s.add("CloudInventoryFacade.UpdateInventoryQuantity", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            if (s.one("select code from inventory_device where code = ? and company_code = ?", c.arg("DEVICECODE"),
                    plan.get("COMPANY_CODE")) == null) {
                return "盘点机未激活";
            }
            Map<String, Object> goods = s.one("select guid from goods where code = ? and company_code = ?", c.arg("SPID"), plan.get("COMPANY_CODE"));
            if (goods == null) {
                return "商品不存在:" + c.arg("SPID");
            }
            s.update("insert into inventory_count (bill_no, scope_code, device_code, goods_guid, batch_no, sn, quantity, counted)"
                            + " values (?, ?, ?, ?, ?, ?, ?, current_timestamp)", plan.get("BILL_NO"), c.arg("FDBS"), c.arg("DEVICECODE"),
                    goods.get("GUID"), c.arg("BATCHNO"), c.arg("SN"), c.arg("SPSL"));
            return "";
        });
        // The goods matching the code, barcode or name for a spot check of the plan, with their maker and
        // the quantity spot-checked so far (PDSL).
        s.add("CloudInventoryFacade.GetInventorySpotCheckMaterielDataSelect", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            String input = c.arg("INPUTINFO");
            return page(table("GOODS", s.query("select g.code \"货号\", g.name \"品名\", g.spec \"规格\", g.barcode \"条码\","
                            + " g.unit \"单位\", o.origin \"生产单位\", (select coalesce(sum(k.quantity), 0) from inventory_spot_check k"
                            + " where k.bill_no = ? and k.goods_guid = g.guid) pdsl from goods g left join goods_origin o on o.goods_guid = g.guid"
                            + " where g.company_code = ? and (g.code = ? or g.barcode = ? or g.name like ?) order by g.code",
                            plan.get("BILL_NO"), plan.get("COMPANY_CODE"), input, input, "%" + input + "%"),
                    col("货号", "String", "货号"), col("品名", "String", "品名"), col("规格", "String", "规格"), col("条码", "String", "条码"),
                    col("单位", "String", "单位"), col("生产单位", "String", "生产单位"), col("PDSL", "Decimal", "已抽盘数量")));
        });
        // A spot-checked quantity; an empty reply means it was stored.
        s.add("CloudInventoryFacade.SavaChouPan", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            Object guid = countedGoods(c, plan);
            s.update("insert into inventory_spot_check (bill_no, scope_code, device_code, goods_guid, batch_no, sn, quantity, checked)"
                            + " values (?, ?, ?, ?, ?, ?, ?, current_timestamp)", plan.get("BILL_NO"), c.arg("FDBS"), c.arg("DEVICECODE"),
                    guid, c.arg("BATCHNO"), c.arg("SN"), c.arg("SPSL"));
            return "";
        });
        // Completes the spot check (抽盘) of the open plan DJBH for the scope FDBS; an empty reply means done.
        s.add("CloudInventoryFacade.InventorySpotCheckComplete", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            s.update("merge into inventory_spot_check_done key (bill_no) values (?, ?, ?, current_timestamp)", plan.get("BILL_NO"),
                    c.arg("FDBS"), c.session("erp").get("GUID"));
            return "";
        });
        // The company's counting devices, for choosing whose counts make a re-count table.
        s.add("CloudInventoryFacade.GetDevices", c -> table("DEVICES", s.query("select code from inventory_device where company_code = ?"
                + " order by code", c.session("erp").get("COMPANY_CODE")), col("CODE", "String", "盘点机")));
        // Makes the plan's re-count table anew: the goods of the chosen classes (TYPES, a flag per class) whose
        // quantity counted by the chosen DEVICES is off the book stock by more than SYSL or (CONDITION 1: and)
        // by more than LSSYSL at the retail price. An empty reply means it was made.
        s.add("CloudInventoryFacade.CreateCheckTable", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            BigDecimal quantityLimit = new BigDecimal(c.arg("SYSL"));
            BigDecimal amountLimit = new BigDecimal(c.arg("LSSYSL"));
            List<String> types = Arrays.asList(c.arg("TYPES").split(","));
            s.update("delete from inventory_recount where bill_no = ?", plan.get("BILL_NO"));
            for (Map<String, Object> goods : s.query("select g.guid, g.price, coalesce(k.class_index, 7) class_index,"
                            + " (select coalesce(sum(t.quantity), 0) from goods_stock t where t.goods_guid = g.guid) book,"
                            + " (select coalesce(sum(n.quantity), 0) from inventory_count n where n.bill_no = ? and n.goods_guid = g.guid"
                            + " and locate(',' || n.device_code || ',', ?) > 0) counted from goods g left join goods_class k on k.goods_guid = g.guid"
                            + " where g.company_code = ?", plan.get("BILL_NO"), "," + c.arg("DEVICES") + ",", plan.get("COMPANY_CODE"))) {
                int type = ((Number) goods.get("CLASS_INDEX")).intValue();
                BigDecimal difference = ((BigDecimal) goods.get("COUNTED")).subtract((BigDecimal) goods.get("BOOK")).abs();
                BigDecimal price = goods.get("PRICE") == null ? BigDecimal.ZERO : (BigDecimal) goods.get("PRICE");
                boolean quantityOff = difference.compareTo(quantityLimit) > 0;
                boolean amountOff = difference.multiply(price).compareTo(amountLimit) > 0;
                if (type < types.size() && "1".equals(types.get(type))
                        && ("1".equals(c.arg("CONDITION")) ? quantityOff && amountOff : quantityOff || amountOff)) {
                    s.update("insert into inventory_recount (guid, bill_no, scope_code, goods_guid, book_quantity, counted_quantity)"
                                    + " values (?, ?, ?, ?, ?, ?)", UUID.randomUUID().toString(), plan.get("BILL_NO"), c.arg("FDBS"),
                            goods.get("GUID"), goods.get("BOOK"), goods.get("COUNTED"));
                }
            }
            return "";
        });
        // The entries of the plan's re-count table (column 0: the entry's GUID), in goods order.
        s.add("CloudInventoryFacade.GetInventoryAgainSPList", c -> table("RECOUNT", s.query("select r.guid from inventory_recount r"
                        + " join goods g on g.guid = r.goods_guid where r.bill_no = ? order by g.code", plan(c, c.arg("DJBH")).get("BILL_NO")),
                col("GUID", "String", null)));
        // One entry of the re-count table: the goods and the quantity counted (re-counted, once it is).
        s.add("CloudInventoryFacade.GetInventoryAgainSPItem", c -> table("RECOUNT", s.query("select g.code hh, g.name pm, g.spec gg,"
                        + " g.barcode tm, g.unit pdw, o.origin scdw, coalesce(r.quantity, r.counted_quantity) pdsl from inventory_recount r"
                        + " join goods g on g.guid = r.goods_guid left join goods_origin o on o.goods_guid = g.guid where r.guid = ? and r.bill_no = ?",
                c.arg("GUID"), plan(c, c.arg("DJBH")).get("BILL_NO")), col("HH", "String", "货号"), col("PM", "String", "品名"),
                col("GG", "String", "规格"), col("TM", "String", "条码"), col("PDW", "String", "单位"), col("SCDW", "String", "生产单位"),
                col("PDSL", "Decimal", "盘点数量")));
        // A re-counted quantity of a goods in the plan's re-count table; an empty reply means it was stored.
        s.add("CloudInventoryFacade.UpdateInventoryAgainQuantity", c -> {
            Map<String, Object> plan = plan(c, c.arg("DJBH"));
            Object guid = countedGoods(c, plan);
            int stored = s.update("update inventory_recount set quantity = ?, device_code = ?, batch_no = ?, recounted = current_timestamp"
                    + " where bill_no = ? and goods_guid = ?", c.arg("SPSL"), c.arg("DEVICECODE"), c.arg("BATCHNO"), plan.get("BILL_NO"), guid);
            return stored == 0 ? "商品不在复盘表中:" + c.arg("SPID") : "";
        });
    }

    /**
     * The GUID of the goods SPID counted by the device DEVICECODE for the plan; a fault if the device is
     * not activated or there is no such goods.
     */
    private static Object countedGoods(Call c, Map<String, Object> plan) throws SQLException, StubServer.Fault {
        if (c.server.one("select code from inventory_device where code = ? and company_code = ?", c.arg("DEVICECODE"),
                plan.get("COMPANY_CODE")) == null) {
            throw new StubServer.Fault("盘点机未激活");
        }
        Map<String, Object> goods = c.server.one("select guid from goods where code = ? and company_code = ?", c.arg("SPID"),
                plan.get("COMPANY_CODE"));
        if (goods == null) {
            throw new StubServer.Fault("商品不存在:" + c.arg("SPID"));
        }
        return goods.get("GUID");
    }

    /**
     * PDBILLTYPE (0 headquarters, 1 store), or -1 when not sent.
     */
    private static int method(Call c) {
        return c.arg("PDBILLTYPE") == null ? -1 : Integer.parseInt(c.arg("PDBILLTYPE"));
    }

    /**
     * PDBILLTYPE, or 1 (store) when not sent: only a HEAD config sends it.
     */
    private static int storeMethod(Call c) {
        return c.arg("PDBILLTYPE") == null ? 1 : Integer.parseInt(c.arg("PDBILLTYPE"));
    }

    private static Map<String, Object> config(Call c) throws SQLException, StubServer.Fault {
        Map<String, Object> config = c.server.one("select * from inventory_config where company_code = ?", c.session("erp").get("COMPANY_CODE"));
        if (config == null) {
            throw new StubServer.Fault("未配置盘点");
        }
        return config;
    }

    /**
     * An open plan of the user's company.
     */
    private static Map<String, Object> plan(Call c, String billNo) throws SQLException, StubServer.Fault {
        Map<String, Object> plan = c.server.one("select * from inventory_plan where bill_no = ? and company_code = ? and state = '0'",
                billNo, c.session("erp").get("COMPANY_CODE"));
        if (plan == null) {
            throw new StubServer.Fault("盘点方案不存在或已完成:" + billNo);
        }
        return plan;
    }

    /**
     * A data-select reply: one page holding every row.
     */
    private static RCPDataTable page(RCPDataTable table) {
        table.putExtendedPropertity("HASNEXTPAGE", "0");
        return table;
    }
}
