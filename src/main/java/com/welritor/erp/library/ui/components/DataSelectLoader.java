/*
 * Runs paged table queries through a DataQueryState and tracks which page was requested and which
 * one last loaded. load records the target page. On success it advances currPage, keeps the first
 * page's PAGEFILTER and reads HASNEXTPAGE. The StreamStatus methods pass the query state's
 * loading, retry and result flags on to the list.
 */
package com.welritor.erp.library.ui.components;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.common.DataQueryState;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;

public class DataSelectLoader implements StreamStatus {
    private final boolean needPage;
    private final DataQueryState streamLoader;
    private final String cookieKey;
    private int currPage = 0;
    private int targetPage = 0;
    private String pageFilter;

    public DataSelectLoader(Context context, String cookieKey) {
        this(context, cookieKey, true);
    }

    public DataSelectLoader(Context context, String cookieKey, boolean needPage) {
        this.cookieKey = cookieKey;
        this.needPage = needPage;
        streamLoader = new DataQueryState(context, cookieKey);
    }

    public String getCurrCookieKey() {
        return cookieKey;
    }

    public int getCurrPage() {
        return currPage;
    }

    public String getPageFilter() {
        return TextUtils.isEmpty(pageFilter) ? "" : pageFilter;
    }

    public int getTargetPage() {
        return targetPage;
    }

    public boolean isNeedPage() {
        return needPage;
    }

    @Override
    public boolean isStreamLoading() {
        return streamLoader != null ? streamLoader.isLoading() : false;
    }

    /**
     * targetPage is set before the request, so streamFirstLoad is true while a first page is
     * loading. On failure currPage keeps its old value, and the delegate gets a null table with
     * the message wrapped in a new Exception.
     */
    public void load(int pageIndex, AuthenticatedERPProtocol query, final Delegate delegate) {
        targetPage = pageIndex;
        streamLoader.load(query, new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable result, Exception ex) {
                if (ex == null) {
                    currPage = targetPage;
                    boolean hasNextPage = false;
                    // With needPage false or a null result, no filter is read and hasNextPage
                    // stays false, so the list reports no more results.
                    if (needPage && result != null) {
                        // Only the first page sets the filter, and later pages keep it.
                        if (currPage <= 1) {
                            pageFilter = result.GetExtendedPropertity("PAGEFILTER");
                        }
                        String rcpValue = result.GetExtendedPropertity("HASNEXTPAGE");
                        hasNextPage = TextUtils.equals(rcpValue, "1");
                    }
                    streamLoader.retry(hasNextPage);
                    delegate.run(result, null);
                } else {
                    streamLoader.complete(ex.getMessage());
                    delegate.run(null, new Exception(String.format("加载数据发生异常！原因：%s", ex.getMessage())));
                }
            }
        });
    }

    public void load(AuthenticatedERPProtocol query, final Delegate delegate) {
        load(1, query, delegate);
    }

    @Override
    public String streamError() {
        return streamLoader != null ? streamLoader.getResult() : null;
    }

    @Override
    public boolean streamFirstLoad() {
        return targetPage <= 1;
    }

    @Override
    public boolean streamHasError() {
        // Reports whether the query state is done. The failure branch of load calls complete with
        // the error message.
        return streamLoader != null ? streamLoader.isDone() : false;
    }

    @Override
    public boolean streamHasMoreResults() {
        return streamLoader != null ? streamLoader.isRetryable() : false;
    }

    public interface Delegate {
        void run(RCPDataTable result, Exception ex);
    }
}
