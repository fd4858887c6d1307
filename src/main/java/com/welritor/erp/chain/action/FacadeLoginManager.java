/*
 * Gates actions behind an ERP facade login. requireFacadeLogin runs the action at once when the
 * named facade holds a complete token; otherwise it posts a Registration on the bus. The
 * subscription made in the constructor turns that Registration into a password screen started with
 * request code 1000. The host activity must forward results to onActivityResult, which claims that
 * code.
 */
package com.welritor.erp.chain.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.rx.xrxbus.RxBusSubscriber;
import com.welritor.erp.chain.auth.ErpPasswordGate;
import com.welritor.erp.chain.event.ActivityHandler;
import com.welritor.erp.chain.event.EventRegistry;
import com.welritor.erp.chain.event.SubscriptionManager;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.cells.ToastCell;

public class FacadeLoginManager {

    private static volatile FacadeLoginManager instance = null;

    private FacadeLoginManager() {
        // Subscribing here means the bus listener exists from the first getInstance call, and a
        // Registration posted before that finds no listener here.
        subscribeEvents();
    }

    public static FacadeLoginManager getInstance() {
        FacadeLoginManager localInstance = instance;
        if (localInstance == null) {
            synchronized (FacadeLoginManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FacadeLoginManager();
                }
            }
        }
        return localInstance;
    }

    private void subscribeEvents() {
        SubscriptionManager.addSubscription(FacadeLoginManager.class, RxBus.getDefault().toObservable(EventRegistry.Registration.class)
                .subscribe(new RxBusSubscriber() {

                    protected void handleRegistration(EventRegistry.Registration registration) {
                        Intent intent = ErpPasswordGate.createPasswordIntent(registration.key);
                        registration.action.handleResult(intent, 1000);
                    }

                    // Subscribes again after an error, so one failing event does not leave later
                    // registrations unhandled.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        subscribeEvents();
                    }

                    @Override
                    protected void onEvent(Object o) {
                        handleRegistration((EventRegistry.Registration) o);
                    }
                }));
    }

    public void requireLogin(ActivityHandler activityHandler) {
        requireFacadeLogin("facade_app", activityHandler);
    }

    /**
     * Does nothing when no facade is stored for targetCookie: the handler neither runs nor prompts
     * for a password.
     */
    public void requireFacadeLogin(String targetCookie, ActivityHandler activityHandler) {
        FacadesEntity facadesEntity = SessionManager.getInstance().getFacade(targetCookie);
        if (facadesEntity != null) {
            Pair<String, String> token = facadesEntity.handleToken();
            if (token == null || TextUtils.isEmpty(token.first) || TextUtils.isEmpty(token.second)) {
                // Hands the pending handler along so it can start the password screen for this
                // cookie.
                RxBus.getDefault().post(new EventRegistry.Registration<>(targetCookie, activityHandler));
            } else {
                activityHandler.execute();
            }
        }
    }

    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Any result for code 1000 is consumed, including a cancel, and only RESULT_OK shows the
        // success toast.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                ToastCell.show(context, "企业ERP账号校验成功!");
            }
            handled = true;
        }
        return handled;
    }
}
