// Server replacement: the ERP application server's operations for filling a POS cart: the member
// chosen for the shopping customer, the stock check of a cart line, the goods proposed along with a
// goods (related sales), the batches to sell a goods from and the sell packages (组合套餐) with their goods.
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
        // HH: the goods code. The goods proposed along with it, by group; a group's first row has GROUPINDEX
        // "1" and the group's name in GROUPDESC.
        s.add("CloudBaseFacade.GetRelatedSalesData", c -> {
            RCPDataTable related = table("RELATEDSALES", s.query("select case when row_number() over (partition by r.group_no"
                    + " order by r.seq) = 1 then '1' else '0' end groupindex, r.group_desc groupdesc, g.code hh, g.name \"品名\","
                    + " g.spec \"规格\", g.price \"零售价\", r.reason \"关联说明\" from goods_related r join goods o on o.guid = r.goods_guid"
                    + " join goods g on g.guid = r.related_guid where o.code = ? and o.company_code = ? order by r.group_no, r.seq",
                    c.arg("HH"), c.session("erp").get("COMPANY_CODE")), col("GROUPINDEX", "String", null),
                    col("GROUPDESC", "String", null), col("HH", "String", "货号"), col("品名", "String", "品名"),
                    col("规格", "String", "规格"), col("零售价", "Decimal", "零售价"), col("关联说明", "String", "关联说明"));
            related.putExtendedPropertity("CARDLAYOUT", "[品名,规格][关联说明]");
            return related;
        });
        // INPUTINFO: the goods' GUID. Its batches in stock in the warehouse STOCKID, soonest expiry first
        // (MONITORCODE is not used: no batch is known by a monitor code here).
        s.add("CloudPosFacade.PosDataSelectForBatchNo", c -> {
            c.session("erp");
            RCPDataTable batches = table("BATCHNO", s.query("select b.batch_no \"批号\", n.batch_number \"批次号\","
                    + " formatdatetime(b.expiry, 'yyyy-MM-dd') \"有效期至\", b.quantity \"数量\" from goods_batch b"
                    + " left join goods_batch_number n on n.stock_id = b.stock_id and n.goods_guid = b.goods_guid"
                    + " and n.batch_no = b.batch_no where b.goods_guid = ? and b.stock_id = ? and b.quantity > 0 order by b.expiry",
                    c.arg("INPUTINFO"), c.arg("STOCKID")), col("批号", "String", "批号"), col("批次号", "String", "批次号"),
                    col("有效期至", "String", "有效期至"), col("数量", "Decimal", "数量"));
            batches.putExtendedPropertity("HASNEXTPAGE", "0");
            return batches;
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
