// Server replacement: the app server's operations of the read-tracked article page (who of the
// company read an article).
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class NewsOps {
    static void register(final StubServer s) {
        // The readers of an article of the caller's company, latest first; SHARETYPE 5 marks a read.
        s.add("handle.GetReadedNewsUserlists", c -> {
            List<Object> readers = new ArrayList<>();
            for (Map<String, Object> r : s.query("select u.guid, u.name, r.updated from news_read r join users u on u.guid = r.user_guid"
                    + " join news n on n.guid = r.news_guid where r.news_guid = ? and n.company_code = ? order by r.updated desc",
                    c.arg("NEWSGUID"), c.appUser().get("COMPANY_CODE"))) {
                readers.add(map("USERGUID", r.get("GUID"), "USERNAME", r.get("NAME"), "ISREAD", "1",
                        "CREATEDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) r.get("UPDATED"))),
                        "SHARETYPE", "5", "SHARENAME", "已阅读"));
            }
            return readers;
        });
    }
}
