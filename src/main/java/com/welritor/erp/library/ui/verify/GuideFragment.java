/*
 * Base for guide steps: it holds the host's callback and a test flag, and subclasses report next,
 * progress and finish through notify methods that do nothing when no callback is set.
 */
package com.welritor.erp.library.ui.verify;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class GuideFragment extends Fragment {
    private GuideCallback callback;
    private boolean testAuth = false;

    public void setCallback(GuideCallback callback) {
        this.callback = callback;
    }

    public void setTestAuth(boolean testAuth) {
        this.testAuth = testAuth;
    }

    public boolean isTestAuth() {
        return testAuth;
    }

    /**
     * With no callback set, the notification is dropped.
     */
    protected void notifyNext() {
        if (callback != null) {
            callback.onNext();
        }
    }

    protected void notifyProgress(boolean progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    protected void notifyFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Arguments, when present, overwrite any value given to setTestAuth before onCreate; a
            // missing key means false.
            testAuth = bundle.getBoolean("is_test_auth", false);
        }
    }

    public interface GuideCallback {
        void onNext();

        void onProgress(boolean progress);

        void onFinish();
    }
}
