// Server replacement: the bill operations of the ERP application server (CloudBaseFacade): a bill
// template's config, command menus, filter and brief cards, a bill's detail, its audit, rejection
// (驳回) and correction (批改), the check before a new bill, the edit data source with its save, and
// the data selects.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;
import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;
import static com.welritor.stubserver.Tables.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welritor.rcp.RCPDataRow;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.stubserver.StubServer.Fault;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class BillOps {
    private static final int PAGE_SIZE = 20;
    /**
     * The columns a brief filter may name, and the bill column each one reads.
     */
    private static final Map<String, String> FILTER_COLUMNS = new HashMap<>();

    static {
        FILTER_COLUMNS.put("SUPPLIER", "b.supplier");
        FILTER_COLUMNS.put("BILLNO", "b.bill_no");
        FILTER_COLUMNS.put("SUPPLIERGUID", "(select s.guid from supplier s where s.name = b.supplier)");
    }

    /**
     * The columns a correction (批改) may name, and the bill column each one writes.
     */
    private static final Map<String, String> CORRECT_COLUMNS = new HashMap<>();

    static {
        CORRECT_COLUMNS.put("BILLDATE", "bill_date");
        CORRECT_COLUMNS.put("SUPPLIER", "supplier");
    }

    /**
     * The data selects by type: a query taking the company code and the filter twice (code, name).
     */
    private static final Map<String, String> DATA_SELECTS = new HashMap<>();

    static {
        DATA_SELECTS.put("GOODS", "select code, name, spec, guid from goods where company_code = ? and (code like ? or name like ?) order by code");
    }

    private static final String BILL_COLUMNS = "select b.guid, b.bill_no billno, b.supplier, b.bill_date billdate, b.memo, b.auditor,"
            + " case b.state when '1' then '已审核' when '2' then '已驳回' when '3' then '已放弃' when '4' then '已通过' else '未审核' end state,"
            + " (select r.reason from bill_reject r where r.bill_guid = b.guid) rejectreason,"
            + " (select cast(coalesce(sum(i.quantity * i.price), 0) as decimal(12,2)) from bill_item i where i.bill_guid = b.guid) amount from bill b";

    static void register(final StubServer s) {
        registerCommands(s);
        s.add("CloudBaseFacade.GetBillTemplateConfig", c -> {
            Map<String, Object> t = template(c, c.args);
            return map("BILLTYPE", t.get("BILL_TYPE"), "SHOWTYPE", t.get("SHOW_TYPE"), "CAPTION", t.get("NAME"));
        });
        s.add("CloudBaseFacade.GetBillFormToolConfigForMain", c -> commands(c, 0));
        s.add("CloudBaseFacade.GetBillCommandMenuForDetail", c -> commands(c, 1));
        s.add("CloudBaseFacade.GetBillDataSourceConfigForBrief", c -> {
            Map<String, Object> t = template(c, c.args);
            return map("Keyword", "GUID", "CARDLAYOUT", t.get("CARD_LAYOUT"), "BILLMARK", t.get("NAME"),
                    "RELATION_SOURCECODE", "", "RELATION_SOURCEKEY", "", "BILLTEMPLATEGUID", t.get("GUID"));
        });
        s.add("CloudBaseFacade.GetBillFilterData", c -> {
            Map<String, Object> t = template(c, c.args);
            return map("FILTERSOURCECODE", t.get("SOURCE_CODE"), "FILTERNAME", t.get("NAME"), "FILTEREXPRESS", t.get("FILTER_EXPRESS"));
        });
        // The template's supplier tree (信息树): LEVEL, NAME and the key column that Keyword names; picking a node
        // filters the bills on MAINKEY with type 9.
        s.add("CloudBaseFacade.GetInfoTreeSource", c -> {
            Map<String, Object> t = template(c, c.args);
            RCPDataTable tree = table("TREE", s.query("select node_level \"LEVEL\", name, node_key supplier from bill_tree"
                    + " where template_guid = ? order by seq", t.get("GUID")), col("LEVEL", "String", null), col("NAME", "String", "名称"),
                    col("SUPPLIER", "String", null));
            tree.putExtendedPropertity("Keyword", "SUPPLIER");
            tree.putExtendedPropertity("SOURCECODE", (String) t.get("SOURCE_CODE"));
            tree.putExtendedPropertity("MAINKEY", "SUPPLIER");
            return tree;
        });
        // FILTERS: JSON list of {key, type, value: [text]} (a picked row: [guid, code, name]); a non-empty text keeps
        // the bills whose column contains it, or for type 9 (a tree node) starts with it.
        s.add("CloudBaseFacade.GetBillDataForBrief", c -> {
            Map<String, Object> t = template(c, c.arg("BILLTEMPLATEGUID"));
            StringBuilder sql = new StringBuilder(BILL_COLUMNS + " where b.template_guid = ?");
            List<Object> args = new ArrayList<>();
            args.add(t.get("GUID"));
            String filters = c.arg("FILTERS");
            for (JsonElement filter : filters == null || filters.isEmpty() ? Collections.<JsonElement>emptyList()
                    : new JsonParser().parse(filters).getAsJsonArray()) {
                String column = FILTER_COLUMNS.get(filter.getAsJsonObject().get("key").getAsString());
                JsonElement values = filter.getAsJsonObject().get("value");
                String value = values == null || values.getAsJsonArray().size() == 0 ? "" : values.getAsJsonArray().get(0).getAsString();
                if (column != null && !value.isEmpty()) {
                    sql.append(" and ").append(column).append(" like ?");
                    args.add((filter.getAsJsonObject().get("type").getAsInt() == 9 ? "" : "%") + value + "%");
                }
            }
            int page = Math.max(1, Integer.parseInt(c.arg("PAGENUMBER")));
            sql.append(" order by b.bill_no limit ? offset ?");
            args.add(PAGE_SIZE + 1);
            args.add((page - 1) * PAGE_SIZE);
            List<Map<String, Object>> rows = s.query(sql.toString(), args.toArray());
            RCPDataTable table = table((String) t.get("SOURCE_CODE"), rows.subList(0, Math.min(PAGE_SIZE, rows.size())),
                    col("GUID", "String", null), col("BILLNO", "String", "单号"), col("SUPPLIER", "String", "供应商"),
                    col("BILLDATE", "DateTime", "日期"), col("AMOUNT", "Decimal", "金额"), col("STATE", "String", "状态"));
            table.putExtendedPropertity("HASNEXTPAGE", rows.size() > PAGE_SIZE ? "1" : "0");
            return table;
        });
        s.add("CloudBaseFacade.GetBillFormDescData", c -> {
            Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("GUID"));
            RCPDataTable head = table("CGDD", Collections.singletonList(bill), col("BILLNO", "String", "单号"),
                    col("SUPPLIER", "String", "供应商"), col("BILLDATE", "DateTime", "日期"), col("AMOUNT", "Decimal", "金额"),
                    col("STATE", "String", "状态"), col("AUDITOR", "String", "审核人"), col("MEMO", "String", "备注"),
                    col("REJECTREASON", "String", "驳回原因"));
            head.putExtendedPropertity("ISMAINDATA", "1");
            RCPDataTable lines = table("CGDDMX", s.query("select g.code goodscode, g.name goodsname, i.quantity, i.price,"
                            + " cast(i.quantity * i.price as decimal(12,2)) amount from bill_item i join goods g on g.guid = i.goods_guid where i.bill_guid = ?"
                            + " order by g.code", bill.get("GUID")), col("GOODSCODE", "String", "货号"), col("GOODSNAME", "String", "品名"),
                    col("QUANTITY", "Decimal", "数量"), col("PRICE", "Decimal", "单价"), col("AMOUNT", "Decimal", "金额"));
            lines.putExtendedPropertity("ISMAINDATA", "0");
            RCPDataSet set = new RCPDataSet();
            set.DataTables.add(head);
            set.DataTables.add(lines);
            return set;
        });
        // An empty reply means done, any other text is the reason it was not.
        s.add("CloudBaseFacade.Command_Audit", c -> {
            Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID"));
            if (s.update("update bill set state = '1', auditor = ? where guid = ? and state = '0'",
                    c.session("erp").get("NAME"), bill.get("GUID")) == 0) {
                return "单据已审核";
            }
            return "";
        });
        // Sends an unaudited bill back with the reason REJECTREASON; an empty reply means done.
        s.add("CloudBaseFacade.Command_Reject", c -> {
            Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID"));
            if (s.update("update bill set state = '2' where guid = ? and state = '0'", bill.get("GUID")) == 0) {
                return "单据" + bill.get("STATE") + ",不能驳回";
            }
            s.update("merge into bill_reject key (bill_guid) values (?, ?, ?, current_timestamp)", bill.get("GUID"),
                    c.arg("REJECTREASON"), c.session("erp").get("NAME"));
            return "";
        });
        // Whether the user may add a bill of the template: an empty reply means yes.
        s.add("CloudBaseFacade.Command_Add", c -> {
            template(c, c.arg("BILLTEMPLATEGUID"));
            return "";
        });
        // Rows of a data select (TYPE or DATASELECTTYPE) whose code or name contains FILTER: in VALUE (or an ERROR)
        // for TYPE, as the table itself for DATASELECTTYPE.
        s.add("CloudBaseFacade.RefreshDataSelect", c -> {
            String type = c.arg("TYPE") != null ? c.arg("TYPE") : c.arg("DATASELECTTYPE");
            String sql = DATA_SELECTS.get(type);
            if (sql == null) {
                if (c.arg("TYPE") != null) {
                    return map("ERROR", "数据选择不存在:" + type);
                }
                throw new Fault("数据选择不存在:" + type);
            }
            String filter = "%" + (c.arg("FILTER") == null ? "" : c.arg("FILTER")) + "%";
            RCPDataTable table = table(type, s.query(sql, c.session("erp").get("COMPANY_CODE"), filter, filter),
                    col("CODE", "String", "编号"), col("NAME", "String", "名称"), col("SPEC", "String", "规格"), col("GUID", "String", null));
            return c.arg("TYPE") != null ? map("VALUE", table) : table;
        });
        // The columns of the template's bills that may be corrected (批改), with their input kind (and
        // data select, which the column's edit field names).
        s.add("CloudBaseFacade.GetBillCommandForCorrentConfig", c -> table("CORRECT", s.query("select field_key fieldkey,"
                        + " field_name fieldname, field_tag fieldtag, (select e.data_select from bill_edit_field e where e.template_guid ="
                        + " f.template_guid and e.column_name = f.field_key) dataselectdefine from bill_correct_field f where template_guid = ?"
                        + " order by seq",
                template(c, c.arg("BILLTEMPLATEGUID")).get("GUID")), col("FIELDKEY", "String", null), col("FIELDNAME", "String", "批改项"),
                col("FIELDTAG", "String", null), col("DATASELECTDEFINE", "String", null)));
        // Writes CORRECTVALUE (a date as yyyy-MM-dd, the guid of a picked row) to the bill's column CORRECTKEY;
        // an empty reply means done.
        s.add("CloudBaseFacade.ExecMenuCommandForCorrect", c -> {
            Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID"));
            Map<String, Object> field = s.one("select field_tag from bill_correct_field where template_guid = ? and field_key = ?",
                    c.arg("BILLTEMPLATEGUID"), c.arg("CORRECTKEY"));
            String column = CORRECT_COLUMNS.get(c.arg("CORRECTKEY"));
            if (field == null || column == null) {
                return "不能批改的项:" + c.arg("CORRECTKEY");
            }
            String value = c.arg("CORRECTVALUE");
            s.update("update bill set " + column + " = ? where guid = ?",
                    Integer.valueOf(3).equals(field.get("FIELD_TAG")) ? java.sql.Date.valueOf(value) : Integer.valueOf(5).equals(field.get("FIELD_TAG"))
                    ? DataSelectOps.picked(c, c.arg("BILLTEMPLATEGUID"), c.arg("CORRECTKEY"), value) : value, bill.get("GUID"));
            return "";
        });
        // Whether the bill may still be edited: an empty reply means yes.
        s.add("CloudBaseFacade.Command_Modify", c -> "已审核".equals(bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID")).get("STATE"))
                ? "单据已审核,不能修改" : "");
        // Without GUID: the table of a new bill (no rows).
        s.add("CloudBaseFacade.GetBillFormEditDataSource", c -> {
            String guid = c.arg("GUID");
            List<Map<String, Object>> rows = guid == null ? Collections.<Map<String, Object>>emptyList()
                    : Collections.singletonList(bill(c, c.arg("BILLTEMPLATEGUID"), guid));
            RCPDataTable head = table("CGDD", rows, col("GUID", "String", null), col("BILLNO", "String", "单号"),
                    col("SUPPLIER", "String", "供应商"), col("MEMO", "String", "备注"));
            head.ColumnExtendedPropertites.get(1).put("READONLY", "1");
            head.ColumnExtendedPropertites.get(2).put("ISMUST", "1");
            DataSelectOps.editFields(c, head, c.arg("BILLTEMPLATEGUID"));
            RCPDataSet set = new RCPDataSet();
            set.DataTables.add(head);
            return set;
        });
        // BILLSTATE 0: a new bill, 1: changes to the bill of the head row's GUID.
        s.add("CloudBaseFacade.BillFormEditSave", c -> {
            Map<String, Object> t = template(c, c.arg("BILLTEMPLATEGUID"));
            RCPDataRow row = ((RCPDataSet) ((Map<?, ?>) c.args).get("BILLSOURCE")).getTable(0).GetDataRow(0);
            String guid;
            if ("0".equals(c.arg("BILLSTATE"))) {
                guid = UUID.randomUUID().toString();
                Number count = (Number) s.one("select count(*) n from bill where template_guid = ?", t.get("GUID")).get("N");
                s.update("insert into bill (guid, template_guid, bill_no, supplier, bill_date, memo, state) values (?, ?, ?, ?, current_date, ?, '0')",
                        guid, t.get("GUID"), String.format("CG%04d", count.intValue() + 1), text(row, "SUPPLIER"), text(row, "MEMO"));
            } else {
                guid = (String) bill(c, t.get("GUID"), text(row, "GUID")).get("GUID");
                if (s.update("update bill set supplier = ?, memo = ? where guid = ? and state = '0'",
                        text(row, "SUPPLIER"), text(row, "MEMO"), guid) == 0) {
                    return map("ERROR", "单据已审核,不能修改");
                }
            }
            return map("BILLTEMPLATEGUID", t.get("GUID"), "GUID", guid);
        });
    }

    /**
     * The commands of a bill's menus: the right check of a command, a procedure of the template run on
     * a bill, and deleting (删除), giving up (放弃), passing (通过) and un-auditing (反审) a bill.
     */
    private static void registerCommands(final StubServer s) {
        // An empty reply allows the command COMMANDNAME of the right model RIGHTMODEL, any other text refuses it.
        s.add("CloudBaseFacade.CheckBillCommandMenuRight", c -> s.one("select command_name from bill_command_right where user_guid = ?"
                        + " and right_model = ? and command_name = ?", c.session("erp").get("GUID"), c.arg("RIGHTMODEL"), c.arg("COMMANDNAME")) == null
                ? "没有[" + c.arg("COMMANDNAME") + "]的权限" : "");
        // Runs the template's procedure PROCNAME (its statement takes the bill's GUID) on the bill.
        s.add("CloudBaseFacade.ExecBillTemplateCommandMenuProc", c -> {
            Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID"));
            Map<String, Object> proc = s.one("select statement, message from bill_proc where template_guid = ? and proc_name = ?",
                    c.arg("BILLTEMPLATEGUID"), c.arg("PROCNAME"));
            if (proc == null) {
                throw new Fault("过程不存在:" + c.arg("PROCNAME"));
            }
            s.update((String) proc.get("STATEMENT"), bill.get("GUID"));
            return map("RETURNVALUE", "0", "RETURNMSG", proc.get("MESSAGE"));
        });
        // Deletes a bill not audited or passed, with its lines; an empty reply means done.
        s.add("CloudBaseFacade.Command_Delete", c -> {
            Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID"));
            if (s.one("select guid from bill where guid = ? and state in ('1', '4')", bill.get("GUID")) != null) {
                return "单据" + bill.get("STATE") + ",不能删除";
            }
            s.update("delete from bill_item where bill_guid = ?", bill.get("GUID"));
            s.update("delete from bill_reject where bill_guid = ?", bill.get("GUID"));
            s.update("delete from bill where guid = ?", bill.get("GUID"));
            return "";
        });
        s.add("CloudBaseFacade.Command_Giveup", c -> state(c, "放弃", "update bill set state = '3' where guid = ? and state in ('0', '2')"));
        s.add("CloudBaseFacade.Command_OverPass", c -> state(c, "通过",
                "update bill set state = '4', auditor = ? where guid = ? and state = '0'", c.session("erp").get("NAME")));
        s.add("CloudBaseFacade.Command_UnAudit", c -> state(c, "反审",
                "update bill set state = '0', auditor = null where guid = ? and state in ('1', '4')"));
    }

    /**
     * Changes the state of the bill BILLGUID by the update (its last value the bill's GUID); an empty
     * reply means done, else the bill's state forbids the command.
     */
    private static String state(Call c, String command, String update, Object... values) throws SQLException, Fault {
        Map<String, Object> bill = bill(c, c.arg("BILLTEMPLATEGUID"), c.arg("BILLGUID"));
        List<Object> args = new ArrayList<>(Arrays.asList(values));
        args.add(bill.get("GUID"));
        return c.server.update(update, args.toArray()) == 0 ? "单据" + bill.get("STATE") + ",不能" + command : "";
    }

    /**
     * The bill template of the user's company.
     */
    private static Map<String, Object> template(Call c, Object guid) throws SQLException, Fault {
        Map<String, Object> t = c.server.one("select * from bill_template where guid = ? and company_code = ?",
                String.valueOf(guid), c.session("erp").get("COMPANY_CODE"));
        if (t == null) {
            throw new Fault("单据模板不存在:" + guid);
        }
        return t;
    }

    private static Map<String, Object> bill(Call c, Object templateGuid, String guid) throws SQLException, Fault {
        Map<String, Object> bill = c.server.one(BILL_COLUMNS + " where b.guid = ? and b.template_guid = ?",
                guid, template(c, templateGuid).get("GUID"));
        if (bill == null) {
            throw new Fault("单据不存在");
        }
        return bill;
    }

    /**
     * The command menu of a template: 0 for the list screen, 1 for a bill's detail.
     */
    private static RCPDataTable commands(Call c, int mode) throws SQLException, Fault {
        return table("COMMANDS", c.server.query("select name commandname, tip commandtip, exec_value execvalue, coalesce(o.is_right, '0')"
                        + " isright, coalesce(o.exec_proc, '') execproc, '0' ishidden from bill_command m left join bill_command_option o"
                        + " on o.template_guid = m.template_guid and o.mode = m.mode and o.seq = m.seq where m.template_guid = ? and m.mode = ?"
                        + " order by m.seq",
                template(c, c.args).get("GUID"), mode), col("COMMANDNAME", "String", "命令"), col("COMMANDTIP", "String", "提示"),
                col("EXECVALUE", "String", "执行"), col("ISRIGHT", "String", "权限"), col("EXECPROC", "String", "过程"),
                col("ISHIDDEN", "String", "隐藏"));
    }
}
