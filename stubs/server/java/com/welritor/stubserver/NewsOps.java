// Server replacement: the app server's operations of the read-tracked article page (who of the
// company read or shared an article, and the shares the page reports).
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class NewsOps {
    /**
     * The share types of the page's share sheet, by SHARETYPE.
     */
    private static final String[] SHARES = {"发送朋友", "分享朋友圈", "收藏"};

    static void register(final StubServer s) {
        // The readers and sharers of an article of the caller's company, latest first; SHARETYPE 5
        // marks a read, 0-2 a share.
        s.add("handle.GetReadedNewsUserlists", c -> {
            List<Object> readers = new ArrayList<>();
            for (Map<String, Object> r : s.query("select u.guid, u.name, r.updated, 5 share_type from news_read r"
                    + " join users u on u.guid = r.user_guid join news n on n.guid = r.news_guid where r.news_guid = ? and n.company_code = ?"
                    + " union all select u.guid, u.name, h.updated, h.share_type from news_share h join users u on u.guid = h.user_guid"
                    + " join news n on n.guid = h.news_guid where h.news_guid = ? and n.company_code = ? and h.state = '1'"
                    + " order by updated desc", c.arg("NEWSGUID"), c.appUser().get("COMPANY_CODE"), c.arg("NEWSGUID"),
                    c.appUser().get("COMPANY_CODE"))) {
                int type = (Integer) r.get("SHARE_TYPE");
                readers.add(map("USERGUID", r.get("GUID"), "USERNAME", r.get("NAME"), "ISREAD", type == 5 ? "1" : "0",
                        "CREATEDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) r.get("UPDATED"))),
                        "SHARETYPE", String.valueOf(type), "SHARENAME", type == 5 ? "已阅读" : SHARES[type]));
            }
            return readers;
        });
        // A share of an article of the caller's company (SHARETYPE, STATE "1" shared), stored.
        s.add("handle.ShareNewsInfo", c -> {
            Map<String, Object> user = c.appUser();
            if (s.one("select guid from news where guid = ? and company_code = ?", c.arg("NEWSGUID"), user.get("COMPANY_CODE")) == null) {
                return map("ERROR", "文章不存在");
            }
            int type = Integer.parseInt(c.arg("SHARETYPE"));
            if (type < 0 || type >= SHARES.length) {
                return map("ERROR", "分享方式不存在");
            }
            s.update("insert into news_share (news_guid, user_guid, share_type, state, updated) values (?, ?, ?, ?, ?)",
                    c.arg("NEWSGUID"), user.get("GUID"), type, c.arg("STATE"), System.currentTimeMillis());
            return map("RESULT", "1");
        });
    }
}
