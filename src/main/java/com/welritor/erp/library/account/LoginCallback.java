/*
 * Login outcome callback; onError and onFailure carry the facade key together with a message.
 */
package com.welritor.erp.library.account;

public interface LoginCallback {
    void onSuccess(String message);

    void onError(String facade, String message);

    void onFailure(String facade, String message);
}
