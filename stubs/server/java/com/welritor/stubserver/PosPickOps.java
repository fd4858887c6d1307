// Server replacement: the ERP application server's operations for filling a POS cart: the member
// chosen for the shopping customer, the stock check of a cart line and the sell packages (组合套餐)
// with their goods.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;
import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.welritor.rcp.RCPDataTable;

import java.math.BigDecimal;
import java.util.Map;

final class PosPickOps {
    static void register(final StubServer s) {
        // The member's fields (GUID, 代码, ...) as the member search gave them; an empty reply means the
        // member is known to the store, any other text is why not.
        s.add("CloudPosFacade.SyncCustomerVIPInfo", c -> s.one("select guid from vip_member where guid = ? and store_guid = ?",
                c.arg("GUID"), c.session("erp").get("STORE_GUID")) != null ? "" : "会员" + c.arg("代码") + "不存在");
        // HH: the goods code. KCCOUNT: its stock in the clerk's warehouse; ENABLEFKC "1" would allow
        // selling below zero stock, which this store does not.
        s.add("CloudPosFacade.CheckPosGoodsCountChanged", c -> {
            c.session("erp");
            Map<String, Object> stock = s.one("select coalesce(k.quantity, 0) quantity from goods g left join goods_stock k"
                    + " on k.goods_guid = g.guid and k.stock_id = ? where g.code = ?", c.arg("STOCKID"), c.arg("HH"));
            if (stock == null) {
                throw new StubServer.Fault("商品" + c.arg("HH") + "不存在");
            }
            return map("KCCOUNT", ((BigDecimal) stock.get("QUANTITY")).toPlainString(), "ENABLEFKC", "0");
        });
        // Packages by code or part of the name; members-only packages only when ISVIP is "1".
        s.add("CloudBaseFacade.PosDataSelectForPackages", c -> {
            Map<String, Object> user = c.session("erp");
            String input = c.arg("INPUTINFO");
            RCPDataTable packages = table("PACKAGES", s.query("select p.guid, p.code \"编号\", p.name \"名称\","
                    + " sum(i.quantity * i.price) \"套餐金额\" from pos_package p join pos_package_item i on i.package_guid = p.guid"
                    + " where p.company_code = ? and (p.code = ? or p.name like ?) and (? = '1' or p.vip_only = '0')"
                    + " group by p.guid, p.code, p.name order by p.code", user.get("COMPANY_CODE"), input, "%" + input + "%",
                    c.arg("ISVIP")), col("GUID", "String", null), col("编号", "String", "编号"), col("名称", "String", "名称"),
                    col("套餐金额", "Decimal", "套餐金额"));
            packages.putExtendedPropertity("CARDLAYOUT", "[名称][编号,套餐金额]");
            return packages;
        });
        // GUID: the package. Its goods with the quantity in one package and their prices.
        s.add("CloudBaseFacade.GetPosPackagesDetail", c -> {
            c.session("erp");
            RCPDataTable goods = table("PACKAGEGOODS", s.query("select g.code \"货号\", g.name \"品名\", g.unit \"单位\","
                    + " i.quantity \"数量\", i.price \"套餐零售价\", g.price \"原零售价\", i.quantity * i.price \"套餐金额\","
                    + " g.is_monitor ismonitor from pos_package_item i join goods g on g.guid = i.goods_guid"
                    + " where i.package_guid = ? order by g.code", c.arg("GUID")), col("货号", "String", "货号"),
                    col("品名", "String", "品名"), col("单位", "String", "单位"), col("数量", "Decimal", "数量"),
                    col("套餐零售价", "Decimal", "套餐零售价"), col("原零售价", "Decimal", "原零售价"),
                    col("套餐金额", "Decimal", "套餐金额"), col("ISMONITOR", "String", null));
            goods.putExtendedPropertity("CARDLAYOUT", "[货号,品名]");
            return goods;
        });
    }
}
