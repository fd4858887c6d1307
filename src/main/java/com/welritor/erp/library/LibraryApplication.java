/*
 * Registers a push notification handler after the root application setup, and only in the main
 * process. Subclasses can override createPushConfig to supply their own handler.
 */
package com.welritor.erp.library;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.push.NotificationCallbacks;
import com.welritor.erp.library.push.NotificationHandler;

public abstract class LibraryApplication extends RootApplication {

    protected NotificationHandler createPushConfig() {
        return new NotificationHandler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AndroidUtilities.isMainProcess(this)) {
            NotificationCallbacks.registerHandler(createPushConfig());
        }
    }
}
