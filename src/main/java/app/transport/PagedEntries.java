/*
 * Carries one page of MediaEntry values for a required NamedId owner. The optional offset, limit,
 * cursor and hasMore sit at tags 2, 3, 5 and 6, and the entries list sits at tag 4. Both
 * prototypes, cache_owner and cache_entries, are shared by all instances and created on the first
 * read. limit and the size of entries are carried independently, so a page with limit 20 may hold
 * any number of entries.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PagedEntries extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId owner = null;

    /**
     * Optional field: long .
     */
    public long offset = 0L;

    /**
     * Optional field: long .
     */
    public long limit = 0L;

    /**
     * Optional field: java.util.ArrayList<app.transport.MediaEntry> .
     */
    public java.util.ArrayList<app.transport.MediaEntry> entries = null;

    /**
     * Optional field: java.lang.String .
     */
    public String cursor = "";

    /**
     * Optional field: boolean .
     */
    public boolean hasMore = false;

    public PagedEntries() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_owner) {
            cache_owner = new app.transport.NamedId();
        }
        owner = (app.transport.NamedId) jceis.read(cache_owner, 1, true);
        offset = jceis.read(offset, 2, false);
        limit = jceis.read(limit, 3, false);
        // The list prototype holds one blank MediaEntry only to tell the stream the element type;
        // it is never sent.
        if (null == cache_entries) {
            cache_entries = new java.util.ArrayList<app.transport.MediaEntry>();
            app.transport.MediaEntry sampleEntry = new app.transport.MediaEntry();
            cache_entries.add(sampleEntry);
        }
        entries = (java.util.ArrayList<app.transport.MediaEntry>) jceis.read(cache_entries, 4, false);
        cursor = jceis.readString(5, false);
        // hasMore keeps its current value when tag 6 is absent, which is false on a fresh object.
        hasMore = jceis.read(hasMore, 6, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(owner, 1);
        jceos.write(offset, 2);
        jceos.write(limit, 3);
        if (null != this.entries) {
            jceos.write(entries, 4);
        }
        if (null != this.cursor) {
            jceos.write(cursor, 5);
        }
        // offset, limit and hasMore are always written, while a null entries list or cursor is
        // skipped.
        jceos.write(hasMore, 6);
    }

    static app.transport.NamedId cache_owner;
    static java.util.ArrayList<app.transport.MediaEntry> cache_entries;

}
