/*
 * Encodes a named slice of bytes, with name, offset and payload at required tags 1 to 3 and an
 * optional checksum string and length at tags 4 and 5. The byte-array prototype cache_payload is
 * shared by all instances and made on the first read.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DataChunk extends JceStruct {

    /**
     * Required field: java.lang.String .
     */
    public String name = "";

    /**
     * Required field: long .
     */
    public long offset = 0L;

    /**
     * Required field: byte[] .
     */
    public byte[] payload = null;

    /**
     * Optional field: java.lang.String .
     */
    public String checksum = "";

    /**
     * Optional field: long .
     */
    public long length = 0L;

    public DataChunk() {
    }

    public final void readFrom(JceInputStream jceis) {
        name = jceis.readString(1, true);
        offset = jceis.read(offset, 2, true);
        if (null == cache_payload) {
            cache_payload = new byte[1];
            cache_payload[0] = 0;
        }
        payload = (byte[]) jceis.read(cache_payload, 3, true);
        checksum = jceis.readString(4, false);
        length = jceis.read(length, 5, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(name, 1);
        jceos.write(offset, 2);
        // payload is written without a null check, so it must be set before writeTo, just as it is
        // required on read.
        jceos.write(payload, 3);
        if (null != this.checksum) {
            jceos.write(checksum, 4);
        }
        // length is always written, so 0 goes out when it was never set.
        jceos.write(length, 5);
    }

    static byte[] cache_payload;
}
