/*
 * Pairs a required NamedId key with an optional MediaEntry through JCE encoding. Its tags start at
 * 0 rather than 1, with the key at tag 0 and the entry at tag 1.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class KeyEntryPair extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId key = null;

    /**
     * Optional field: app.transport.MediaEntry .
     */
    public app.transport.MediaEntry entry = null;

    public KeyEntryPair() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_key) {
            cache_key = new app.transport.NamedId();
        }
        key = (app.transport.NamedId) jceis.read(cache_key, 0, true);
        // The MediaEntry prototype is shared by all instances and created on the first read, even
        // when tag 1 turns out to be absent.
        if (null == cache_entry) {
            cache_entry = new app.transport.MediaEntry();
        }
        entry = (app.transport.MediaEntry) jceis.read(cache_entry, 1, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(key, 0);
        // entry is optional and skipped when null, while key is required and written
        // unconditionally.
        if (null != this.entry) {
            jceos.write(entry, 1);
        }
    }

    static app.transport.NamedId cache_key;
    static app.transport.MediaEntry cache_entry;
}
