/*
 * Carries an int type and a byte array through the Jce stream at tags 1 and 2, read and written in
 * that same tag order, with neither one required.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Opaque extra bytes of a record, with an optional type telling how to read them.
 */
public final class ExtraData extends JceStruct {

    /**
     * Optional field: int .
     */
    public int type = 0;

    /**
     * Optional field: byte[] .
     */
    public byte[] data = null;

    public ExtraData() {
    }

    public final void readFrom(JceInputStream jceis) {
        type = jceis.read(type, 1, false);
        // The template array is built on the first read and shared by all instances; jceis.read
        // uses it to know that tag 2 holds bytes.
        if (null == cache_data) {
            cache_data = new byte[1];
            cache_data[0] = 0;
        }
        data = (byte[]) jceis.read(cache_data, 2, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(type, 1);
        // A null array leaves tag 2 out, while type is always written.
        if (null != this.data) {
            jceos.write(data, 2);
        }
    }

    static byte[] cache_data;
}
