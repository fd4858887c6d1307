/*
 * Worker that uploads all stored crash reports when it receives the UPLOAD_CRASH action and
 * ignores any other action. onHandleIntent runs on the IntentService thread, starts the post
 * through CrashReportPreference, then blocks on a one-count latch until the success or error
 * callback counts it down. This keeps the worker from finishing before the reply arrives. An empty
 * reply clears the stored crashes and stops the service; other replies and errors are written to
 * the crash log, and the stored crashes are kept.
 */
package com.welritor.erp.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welritor.erp.extend.crash.CrashHandler;
import com.welritor.erp.library.http.StringRetryRequest;
import com.welritor.erp.library.ui.preference.CrashReportPreference;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.JsonUtil;

import java.util.concurrent.CountDownLatch;

public class UploadCrashService extends IntentService {

    private StringRetryRequest uploadRequest;

    private CountDownLatch uploadLatch;

    public UploadCrashService() {
        super("UploadCrashService");
    }


    private void startUpload() {
        // The latch is created before the request is sent, so a callback that fires at once still
        // finds it.
        uploadLatch = new CountDownLatch(1);
        uploadRequest = CrashReportPreference.postAllCrashes(getApplicationContext(), new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                String result = JsonUtil.fromJson(response, new TypeToken<String>() {
                });
                // Non-empty text is a server error, so the stored crashes are kept for a later
                // attempt.
                if (!TextUtils.isEmpty(result)) {
                    logUploadError(result);
                } else {
                    CrashReportPreference.clearCrashes(getApplicationContext());
                    stopSelf();
                }
                uploadLatch.countDown();
            }

            @Override
            public void onError(NetroidError error) {
                logUploadError(error.getDesc());
                uploadLatch.countDown();
            }
        });
    }

    private void logUploadError(String error) {
        if (!TextUtils.isEmpty(error)) {
            CrashHandler.writeCrash(getApplicationContext(), "提交Crash日志异常:" + error);

        }
    }

    @Override
    public void onDestroy() {
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String actionName = intent.getAction();
        if ("com.welritor.erp.action.UPLOAD_CRASH".equals(actionName)) {
            startUpload();
            // When no request object is returned, there is no wait.
            if (uploadRequest != null) {
                try {
                    uploadLatch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the worker thread still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
