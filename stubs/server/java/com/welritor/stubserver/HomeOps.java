// Server replacement: the home screen's operations of the app server (modules, ERP function tiles
// and their menu rights, profile card, KPIs, charts, activities, tasks, to-dos, news, company QR code) and
// of the drug and disease knowledge servers.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class HomeOps {
    private static final String TODO = "select guid \"GUID\", event_type \"EVENTTYPE\", content \"CONTENT\", created \"CREATEDATE\","
            + " event_date \"EVENTDATE\", event_end_date \"EVENTENDDATE\", event_action \"EVENTACTION\", event \"EVENT\","
            + " event_extend \"EVENTEXTEND\", updated \"UPDATED\", state \"STATE\", userself \"USERSELF\" from todo_event";
    /**
     * The articles of a company and kind, latest first.
     */
    private static final String ARTICLES = "select guid \"GUID\", caption \"CAPTION\", image_url \"SHORTIMAGEURL\", url_link \"URLLINK\","
            + " create_date \"CREATEDATE\" from news where company_code = ? and kind = ? order by create_date desc";
    private static final String DRUG = "select guid \"Guid\", title \"MedicineTitle\", factory \"FactoryName\", pzwh \"PZWH\" from drug";

    static void register(final StubServer s) {
        s.add("handle.syncAppMoudles", c -> s.query("select guid \"GUID\", module_key \"KEY\", module_group \"GROUP\", '' \"ICON\","
                + " name \"NAME\", '' \"DESC\", action \"ACTION\", module_value \"VALUE\", state \"STATE\", '0' \"NEEDRIGHT\","
                + " updated \"CREATEDATE\", updated \"UPDATEDATE\", order_index \"ORDERINDEX\" from app_module"
                + " where company_code = ? and updated > ? order by order_index", c.appUser().get("COMPANY_CODE"), lastTime(c, "LASTTIME")));
        // CONFIG names the ERP a tile opens: "[ERP|:url|@db number|@db name]".
        s.add("handle.getModuleList", c -> {
            List<Object> modules = new ArrayList<>();
            for (Map<String, Object> m : s.query("select m.*, a.path, a.db_number, a.db_name from erp_module m left join app_server a"
                    + " on a.guid = m.app_server_guid where m.company_code = ? and m.updated > ? order by m.module_index",
                    c.appUser().get("COMPANY_CODE"), lastTime(c, "LASTTIME"))) {
                modules.add(map("GUID", m.get("GUID"), "MODULEGUID", m.get("GUID"), "MODULE", m.get("MODULE_KEY"), "NAME", m.get("NAME"),
                        "DESC", "", "MODULEINDEX", m.get("MODULE_INDEX"), "STATE", "1", "VERSION", "1",
                        "CONFIG", m.get("PATH") == null ? "" : "[ERP|:" + c.url((String) m.get("PATH")) + "|@" + m.get("DB_NUMBER")
                                + "|@" + m.get("DB_NAME") + "]",
                        "ERPAUTH", m.get("ERP_AUTH"), "VALUE", m.get("MENU_ID"), "UPDATED", m.get("UPDATED")));
            }
            return modules;
        });
        // An empty reply grants the menu, any other text is the reason it is refused.
        s.add("CloudBaseFacade.CheckAppMenuSubFunctionRight", c -> s.one("select menu_id from menu_right where user_guid = ? and menu_id = ?",
                c.session("erp").get("GUID"), c.args) == null ? "没有该菜单的使用权限" : "");
        s.add("handle.getUserInfoFromPhone", c -> {
            Map<String, Object> user = s.one("select u.name, u.phone, p.job, t.name store_name from users u join store t on t.guid = u.store_guid"
                    + " left join user_profile p on p.user_guid = u.guid where u.guid = ?", c.appUser().get("GUID"));
            return map("FORMAT", "[USERNAME,PHONE,职位,部门]", "DATA", Collections.singletonList(map("USERNAME", user.get("NAME"),
                    "PHONE", user.get("PHONE"), "职位", user.get("JOB"), "部门", user.get("STORE_NAME"))));
        });
        s.add("handle.syncDashboardList", c -> s.query("select guid \"GUID\", name \"NAME\", report_id \"REPORTID\", '' \"X\", kpi_value \"Y\","
                + " 'KPI' \"TYPE\", '' \"CREATEDATE\", '' \"DEPART\", updated \"UPDATED\", descr \"DESC\", '' \"LINEDATA\" from kpi_report"
                + " where user_guid = ? and updated > ? order by guid", c.appUser().get("GUID"), lastTime(c, "LASTTIME")));
        s.add("handle.SyncTodayChart", c -> {
            List<Object> charts = new ArrayList<>();
            for (Map<String, Object> chart : s.query("select * from user_chart where user_guid = ? order by guid", c.appUser().get("GUID"))) {
                charts.add(map("GUID", chart.get("GUID"), "NAME", chart.get("NAME"), "CHARTTYPE", chart.get("CHART_TYPE"),
                        "REPORTCODE", chart.get("REPORT_CODE"), "XDATA", chart.get("XDATA"), "YDATA", chart.get("YDATA"),
                        "DATA", s.query("select x \"X\", y1 \"Y1\" from chart_point where chart_guid = ? order by idx", chart.get("GUID"))));
            }
            return charts;
        });
        // Today's tasks of the user's store and the user's own, one row per target (the app stores a task
        // only with a target), at most PAGESIZE tasks of each kind.
        s.add("handle.getTaskList", c -> {
            Map<String, Object> user = c.appUser();
            int pageSize = Integer.parseInt(c.arg("PAGESIZE"));
            List<Map<String, Object>> org = tasks(s, "t.kind = 'ORG' and t.store_guid = ?", user.get("STORE_GUID"), pageSize);
            List<Map<String, Object>> personal = tasks(s, "t.kind = 'USER' and t.user_guid = ?", user.get("GUID"), pageSize);
            List<Map<String, Object>> schedules = tasks(s, "t.kind = 'SCHEDULE' and t.user_guid = ?", user.get("GUID"), pageSize);
            return map("orgTaskCount", taskCount(org), "orgTasks", org, "personalTaskCount", taskCount(personal), "personalTasks", personal,
                    "count", taskCount(schedules), "schedules", schedules);
        });
        s.add("handle.GetActivity", c -> s.query("select guid \"GUID\", title \"TITLE\", caption \"CAPTION\", '' \"STATE\", picture \"PICTURE\","
                + " updated \"UPDATED\" from today_action where company_code = ? and updated > ? order by updated",
                c.appUser().get("COMPANY_CODE"), lastTime(c, "LASTTIME")));

        s.add("handle.syncToDoEvent", c -> s.query(TODO + " where user_guid = ? and updated > ? order by updated",
                c.appUser().get("GUID"), lastTime(c, "LASTTIME")));
        // Every to-do the app adds goes through this operation, whatever its action.
        s.add("handle.addToDoEventForVIPBrithday", c -> {
            long now = System.currentTimeMillis();
            s.update("insert into todo_event (guid, user_guid, event_type, content, event_date, event_end_date, event_action, event,"
                    + " event_extend, userself, state, created, updated) values (?, ?, '', '', ?, ?, ?, ?, ?, 1, 0, ?, ?)",
                    UUID.randomUUID().toString(), c.appUser().get("GUID"), Long.parseLong(c.arg("EVENTDATE")),
                    Long.parseLong(c.arg("EVENTENDDATE")), c.arg("EVENTACTION"), c.arg("EVENT"), c.arg("EVENTEXTEND"), now, now);
            return map("DATA", "1");
        });
        s.add("handle.syncEventStateIsRead", c -> map("DATA", s.update("update todo_event set read_time = current_timestamp"
                + " where guid = ? and user_guid = ?", c.arg("GUID"), c.appUser().get("GUID")) == 1 ? "1" : "0"));

        s.add("handle.GetHealthNews", c -> s.query(ARTICLES, c.appUser().get("COMPANY_CODE"), "industry"));
        s.add("handle.GetTrainData", c -> s.query(ARTICLES, c.appUser().get("COMPANY_CODE"), "train"));
        // Articles changed since NEWSLASTTIME or read by the user since LASTTIME, with the user's
        // read marks; reading and sharing are recorded (enable_record 1).
        s.add("handle.GetCompanyNews", c -> {
            Map<String, Object> user = c.appUser();
            long userTime = lastTime(c, "LASTTIME");
            return map("enable_record", "1",
                    "data", s.query("select guid \"GUID\", caption \"CAPTION\", intro \"SHORTINTRODUCE\", image_url \"SHORTIMAGEURL\","
                            + " url_link \"URLLINK\", create_date \"CREATEDATE\", share_end_date \"SHAREENDDATE\", updated \"UPDATED\" from news"
                            + " where company_code = ? and kind = 'company' and (updated > ? or guid in (select news_guid from news_read"
                            + " where user_guid = ? and updated > ?))", user.get("COMPANY_CODE"), lastTime(c, "NEWSLASTTIME"),
                            user.get("GUID"), userTime),
                    "user", s.query("select news_guid \"NEWSGUID\", 1 \"ISREAD\", -1 \"SHARETYPE\", '' \"SHARENAME\", updated \"UPDATED\""
                            + " from news_read where user_guid = ? and updated > ?", user.get("GUID"), userTime));
        });
        s.add("handle.ReadedNews", c -> {
            Map<String, Object> user = c.appUser();
            if (s.one("select guid from news where guid = ? and company_code = ?", c.arg("NEWSGUID"), user.get("COMPANY_CODE")) == null) {
                return map("ERROR", "文章不存在");
            }
            s.update("merge into news_read key (news_guid, user_guid) values (?, ?, ?)", c.arg("NEWSGUID"), user.get("GUID"),
                    System.currentTimeMillis());
            return map("RESULT", "1");
        });
        s.add("handle.GetCompanyShareQRCode", c -> {
            Map<String, Object> user = c.appUser();
            Map<String, Object> company = s.one("select name from company where code = ?", user.get("COMPANY_CODE"));
            return map("COMPANY", company.get("NAME"), "SHAREQR", c.url("/app/ShareQR?ORG=" + user.get("COMPANY_CODE") + "&USER=" + user.get("CODE")));
        });
        // The address above, fetched as an image (a GET, no QueryType): a PNG QR code of the user's
        // share link of the company.
        s.add("ShareQR.null", c -> {
            Map<String, Object> user = s.one("select u.company_code, u.code from users u where u.company_code = ? and u.code = ?",
                    c.arg("ORG"), c.arg("USER"));
            if (user == null) {
                throw new StubServer.Fault("用户不存在");
            }
            BitMatrix matrix = new QRCodeWriter().encode(c.url("/app/Share?ORG=" + user.get("COMPANY_CODE") + "&USER=" + user.get("CODE")),
                    BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });

        s.add("handle.GetDiseaseAll", c -> {
            c.appUser();
            return s.query("select guid \"GUID\", caption \"Caption\", parent_guid \"ParentGuid\" from drug_group order by guid");
        });
        s.add("handle.GetDiseaseGroup", c -> {
            c.appUser();
            return s.query("select guid \"GUID\", caption \"Caption\", '' \"ParentGuid\" from disease_group order by guid");
        });
        s.add("handle.GetDiseaseList", c -> s.query("select guid \"GUID\", name \"NAME\", summarize \"SUMMARIZE\" from disease"
                + " where group_guid = ? order by guid", c.arg("GUID")));
        s.add("handle.GetDiseaseKnowledgeList", c -> s.query("select name \"NAME\", guid \"GUID\" from disease where name like ? order by guid",
                "%" + c.arg("SEARCHTEXT") + "%"));
        s.add("handle.GetDiseaseKnowledgeInfo", c -> s.query("select pharmacy \"PHARMACY\", prevent \"PREVENT\" from disease where guid = ?",
                c.arg("GUID")));
        s.add("handle.GetMedicineByDisease", c -> s.query(DRUG + " where group_guid = ? order by guid", c.arg("GUID")));
        s.add("handle.GetFeaturedProducts", c -> s.query(DRUG + " where group_guid = ? and featured = '1' order by guid", c.arg("GUID")));
        // Mnemonic codes: every drug name whose code starts with the key, once.
        s.add("UnHandle.GetDataForZJM", c -> s.query("select min(zjm) \"PM_ZJM\", title \"MedicineTitle\" from drug where zjm like ?"
                + " group by title order by title", c.arg("key").toUpperCase() + "%"));
        s.add("UnHandle.GetDataForMateriel", c -> s.query(DRUG + " where title = ? order by guid", c.arg("key")));
    }

    private static List<Map<String, Object>> tasks(StubServer s, String where, Object owner, int pageSize) throws SQLException {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Map<String, Object> row : s.query("select t.*, g.target_id, g.name target_name, g.target_val, g.current_val, g.unit,"
                + " g.descr from (select * from crm_task t where " + where + " and current_date between t.start_date and t.end_date"
                + " order by t.start_date, t.task_no limit ?) t join crm_task_target g on g.task_guid = t.guid"
                + " order by t.start_date, t.task_no, g.target_id", owner, pageSize)) {
            tasks.add(map("id", row.get("GUID"), "taskNo", row.get("TASK_NO"), "taskName", row.get("NAME"),
                    "startTime", row.get("START_DATE").toString(), "endTime", row.get("END_DATE").toString(),
                    "statusKey", row.get("STATUS_KEY"), "adjustmentMemoNum", row.get("MEMO_COUNT"), "status", row.get("STATUS"),
                    "targetId", row.get("TARGET_ID"), "targetName", row.get("TARGET_NAME"), "targetVal", row.get("TARGET_VAL"),
                    "currentVal", row.get("CURRENT_VAL"), "targetUnit", row.get("UNIT"), "targetDesc", row.get("DESCR")));
        }
        return tasks;
    }

    private static long taskCount(List<Map<String, Object>> tasks) {
        return tasks.stream().map(t -> t.get("id")).distinct().count();
    }

    private static long lastTime(Call c, String name) {
        String value = c.arg(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
