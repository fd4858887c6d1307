/*
 * Public-field record for an article whose cached payload is held internally as a String and
 * exposed as UTF-8 bytes.
 */
package com.welritor.erp.chain.db.entity;

import java.nio.charset.Charset;

public class SubscribeArticleEntity {
    public String guid;
    public long created;
    public long updated;
    public String importURL;
    public int state = 0;
    public String name;
    public String desc;
    public String coverURL;
    public String columnGuid;

    private String cacheData;

    public byte[] getCacheData() {
        // A null cache gives an empty array rather than null.
        return cacheData == null ? new byte[0] : cacheData.getBytes(Charset.forName("UTF-8"));
    }

    public void setCacheData(byte[] data) {
        // A null array throws here; bytes that are not valid UTF-8 are replaced during decoding,
        // so they do not come back unchanged.
        this.cacheData = new String(data, Charset.forName("UTF-8"));
    }
}
