// Server replacement: what the program's start needs beyond the sign-in: the user's IM account and
// the company's robot contacts (app server, asked by the home screen), the ERP databases offered
// on the ERP client's login page and the ERP messages its home page opens with, and their reads.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;
import static com.welritor.stubserver.Tables.col;
import static com.welritor.stubserver.Tables.table;

import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;

import java.util.List;
import java.util.Map;

final class StartOps {
    static void register(final StubServer s) {
        s.add("handle.syncLoginOtherData", c -> {
            Map<String, Object> account = s.one("select im_user, im_password from im_account where user_guid = ?", c.appUser().get("GUID"));
            return account == null ? map("ERROR", "未开通消息账号") : map("ID", account.get("IM_USER"), "PWD", account.get("IM_PASSWORD"));
        });
        s.add("handle.syncRobotList", c -> s.query("select im_user \"ID\", name \"NAME\", icon \"ICON\", state \"STATE\", updated \"UPDATED\""
                + " from im_robot where company_code = ? and updated > ? order by updated", c.appUser().get("COMPANY_CODE"),
                c.arg("LASTTIME") == null ? 0 : Long.parseLong(c.arg("LASTTIME"))));
        // Table 0: the companies served here; table 1: their ERP databases (CODE, NAME).
        s.add("login.GetAccountInfo", c -> {
            RCPDataSet set = new RCPDataSet();
            set.DataTables.add(table("ACCOUNT", s.query("select code, name from company order by code"),
                    col("CODE", "String", "企业号"), col("NAME", "String", "企业")));
            set.DataTables.add(table("DATABASE", s.query("select distinct db_number code, db_name name from app_server order by code"),
                    col("CODE", "String", "账套号"), col("NAME", "String", "账套")));
            return set;
        });
        // The ERP client's first page: the user's ERP messages, newest first, 20 a page (argument: the page from 1).
        s.add("CloudBaseFacade.Message.LoadNowMessages", c -> {
            int page = Integer.parseInt(String.valueOf(c.args));
            List<Map<String, Object>> rows = s.query("select guid, send_name sendname, title messagetitle, created createdate,"
                    + " message_type messagetype, config from erp_message where user_guid = ? order by created desc limit 21 offset ?",
                    c.session("erp").get("GUID"), (page - 1) * 20);
            RCPDataTable messages = table("MESSAGE", rows.subList(0, Math.min(20, rows.size())), col("GUID", "String", null),
                    col("SENDNAME", "String", "发送人"), col("MESSAGETITLE", "String", "消息"), col("CREATEDATE", "DateTime", "时间"),
                    col("MESSAGETYPE", "String", null), col("CONFIG", "String", null));
            messages.putExtendedPropertity("HASNEXTPAGE", rows.size() > 20 ? "1" : "0");
            return messages;
        });
        // Argument: the guid of the message the user opened; its read is kept per message and user, an empty reply means done.
        s.add("CloudBaseFacade.MarkMessageReaded", c -> {
            s.update("merge into erp_message_read key (message_guid, user_guid) values (?, ?, current_timestamp)",
                    c.args, c.session("erp").get("GUID"));
            return "";
        });
    }
}
