/*
 * Receives a facade call's start, its success with the call's arguments, or its failure with a
 * message.
 */
package com.welritor.erp.library.session;

import android.os.Bundle;

public interface FacadeCallback {

    public void onStart();

    public void onSuccess(Bundle extra);

    public void onFailure(Bundle extra, String errorMessage);
}
