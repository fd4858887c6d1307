// Server replacement: the member (VIP) operations of the ERP application server (CloudBaseFacade):
// member search, a member's details (alone, and with purchases), the member commands a user may run,
// blank cards, the member card editor's data source and save (editing a member or issuing a blank
// card), the goods a member buys and, on the app server, the member's portrait.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;
import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;
import static com.welritor.stubserver.Tables.text;

import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.stubserver.StubServer.Fault;

import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class MemberOps {
    /**
     * A member as the app reads it: card number, name, mobile, ID number, address, points, discount.
     */
    private static final String[][] MEMBER = {col("GUID", "String", null), col("\u4ee3\u7801", "String", "\u4ee3\u7801"),
            col("\u540d\u79f0", "String", "\u540d\u79f0"), col("\u624b\u673a\u53f7", "String", "\u624b\u673a\u53f7"),
            col("\u8eab\u4efd\u8bc1\u53f7", "String", "\u8eab\u4efd\u8bc1\u53f7"), col("\u5730\u5740", "String", "\u5730\u5740"),
            col("\u79ef\u5206", "Decimal", "\u79ef\u5206"), col("\u4f1a\u5458\u6298\u6263", "Decimal", "\u4f1a\u5458\u6298\u6263")};
    private static final String SELECT_MEMBER = "select m.guid, m.code \"\u4ee3\u7801\", m.name \"\u540d\u79f0\","
            + " m.phone \"\u624b\u673a\u53f7\", m.id_card \"\u8eab\u4efd\u8bc1\u53f7\", m.address \"\u5730\u5740\","
            + " m.points \"\u79ef\u5206\", m.discount \"\u4f1a\u5458\u6298\u6263\" from vip_member m";
    private static final String[][] PURCHASE = {col("日期", "String", "日期"), col("门店编号", "String", "门店编号"),
            col("门店名称", "String", "门店名称"), col("会员编号", "String", "会员编号"), col("货号", "String", "货号"),
            col("品名", "String", "品名"), col("规格", "String", "规格"), col("产地", "String", "产地"), col("单位", "String", "单位"),
            col("数量", "Decimal", "数量"), col("单价", "Decimal", "单价"), col("金额", "Decimal", "金额")};
    /**
     * The card editor's header: the member's columns and captions.
     */
    private static final String[][] CARD = {col("GUID", "String", null), col("CODE", "String", "会员卡号"),
            col("NAME", "String", "姓名"), col("PHONE", "String", "手机号"), col("IDCARD", "String", "身份证号"),
            col("ADDRESS", "String", "地址")};

    static void register(final StubServer s) {
        // The store's members by card number, mobile, name initials or part of the name.
        s.add("CloudBaseFacade.QueryCustomerVIP", c -> {
            String input = c.arg("INPUTINFO");
            return table("TABLE", s.query(SELECT_MEMBER + " where m.store_guid = ? and (m.code = ? or m.phone = ?"
                    + " or m.py like ? or m.name like ?) order by m.code", c.session("erp").get("STORE_GUID"), input, input,
                    input.toUpperCase() + "%", "%" + input + "%"), MEMBER);
        });
        // INPUTINFO: the card number of a member of the store. The member's details.
        s.add("CloudBaseFacade.GetVIPDesc", c -> table("VIPDESC", s.query(SELECT_MEMBER + " where m.code = ? and m.store_guid = ?",
                c.arg("INPUTINFO"), c.session("erp").get("STORE_GUID")), MEMBER));
        // INPUTINFO: the member's GUID. Details, last purchases, totals and goods bought most.
        s.add("CloudBaseFacade.GetVIPInfoStream", c -> {
            c.session("erp");
            String guid = c.arg("INPUTINFO");
            RCPDataSet set = new RCPDataSet();
            set.DataTables.add(table("VIPINFO", s.query(SELECT_MEMBER + " where m.guid = ?", guid), MEMBER));
            set.DataTables.add(table("VIPBUYLATELY", s.query("select formatdatetime(p.created, 'yyyy-MM-dd') \"日期\","
                    + " st.code \"门店编号\", st.name \"门店名称\", m.code \"会员编号\", g.code \"货号\", g.name \"品名\","
                    + " g.spec \"规格\", o.origin \"产地\", g.unit \"单位\", i.quantity \"数量\", i.unit_price \"单价\","
                    + " i.amount \"金额\" from pos_order p join pos_order_item i on i.order_guid = p.guid"
                    + " join vip_member m on m.guid = p.member_guid join users u on u.guid = p.operator_guid"
                    + " join store st on st.guid = u.store_guid join goods g on g.code = i.materiel_guid"
                    + " left join goods_origin o on o.goods_guid = g.guid where p.state = '1' and p.member_guid = ?"
                    + " order by p.created desc, g.code limit 10", guid), PURCHASE));
            set.DataTables.add(table("VIPBUYBI", s.query("select count(distinct p.guid) \"消费次数\","
                    + " coalesce(sum(i.amount), 0) \"消费金额\" from pos_order p join pos_order_item i on i.order_guid = p.guid"
                    + " where p.state = '1' and p.member_guid = ?", guid),
                    col("消费次数", "Decimal", "消费次数"), col("消费金额", "Decimal", "消费金额")));
            RCPDataTable goods = GoodsOps.ranking(s, "p.member_guid = ?", guid);
            goods.TableName = "VIPBUYGOODSBI";
            set.DataTables.add(goods);
            return set;
        });
        // VIPCODE: the member's GUID (what the detail page sends). The goods the member bought in
        // settled sales, by amount.
        s.add("CloudBaseFacade.GetVIPBuyGoodsBI", c -> {
            c.session("erp");
            return GoodsOps.ranking(s, "p.member_guid = ?", c.arg("VIPCODE"));
        });
        // On the app server: MEMBERID the member's GUID, MEMBERPHOTO the portrait as Base64. The
        // member must be of the user's company; the new portrait replaces the old one.
        s.add("handle.uploadIMgToFace", c -> {
            Map<String, Object> user = c.appUser();
            if (s.one("select m.guid from vip_member m join store st on st.guid = m.store_guid where m.guid = ?"
                    + " and st.company_code = ?", c.arg("MEMBERID"), user.get("COMPANY_CODE")) == null) {
                return map("CODE", "1", "MESSAGE", "会员不存在");
            }
            byte[] photo = Base64.getMimeDecoder().decode(c.arg("MEMBERPHOTO") == null ? "" : c.arg("MEMBERPHOTO"));
            if (photo.length == 0) {
                return map("CODE", "1", "MESSAGE", "没有收到会员人像");
            }
            s.update("merge into vip_photo key (member_guid) values (?, ?, ?, current_timestamp)", c.arg("MEMBERID"), photo,
                    user.get("GUID"));
            return map("CODE", "0", "MESSAGE", "");
        });
        // An empty answer grants the command, any other text is why not.
        s.add("CloudBaseFacade.CheckCustomerVIPCommandMenuRight", c -> {
            String command = c.arg("COMMANDNAME");
            return s.one("select command from vip_right where user_guid = ? and command = ?",
                    c.session("erp").get("GUID"), command) != null ? "" : "没有会员[" + command + "]的权限";
        });
        // The store's blank cards: "*" all, else a card number or its last digits.
        s.add("CloudBaseFacade.FindNewERPVIPCard", c -> table("TABLE", s.query("select card_no guid, card_no id from vip_card"
                + " where store_guid = ? and issued = '0' and (? = '*' or card_no like ?) order by card_no",
                c.session("erp").get("STORE_GUID"), c.arg("INPUTINFO"), "%" + c.arg("INPUTINFO")),
                col("GUID", "String", null), col("ID", "String", "卡号")));
        // GUID: the member, or with FORMTYPE NEW the blank card to issue.
        s.add("CloudBaseFacade.GetCustomerVIPBillFormEditDataSource", c -> {
            c.session("erp");
            List<Map<String, Object>> rows;
            if ("NEW".equals(c.arg("FORMTYPE"))) {
                if (s.one("select card_no from vip_card where card_no = ? and issued = '0'", c.arg("GUID")) == null) {
                    throw new Fault("会员卡" + c.arg("GUID") + "不存在或已开卡");
                }
                rows = Collections.<Map<String, Object>>singletonList(map("GUID", UUID.randomUUID().toString(), "CODE", c.arg("GUID")));
            } else {
                rows = s.query("select guid, code, name, phone, id_card idcard, address from vip_member where guid = ?", c.arg("GUID"));
                if (rows.isEmpty()) {
                    throw new Fault("会员不存在");
                }
            }
            RCPDataTable head = table("VIPCARD", rows, CARD);
            head.GetColExtendedPropertity("CODE").put("READONLY", "1");
            head.GetColExtendedPropertity("NAME").put("ISMUST", "1");
            head.GetColExtendedPropertity("PHONE").put("ISMUST", "1");
            RCPDataSet set = new RCPDataSet();
            set.DataTables.add(head);
            return set;
        });
        // Saves the header row: a new member on the issued card (FORMTYPE NEW) or the edited member.
        s.add("CloudBaseFacade.SaveCustomerVIPBill", c -> {
            Map<String, Object> user = c.session("erp");
            RCPDataRow row = ((RCPDataSet) ((Map<?, ?>) c.args).get("BILLSOURCE")).getTable(0).GetDataRow(0);
            String guid = text(row, "GUID");
            Map<String, Object> other = s.one("select name from vip_member where phone = ? and guid <> ?", text(row, "PHONE"), guid);
            if (other != null) {
                return map("ERROR", "手机号已登记给会员" + other.get("NAME"));
            }
            if ("NEW".equals(c.arg("FORMTYPE"))) {
                if (s.update("update vip_card set issued = '1' where card_no = ? and issued = '0'", text(row, "CODE")) == 0) {
                    return map("ERROR", "会员卡" + text(row, "CODE") + "不存在或已开卡");
                }
                s.update("insert into vip_member (guid, store_guid, code, name, phone, id_card, address, points, discount)"
                        + " values (?, ?, ?, ?, ?, ?, ?, 0, 1)", guid, user.get("STORE_GUID"), text(row, "CODE"),
                        text(row, "NAME"), text(row, "PHONE"), text(row, "IDCARD"), text(row, "ADDRESS"));
            } else if (s.update("update vip_member set name = ?, phone = ?, id_card = ?, address = ? where guid = ?",
                    text(row, "NAME"), text(row, "PHONE"), text(row, "IDCARD"), text(row, "ADDRESS"), guid) == 0) {
                return map("ERROR", "会员不存在");
            }
            return map("GUID", guid);
        });
    }
}
