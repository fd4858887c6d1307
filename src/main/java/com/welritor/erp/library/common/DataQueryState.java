/*
 * Tracks one paged query and drops stale answers. load cancels any request in flight, which raises
 * requestId, then captures the new id; an answer is passed on only if requestId still matches when
 * it arrives. Answers do not touch the flags themselves.
 */
package com.welritor.erp.library.common;

import android.content.Context;

import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

/**
 * State of a paged ERP query on one facade (key). A load sets it loading; the caller ends it with
 * retry(hasMore) on success or complete(message) on failure. isDone() then tells a failure and
 * getResult() its message.
 */
public class DataQueryState {
    /**
     * Passed to ERPRequestSender along with the protocol.
     */
    public final String key;
    private final Context context;
    private boolean loading;
    private boolean retryable;
    private boolean done;
    private String result;
    /**
     * Raised by every cancel; an answer captured under an older value is discarded.
     */
    private int requestId;

    public DataQueryState(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Sends the query, cancelling one still running; only the latest query's answer reaches its
     * delegate. The request is tagged with this state.
     */
    public <T> void load(AuthenticatedERPProtocol protocol, final ERPDelegate<T> delegate) {
        // cancel comes first so that the id captured below is already the new one.
        cancel();
        loading = true;
        done = false;
        result = null;
        final int id = requestId;
        ERPRequestSender.sendRequest(context, key, protocol, this, new ERPDelegate<T>() {
            @Override
            public void run(T data, Exception error) {
                if (id == requestId) {
                    delegate.run(data, error);
                }
            }
        });
    }

    /**
     * query and request are plain aliases of load.
     */
    public <T> void query(AuthenticatedERPProtocol protocol, ERPDelegate<T> delegate) {
        load(protocol, delegate);
    }

    public <T> void request(AuthenticatedERPProtocol protocol, ERPDelegate<T> delegate) {
        load(protocol, delegate);
    }

    public void retry(boolean hasMore) {
        loading = false;
        done = false;
        result = null;
        // Only retry sets retryable, so complete keeps the value from the last successful page.
        retryable = hasMore;
    }

    public void complete(String message) {
        loading = false;
        done = true;
        result = message;
    }

    /**
     * Drops the running query: its answer, if any still comes, is ignored.
     */
    public void cancel() {
        requestId++;
        // The running request is found by this object, the tag that load passed to
        // ERPRequestSender.
        XConnectionManager.getInstance().cancelRequest(this);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isDone() {
        return done;
    }

    public String getResult() {
        return result;
    }
}
