/*
 * Encodes a block of bytes tied to a NamedId owner, which is the only required field, at tag 1.
 * The optional label, size, data and checksum sit at tags 2 to 5. size and checksum are carried as
 * given and are never computed from data in this code.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BinaryAttachment extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId owner = null;

    /**
     * Optional field: java.lang.String .
     */
    public String label = "";

    /**
     * Optional field: long .
     */
    public long size = 0L;

    /**
     * Optional field: byte[] .
     */
    public byte[] data = null;

    /**
     * Optional field: long .
     */
    public long checksum = 0L;

    public BinaryAttachment() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_owner) {
            cache_owner = new app.transport.NamedId();
        }
        owner = (app.transport.NamedId) jceis.read(cache_owner, 1, true);
        label = jceis.readString(2, false);
        // An absent size or checksum keeps the field's current value, which is 0 on a fresh
        // object.
        size = jceis.read(size, 3, false);
        if (null == cache_data) {
            cache_data = new byte[1];
            cache_data[0] = 0;
        }
        data = (byte[]) jceis.read(cache_data, 4, false);
        checksum = jceis.read(checksum, 5, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(owner, 1);
        if (null != this.label) {
            jceos.write(label, 2);
        }
        // size and checksum are always written, so a receiver sees 0 rather than a missing tag.
        jceos.write(size, 3);
        if (null != this.data) {
            jceos.write(data, 4);
        }
        jceos.write(checksum, 5);
    }

    static app.transport.NamedId cache_owner;
    static byte[] cache_data;
}
