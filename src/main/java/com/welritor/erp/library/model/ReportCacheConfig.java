/*
 * Tracks the cache state that a report server attaches to a data table as extended properties, and
 * writes matching request flags into a parameter map for the next call. The constructor sets
 * defaults and then reads the first table. Later update calls change only the properties the new
 * table carries, so the other values persist. The try methods add their flags only while the
 * latest DATAFROMCACHE seen was "1".
 */
package com.welritor.erp.library.model;

import android.text.TextUtils;

import com.welritor.rcp.RCPBytesConverter;
import com.welritor.rcp.RCPDataTable;

import java.text.SimpleDateFormat;
import java.util.Map;

public class ReportCacheConfig {
    private boolean fromCache;
    private String cacheModuleKey;
    private String cacheTimeText;
    private int cacheSurplusRows;

    public ReportCacheConfig(RCPDataTable table) {
        fromCache = false;
        cacheModuleKey = null;
        cacheSurplusRows = 0;
        update(table);
    }

    public int getCacheSurplusRows() {
        return cacheSurplusRows;
    }

    public String getCacheTime() {
        // Returns "" rather than null until a positive CACHETIME has been read.
        return TextUtils.isEmpty(cacheTimeText) ? "" : cacheTimeText;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void resetCache(Map<String, Object> values) {
        values.put("RESETCACHE", "1");
    }

    /**
     * Has an effect only when the last table came from cache; otherwise the map is left untouched.
     */
    public void tryLoadSurplusRows(Map<String, Object> values) {
        if (fromCache) {
            values.put("NEEDLOADSURPLUSROWS", "1");
        }
    }

    /**
     * Sends back the module key from the last table that carried one, which may be null if none
     * did.
     */
    public void tryNextCachePage(Map<String, Object> values) {
        if (fromCache) {
            values.put("CACHEMOUDLEKEY", cacheModuleKey);
        }
    }

    public void update(RCPDataTable dataTable) {
        if (dataTable != null) {
            if (dataTable.isExistExtendedPropertyKey("DATAFROMCACHE")) {
                fromCache = TextUtils.equals("1", dataTable.GetExtendedPropertity("DATAFROMCACHE"));
            }
            if (dataTable.isExistExtendedPropertyKey("CACHEMOUDLEKEY")) {
                cacheModuleKey = dataTable.GetExtendedPropertity("CACHEMOUDLEKEY");
            }
            if (dataTable.isExistExtendedPropertyKey("CACHETIME")) {
                String cacheTimeString = dataTable.GetExtendedPropertity("CACHETIME");
                // An empty CACHETIME counts as 0 and leaves the previous text unchanged. A
                // positive value is converted by RCPBytesConverter.GetDateTime and formatted as
                // yyyy-MM-dd HH:mm:ss. A non-numeric value throws NumberFormatException out of
                // update.
                long cacheTime = TextUtils.isEmpty(cacheTimeString) ? 0 : Long.parseLong(cacheTimeString);
                if (cacheTime > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    cacheTimeText = sdf.format(RCPBytesConverter.GetDateTime(cacheTime));
                }
            }
            if (dataTable.isExistExtendedPropertyKey("CACHESURPLUSROWS")) {
                String cacheSurplusRowsString = dataTable.GetExtendedPropertity("CACHESURPLUSROWS");
                // An empty value resets the surplus row count to 0, and a non-numeric one throws
                // NumberFormatException.
                cacheSurplusRows = TextUtils.isEmpty(cacheSurplusRowsString) ? 0 : Integer.parseInt(cacheSurplusRowsString);
            }
        }
    }
}
