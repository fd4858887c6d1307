/*
 * Wraps a server key-value map describing an available update. Any non-empty map counts as a new
 * version, and its VERSION, NOTE and UPDATEURL entries become the name, description and download
 * URL.
 */
package com.welritor.erp.chain.model;

import java.util.HashMap;

public class AppNewVersion {
    private String newVersionName;
    private String newVersionDesc;
    private String newVersionUrl;
    public boolean hasNewVersion = false;

    public AppNewVersion(HashMap<String, String> dataMap) {

        // A non-empty map that lacks these keys still sets hasNewVersion, leaving the getters
        // returning null.
        if (dataMap != null && dataMap.size() > 0) {
            hasNewVersion = true;
            newVersionName = dataMap.get("VERSION");
            newVersionDesc = dataMap.get("NOTE");
            newVersionUrl = dataMap.get("UPDATEURL");
        } else {
            hasNewVersion = false;
        }
    }

    public String getNewVersionDesc() {
        return newVersionDesc;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getNewVersionUpdateUrl() {
        return newVersionUrl;
    }
}
