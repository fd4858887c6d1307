/*
 * Reports the outcome of an operation keyed by a required NamedId at tag 1. The optional success
 * flag, long code, message and detail follow at tags 2 to 5.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OperationResult extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId key = null;

    /**
     * Optional field: boolean .
     */
    public boolean success = false;

    /**
     * Optional field: long .
     */
    public long code = 0L;

    /**
     * Optional field: java.lang.String .
     */
    public String message = "";

    /**
     * Optional field: java.lang.String .
     */
    public String detail = "";

    public OperationResult() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_key) {
            cache_key = new app.transport.NamedId();
        }
        key = (app.transport.NamedId) jceis.read(cache_key, 1, true);
        // success and code keep their current values when their tags are absent, so a fresh object
        // reads as false and 0.
        success = jceis.read(success, 2, false);
        code = jceis.read(code, 3, false);
        message = jceis.readString(4, false);
        detail = jceis.readString(5, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(key, 1);
        // success and code are always written; only the two strings are skipped when null.
        jceos.write(success, 2);
        jceos.write(code, 3);
        if (null != this.message) {
            jceos.write(message, 4);
        }
        if (null != this.detail) {
            jceos.write(detail, 5);
        }
    }

    static app.transport.NamedId cache_key;
}
