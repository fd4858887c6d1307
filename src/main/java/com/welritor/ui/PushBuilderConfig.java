/*
 * An immutable value built through Builder. appId is fixed when the builder is created,
 * packageName defaults to the context's package and can be replaced, and versionName and tag stay
 * null unless set. AppUpdater reads packageName for its provider authority.
 */
package com.welritor.ui;

import android.content.Context;

/**
 * What the update service knows of this app: its id there, package, version and tag (the build
 * channel, e.g. the company).
 */
public class PushBuilderConfig {

    public final String appId;
    public final String packageName;
    public final String versionName;
    public final String tag;

    /**
     * Package-private, so code outside this package gets an instance only through build().
     */
    PushBuilderConfig(Builder builder) {
        appId = builder.appId;
        packageName = builder.packageName;
        versionName = builder.versionName;
        tag = builder.tag;
    }

    public static class Builder {
        private final String appId;
        private String packageName;
        private String versionName;
        private String tag;

        public Builder(Context context, String appId) {
            this.appId = appId;
            // This default can be replaced by packageName(), and that changes the authority
            // AppUpdater derives.
            this.packageName = context.getPackageName();
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PushBuilderConfig build() {
            return new PushBuilderConfig(this);
        }
    }
}
