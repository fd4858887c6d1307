// Server replacement: the stock-taking operations of the ERP application server
// (CloudInventoryFacade): the company's inventory settings, counting devices, plans, the goods to
// count and the counted quantities.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.welritor.rcp.RCPDataTable;

import java.sql.SQLException;
import java.util.Map;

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
        // "1": a batch number is needed for each count, "0": not.
        s.add("CloudInventoryFacade.GetInventoryMaterielSelectType", c -> plan(c, c.arg("DJBH")).get("BATCH_MODE"));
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
    }

    /**
     * PDBILLTYPE (0 headquarters, 1 store), or -1 when not sent.
     */
    private static int method(Call c) {
        return c.arg("PDBILLTYPE") == null ? -1 : Integer.parseInt(c.arg("PDBILLTYPE"));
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
