/*
 * A base fragment that keeps a target cookie string, "facade_app" by default, which can be
 * restored from a saved Bundle under "TARGET_COOKIE_KEY".
 */
package com.welritor.erp.library.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class ERPFragment extends Fragment {

    private String targetCookie = "facade_app";

    protected void restoreTargetCookie(Bundle savedInstanceState) {
        // A null bundle or a missing key keeps the current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("TARGET_COOKIE_KEY")) {
            targetCookie = savedInstanceState.getString("TARGET_COOKIE_KEY", "facade_app");
        }
    }

    protected String getTargetCookie() {
        return targetCookie;
    }

}
