/*
 * Describes a media item with eleven optional fields at tags 0 to 10, including a nested ExtraData
 * at tag 10, and maps it to and from JCE bytes. Because no field is required, readFrom succeeds on
 * an empty struct. writeTo omits each null string and a null extra. It is the element type of
 * PagedEntries.entries and the optional value in KeyEntryPair.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MediaEntry extends JceStruct {

    /**
     * Optional field: java.lang.String .
     */
    public String id = "";

    /**
     * Optional field: java.lang.String .
     */
    public String name = "";

    /**
     * Optional field: long .
     */
    public long start = 0L;

    /**
     * Optional field: long .
     */
    public long end = 0L;

    /**
     * Optional field: java.lang.String .
     */
    public String url = "";

    /**
     * Optional field: long .
     */
    public long size = 0L;

    /**
     * Optional field: long .
     */
    public long mtime = 0L;

    /**
     * Optional field: java.lang.String .
     */
    public String hash = "";

    /**
     * Optional field: int .
     */
    public int type = 0;

    /**
     * Optional field: java.lang.String .
     */
    public String tag = "";

    /**
     * Optional field: app.transport.ExtraData .
     */
    public app.transport.ExtraData extra = null;

    public MediaEntry() {
    }

    public final void readFrom(JceInputStream jceis) {
        id = jceis.readString(0, false);
        name = jceis.readString(1, false);
        // start, end, size, mtime and type use their current values as the fallback, so on a fresh
        // object any absent one stays 0.
        start = jceis.read(start, 2, false);
        end = jceis.read(end, 3, false);
        url = jceis.readString(4, false);
        size = jceis.read(size, 5, false);
        mtime = jceis.read(mtime, 6, false);
        hash = jceis.readString(7, false);
        type = jceis.read(type, 8, false);
        tag = jceis.readString(9, false);
        // The ExtraData prototype is shared by all instances and made on the first read, whether
        // or not tag 10 is present.
        if (null == cache_extra) {
            cache_extra = new app.transport.ExtraData();
        }
        extra = (app.transport.ExtraData) jceis.read(cache_extra, 10, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        if (null != this.id) {
            jceos.write(id, 0);
        }
        if (null != this.name) {
            jceos.write(name, 1);
        }
        // Numeric fields are written even at 0, so a receiver cannot tell an unset start from one
        // that really is 0.
        jceos.write(start, 2);
        jceos.write(end, 3);
        if (null != this.url) {
            jceos.write(url, 4);
        }
        jceos.write(size, 5);
        jceos.write(mtime, 6);
        if (null != this.hash) {
            jceos.write(hash, 7);
        }
        jceos.write(type, 8);
        if (null != this.tag) {
            jceos.write(tag, 9);
        }
        if (null != this.extra) {
            jceos.write(extra, 10);
        }
    }

    static app.transport.ExtraData cache_extra;
}
