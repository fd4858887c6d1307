/*
 * Runs at most one Facade call at a time using a one-slot queue. submit cancels and drops any
 * pending call, queues the new one and sends it through ERPRequestSender with an authenticated
 * protocol. The queued Facade stays in place while the call is in flight, and the response handler
 * takes it out and reports success or failure to its FacadeCallback.
 */
package com.welritor.erp.library.session;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class FacadeRequestManager {

    private static volatile FacadeRequestManager instance = null;

    /**
     * Capacity one. submit empties the queue before each add, because add on a full
     * ArrayBlockingQueue throws IllegalStateException.
     */
    private final Queue<Facade> requestQueue = new ArrayBlockingQueue<Facade>(1);

    public static FacadeRequestManager getInstance() {
        FacadeRequestManager localInstance = instance;
        if (localInstance == null) {
            synchronized (FacadeRequestManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FacadeRequestManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Call only after a request has been added: with an empty queue, peek returns null and onStart
     * throws.
     */
    private void sendRequest(Context context) {

        // The request stays queued while it runs, and the response handler removes it with poll.
        // If cancelRequest emptied the queue, the result is dropped.
        Facade request = requestQueue.peek();

        request.getCallback().onStart();
        ERPRequestSender.sendRequest(context, "facade_app", AuthenticatedERPProtocol.create("facade_app", request.getServiceName(), request.getMethodName(), request.getArgument()), request, new ERPDelegate() {
            public void handleResult(String rsp, Exception err) {
                Facade finishedRequest = requestQueue.poll();
                if (finishedRequest != null) {
                    if (err == null) {
                        // A reply without an error and with empty text counts as success. Any
                        // non-empty reply text is treated as the failure message.
                        if (TextUtils.isEmpty(rsp)) {
                            finishedRequest.getCallback().onSuccess(finishedRequest.getArgs());
                        } else {
                            finishedRequest.getCallback().onFailure(finishedRequest.getArgs(), rsp);
                        }
                    } else {
                        finishedRequest.getCallback().onFailure(finishedRequest.getArgs(), err.getMessage());
                    }
                }
            }

            @Override
            public void run(Object rsp, Exception err) {
                handleResult((String) rsp, err);
            }
        });
    }


    /**
     * Cancels the in-flight call using the same Facade object that was passed to the sender. It
     * then empties the queue so a late reply finds nothing and is dropped, and finally releases
     * this class's initiator in ConnectManager.
     */
    public void cancelRequest(Context context) {
        if (requestQueue.size() > 0) {
            XConnectionManager.getInstance().cancelRequest(requestQueue.poll());
        }
        requestQueue.clear();
        ConnectManager.getInstance().destroyInitiator(FacadeRequestManager.class);
    }

    public void submit(Context context, Facade request) {
        if (request != null) {
            if (requestQueue.size() > 0) {
                XConnectionManager.getInstance().cancelRequest(requestQueue.poll());
                requestQueue.clear();
            }
            requestQueue.add(request);
            sendRequest(context);
        }
    }
}
