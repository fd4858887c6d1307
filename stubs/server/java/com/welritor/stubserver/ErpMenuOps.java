// Server replacement: the menu operations of the ERP application server (CloudBaseFacade) that the
// ERP client's home and menu pages call: the user's desktop shortcuts (收藏 adds or removes one), the
// sub-functions of a menu (marked when they are shortcuts) and the right check before a menu opens.
package com.welritor.stubserver;

import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import java.util.Map;

final class ErpMenuOps {
    private static final String COLUMNS = " m.code \"CODE\", m.name \"NAME\", m.bill_template_guid \"FUNCTIONBILLGUID\","
            + " m.report_guid \"REPORTGUID\", m.function_mode \"FUNCTIONMODE\", m.right_model \"RIGHTMODELGUID\"";

    static void register(final StubServer s) {
        // Argument: "" (the user's own shortcuts).
        s.add("CloudBaseFacade.GetAccountShortCutDesktopMenus", c -> {
            Map<String, Object> user = c.session("erp");
            return table("SHORTCUT", s.query("select m.guid \"MENUFUNCTIONGUID\"," + COLUMNS + " from erp_menu_shortcut f"
                    + " join erp_menu m on m.guid = f.menu_guid where f.user_guid = ? and m.company_code = ? order by f.seq",
                    user.get("GUID"), user.get("COMPANY_CODE")), col("MENUFUNCTIONGUID", "String", null), col("CODE", "String", null),
                    col("NAME", "String", "菜单"), col("FUNCTIONBILLGUID", "String", null), col("REPORTGUID", "String", null),
                    col("FUNCTIONMODE", "String", null), col("RIGHTMODELGUID", "String", null));
        });
        // Argument: the parent menu's key.
        s.add("CloudBaseFacade.GetMenuSubFunctionWithFavorite", c -> {
            Map<String, Object> user = c.session("erp");
            return table("MENU", s.query("select m.guid \"GUID\"," + COLUMNS + ", case when f.menu_guid is null then '0' else '1' end"
                    + " \"ISFAVORITE\" from erp_menu m left join erp_menu_shortcut f on f.menu_guid = m.guid and f.user_guid = ?"
                    + " where m.parent_guid = ? and m.company_code = ? order by m.seq", user.get("GUID"), c.args, user.get("COMPANY_CODE")),
                    col("GUID", "String", null), col("CODE", "String", null), col("NAME", "String", "菜单"),
                    col("FUNCTIONBILLGUID", "String", null), col("REPORTGUID", "String", null), col("FUNCTIONMODE", "String", null),
                    col("RIGHTMODELGUID", "String", null), col("ISFAVORITE", "String", null));
        });
        // Argument: menu key -> 0 (add to the user's shortcuts, last) or 1 (remove); the reply is "true".
        s.add("CloudBaseFacade.UpdateAccountShortCutDesktopMenus", c -> {
            Map<String, Object> user = c.session("erp");
            for (Map.Entry<?, ?> change : ((Map<?, ?>) c.args).entrySet()) {
                if ("0".equals(String.valueOf(change.getValue()))) {
                    s.update("insert into erp_menu_shortcut select ?, m.guid, (select coalesce(max(seq), 0) + 1 from erp_menu_shortcut"
                            + " where user_guid = ?) from erp_menu m where m.guid = ? and m.company_code = ? and not exists (select 1 from"
                            + " erp_menu_shortcut f where f.user_guid = ? and f.menu_guid = m.guid)", user.get("GUID"), user.get("GUID"),
                            change.getKey(), user.get("COMPANY_CODE"), user.get("GUID"));
                } else {
                    s.update("delete from erp_menu_shortcut where user_guid = ? and menu_guid = ?", user.get("GUID"), change.getKey());
                }
            }
            return "true";
        });
        // Argument: the menu's right model. An empty reply grants it (a menu without one is free),
        // any other text is the reason it is refused.
        s.add("CloudBaseFacade.CheckMenuRight", c -> {
            Map<String, Object> user = c.session("erp");
            String right = c.args == null ? "" : c.args.toString();
            return right.isEmpty() || s.one("select menu_id from menu_right where user_guid = ? and menu_id = ?",
                    user.get("GUID"), right) != null ? "" : "没有该菜单的使用权限";
        });
    }
}
