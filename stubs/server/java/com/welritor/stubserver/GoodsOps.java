// Server replacement: goods lookup and sales figures of the ERP application server: the goods quick
// search, the query tiles of the goods lookup desk (new goods by listing date, near-expiry stock
// batches) and the goods sales ranking of settled sales.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.welritor.rcp.RCPDataTable;

import java.sql.SQLException;
import java.util.Map;

final class GoodsOps {
    private static final String[][] RANKING = {col("货号", "String", "货号"), col("品名", "String", "品名"),
            col("规格", "String", "规格"), col("产地", "String", "产地"), col("单位", "String", "单位"),
            col("总数量", "Decimal", "总数量"), col("总额", "Decimal", "总额")};
    private static final String[][] STOCK = {col("品名", "String", "品名"), col("规格", "String", "规格"),
            col("货号", "String", "货号"), col("零售价", "Decimal", "零售价"), col("库存", "Decimal", "库存")};
    private static final String[][] NEW_GOODS = {col("品名", "String", "品名"), col("规格", "String", "规格"),
            col("货号", "String", "货号"), col("零售价", "Decimal", "零售价"), col("上市日期", "String", "上市日期")};
    private static final String[][] EXPIRY = {col("品名", "String", "品名"), col("规格", "String", "规格"),
            col("货号", "String", "货号"), col("批号", "String", "批号"), col("有效期至", "String", "有效期至"),
            col("数量", "Decimal", "数量")};

    static void register(final StubServer s) {
        // A code, a barcode or part of the name; goods out of stock too.
        s.add("CloudPosFacade.SearchMateriel", c -> {
            c.session("erp");
            String input = c.arg("INPUTINFO");
            return stock(s, "g.code = ? or g.barcode = ? or g.name like ?", input, input, "%" + input + "%");
        });
        // The desk's tiles by QUERYCODE: sales ranking, stock, goods out of stock, new goods, goods near
        // expiry; INPUTINFO "*" is every goods.
        s.add("CloudBaseFacade.MaterielQuery", c -> {
            Map<String, Object> user = c.session("erp");
            String input = c.arg("INPUTINFO");
            String like = "*".equals(input) ? "%" : "%" + input + "%";
            switch (String.valueOf(c.arg("QUERYCODE"))) {
                case "MATERIEL_QUERY_SPPH":
                    return ranking(s, "g.name like ? or g.code like ?", like, like);
                case "MATERIEL_QUERY_KCCX":
                    return stock(s, "g.name like ? or g.code like ?", like, like);
                case "MATERIEL_QUERY_QHPZ":
                    return stock(s, "(g.name like ? or g.code like ?) and coalesce(k.quantity, 0) <= 0", like, like);
                // New goods: listed in the last 90 days, latest first.
                case "MATERIEL_QUERY_XPHD":
                    return table("TABLE", s.query("select g.name \"品名\", g.spec \"规格\", g.code \"货号\", g.price \"零售价\","
                            + " formatdatetime(l.listed, 'yyyy-MM-dd') \"上市日期\" from goods g join goods_listing l on l.goods_guid = g.guid"
                            + " where (g.name like ? or g.code like ?) and l.listed >= dateadd('DAY', -90, current_date)"
                            + " order by l.listed desc, g.code", like, like), NEW_GOODS);
                // Near expiry: the batches in stock in the warehouses of the user's store expiring
                // within 180 days, soonest first.
                case "MATERIEL_QUERY_XQPZ":
                    return table("TABLE", s.query("select g.name \"品名\", g.spec \"规格\", g.code \"货号\", b.batch_no \"批号\","
                            + " formatdatetime(b.expiry, 'yyyy-MM-dd') \"有效期至\", b.quantity \"数量\" from goods_batch b"
                            + " join goods g on g.guid = b.goods_guid where (g.name like ? or g.code like ?) and b.quantity > 0"
                            + " and b.expiry <= dateadd('DAY', 180, current_date) and b.stock_id in (select e.stock_id from pos_employee e"
                            + " join users u on u.guid = e.user_guid where u.store_guid = ?) order by b.expiry, g.code", like, like,
                            user.get("STORE_GUID")), EXPIRY);
                default:
                    throw new StubServer.Fault("暂不支持查询" + c.arg("QUERYNAME"));
            }
        });
        s.add("CloudBaseFacade.GetSubSalesGoodsBI", c -> {
            c.session("erp");
            return ranking(s, "1 = 1");
        });
    }

    /**
     * Goods sold in settled sales matching the condition (on goods g and sales p), by amount.
     */
    static RCPDataTable ranking(StubServer s, String where, Object... args) throws SQLException {
        return table("TABLE", s.query("select g.code \"货号\", g.name \"品名\", g.spec \"规格\", o.origin \"产地\", g.unit \"单位\","
                + " sum(i.quantity) \"总数量\", sum(i.amount) \"总额\" from pos_order_item i"
                + " join pos_order p on p.guid = i.order_guid and p.state = '1' join goods g on g.code = i.materiel_guid"
                + " left join goods_origin o on o.goods_guid = g.guid where " + where
                + " group by g.code, g.name, g.spec, o.origin, g.unit order by \"总额\" desc", args), RANKING);
    }

    private static RCPDataTable stock(StubServer s, String where, Object... args) throws SQLException {
        return table("TABLE", s.query("select g.name \"品名\", g.spec \"规格\", g.code \"货号\", g.price \"零售价\","
                + " coalesce(k.quantity, 0) \"库存\" from goods g left join (select goods_guid, sum(quantity) quantity from goods_stock"
                + " group by goods_guid) k on k.goods_guid = g.guid"
                + " where " + where + " order by g.code", args), STOCK);
    }
}
