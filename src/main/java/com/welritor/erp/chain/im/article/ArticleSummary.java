/*
 * Builds a one-off summary of published articles when it is constructed. The constructor fetches
 * the unread count, picks the summary text from it, and stamps the current local time as "HH:mm".
 */
package com.welritor.erp.chain.im.article;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.welritor.erp.chain.query.NewsQuery;

public class ArticleSummary {
    public final int articleCount;
    public final String tag;
    public final CharSequence title;
    public final CharSequence summary;
    public final CharSequence time;

    public ArticleSummary() {
        // Queried once, here, so the count is fixed for the life of this object.
        this.articleCount = NewsQuery.countUnreadNews();
        this.tag = "";
        this.title = "企业文章";
        // Zero or a negative count gives the fixed prompt, and a positive count is put into the
        // message: 3 gives the text with "3" in it.
        this.summary = articleCount <= 0 ? "点击查看已发布的企业文章列表" : String.format("有%d条新发布的企业文章", articleCount);
        this.time = new SimpleDateFormat("HH:mm")
                .format(Calendar.getInstance().getTime());
    }
}
