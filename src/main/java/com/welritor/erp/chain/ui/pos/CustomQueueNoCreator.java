/*
 * Asks the server for a new customer queue number: createQueueNo sends an authenticated
 * CreatePOSCustomQueueNO call to the CloudPosFacade service of facade_app with an empty argument
 * string, and hands the outcome back asynchronously through the callback.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;

import com.welritor.android.network.request.RObject;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.auth.LoginCallbacks;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

public class CustomQueueNoCreator {

    public static void createQueueNo(final Context context, final LoginCallbacks.ResultCallback<String> callback) {
        ERPRequestSender.sendRequest(context,
                "facade_app",
                AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "CreatePOSCustomQueueNO", ""),
                new ERPDelegate<String>() {
                    @Override
                    public void run(String response, Exception error) {
                        // A null error means success, so the raw response string is wrapped;
                        // otherwise the exception becomes an error RObject and the response is
                        // ignored.
                        if (error == null) {
                            callback.onResult(new RObject<>(response));
                        } else {
                            callback.onResult(RObject.createError(error));
                        }
                    }
                });
    }
}
