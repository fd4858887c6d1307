/*
 * Holds the facade name and context that request builders share, and declares createRequest, which
 * builds a request that reports to a Handler.
 */
package com.welritor.erp.library.http;

import android.content.Context;
import android.os.Handler;

import com.welritor.rcp.http.Request;

public abstract class FacadeRequestBase {

    Context context;
    final String facadeName;

    public FacadeRequestBase(Context context, String facadeName) {
        // Keeps only the application context, so no Activity passed in is retained.
        this.context = context.getApplicationContext();
        this.facadeName = facadeName;
    }

    public Context getContext() {
        return context;
    }

    public String getFacadeName() {
        return facadeName;
    }

    public abstract Request createRequest(String url, Handler handler);
}
