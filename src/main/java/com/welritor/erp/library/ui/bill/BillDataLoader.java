/*
 * Loads bill rows page by page from the CloudBaseFacade GetBillDataForBrief call and reports each
 * page through LoadCallback. setDataSource or resetDataSource supplies the data source code and
 * filters. refresh then requests page 1, and loadNextPage requests loadedPage + 1; both go through
 * requestPage, which builds the argument map and hands the request to a DataQueryState. The
 * response handler records the page and passes the HASNEXTPAGE flag to the loader. It then sends
 * the table to onFirstPage or onNextPage according to requestedPage. The StreamStatus methods
 * report the loader's state, falling back to false or null when the loader is null.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.common.DataQueryState;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.i.StreamStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillDataLoader implements StreamStatus {

    private String rightModel;

    /**
     * Shared by every request; its loading state decides whether refresh cancels first and whether
     * loadNextPage may send anything.
     */
    private final DataQueryState streamLoader;
    private String billTemplateGuid;
    private String dataSourceCode;
    private List<FilterValue> filters;

    /**
     * loadedPage only advances when a response arrives without error, so after a failure the next
     * loadNextPage asks for the same page again; requestedPage is set when a request is sent.
     */
    private int loadedPage = 0;
    private int requestedPage = 0;
    private LoadCallback callback;

    public BillDataLoader(Context context, String billTemplateGuid, String rightModel) {
        this.billTemplateGuid = billTemplateGuid;
        this.rightModel = rightModel;
        streamLoader = new DataQueryState(context, "facade_app");
    }

    /**
     * Sends the request for a 1-based page number; requestedPage is written before the call so the
     * response handler can tell page 1 from later pages.
     */
    private void requestPage(final int page) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("BILLTEMPLATEGUID", billTemplateGuid);
        args.put("BILLDATASOURCECODE", dataSourceCode);
        args.put("RIGHTMODEL", rightModel);
        List<FilterValue> filterValues = copyFilters();

        // A null or empty filter list is sent as an empty string, not as a JSON array.
        String filtersString = "";
        if (filterValues != null && filterValues.size() > 0) {
            filtersString = new Gson().toJson(filterValues);
        }

        args.put("FILTERS", filtersString);
        args.put("PAGENUMBER", page);
        requestedPage = page;

        AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("facade_app", "CloudBaseFacade", "GetBillDataForBrief", args);
        streamLoader.load(request, new ERPDelegate() {
            public void onResult(RCPDataTable result, Exception error) {
                if (error == null) {
                    // Example: when page 2 arrives, loadedPage becomes 2, so the next loadNextPage
                    // asks for page 3.
                    loadedPage = requestedPage;

                    boolean hasMore = false;
                    if (result != null) {
                        // Only the exact string "1" means more pages; a missing property or a null
                        // result leaves hasMore false, and that flag is what the loader receives
                        // through retry.
                        String v = result.GetExtendedPropertity("HASNEXTPAGE");
                        hasMore = TextUtils.equals(v, "1");
                    }
                    streamLoader.retry(hasMore);

                    if (streamFirstLoad()) {
                        if (callback != null) {
                            callback.onFirstPage(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onNextPage(result);
                        }
                    }
                } else {
                    // The failure text goes to the loader through complete and to the callback
                    // through onLoadFailed.
                    String msg = String.format("加载数据发生异常！原因：%s", error.getMessage());
                    streamLoader.complete(msg);
                    if (callback != null) {
                        callback.onLoadFailed(msg);
                    }
                }
            }

            @Override
            public void run(Object result, Exception error) {
                onResult((RCPDataTable) result, error);
            }
        });
    }

    /**
     * Returns a new list even when filters is null or empty, so requestPage never sees null and
     * serialises a snapshot of the caller's list.
     */
    private List<FilterValue> copyFilters() {
        List<FilterValue> result = new ArrayList<>();
        if (filters != null && filters.size() > 0) {
            result.addAll(filters);
        }
        return result;
    }

    public void setListener(LoadCallback callback) {
        this.callback = callback;
    }

    public void setDataSource(String dataSourceCode, List<FilterValue> filters) {
        this.dataSourceCode = dataSourceCode;
        this.filters = filters;
    }

    /**
     * A request still running is cancelled before page 1 is requested; the result is always true.
     */
    public boolean refresh() {
        if (streamLoader.isLoading()) {
            cancel();
        }
        requestPage(1);
        return true;
    }

    public void resetDataSource(String dataSourceCode, List<FilterValue> filters) {
        this.dataSourceCode = dataSourceCode;
        this.filters = filters;
    }

    /**
     * Returns false and sends nothing while a request is running or when isRetryable reports no
     * further page.
     */
    public boolean loadNextPage() {
        boolean result = false;
        if (!streamLoader.isLoading() && streamHasMoreResults()) {
            requestPage(loadedPage + 1);
            result = true;
        }
        return result;
    }

    public void cancel() {
        if (streamLoader != null && streamLoader.isLoading()) {
            streamLoader.cancel();
        }
    }

    @Override
    public boolean isStreamLoading() {
        return streamLoader != null ? streamLoader.isLoading() : false;
    }

    @Override
    public String streamError() {
        return streamLoader != null ? streamLoader.getResult() : null;
    }

    @Override
    public boolean streamFirstLoad() {
        // True for page 1 and also before any request, while requestedPage is still 0.
        return requestedPage <= 1;
    }

    @Override
    public boolean streamHasError() {
        return streamLoader != null ? streamLoader.isDone() : false;
    }

    @Override
    public boolean streamHasMoreResults() {
        return streamLoader != null ? streamLoader.isRetryable() : false;
    }

    public static interface LoadCallback {
        void onFirstPage(RCPDataTable result);

        void onNextPage(RCPDataTable result);

        void onLoadFailed(String messsage);
    }
}
