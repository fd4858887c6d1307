/*
 * Adapts a LoaderRequestHelper to the support AsyncTaskLoader. The request runs in
 * loadInBackground, and each result passes through the helper, which caches it. On start, a cached
 * response is delivered again without a new request; otherwise a load is forced.
 */
package com.welritor.erp.library.http.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.welritor.rcp.http.Response;

/**
 * 基于V4包的请求加载器，用于在Activity/FragmentManager中处理请求及其状态更新
 * 可以用于任意的请求实现加载器
 */
public class RequestSupportLoader<T> extends AsyncTaskLoader {

    private LoaderRequestHelper helper;

    public Response loadResponse() {
        return helper.executeRequest(getContext());
    }

    protected RequestSupportLoader(Context context, LoaderRequestHelper helper) {
        super(context);
        this.helper = helper;
    }

    public void deliverResponse(Response data) {
        data = helper.deliverResponse(data);
        if (isStarted()) {
            // 仅在加载器已启动时分发结果
            super.deliverResult(data);
        }
    }

    @Override
    public void deliverResult(Object data) {
        // Routes the framework's delivery through deliverResponse, so every result is cached in
        // the helper, including results that arrive after a stop.
        deliverResponse((Response) data);
    }

    @Override
    public Object loadInBackground() {
        return loadResponse();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Clearing the cache makes the next start force a fresh load.
        helper.reset();

        // Ensure the loader is stopped
        onStopLoading();
    }

    @Override
    protected void onStartLoading() {
        helper.onStart();
        if (helper.response != null) {
            deliverResponse(helper.response);
            return;
        }

        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        helper.onStop();
        cancelLoad();
    }
}
