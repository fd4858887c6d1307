// Stand-in for EaseUI (not served): what a new-message notification opens.
package com.hyphenate.easeui.model;

import android.content.Intent;

public class NotificationModel {
    private final Intent intent;

    private NotificationModel(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public static class Builder {
        private Intent intent;

        public Builder buildIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public NotificationModel build() {
            return new NotificationModel(intent);
        }
    }
}
