/*
 * Wraps a required name and an optional OptionSet payload for JCE transfer. Unlike the other types
 * here, it has a constructor that sets both fields at once.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NamedPayload extends JceStruct {

    /**
     * Required field: java.lang.String .
     */
    public String name = "";

    /**
     * Optional field: app.transport.OptionSet .
     */
    public app.transport.OptionSet payload = null;

    public NamedPayload() {
    }

    /**
     * The arguments are stored as given. A null payload is allowed and is skipped by writeTo, but
     * name must be non-null before writing because tag 1 is written without a guard.
     */
    public NamedPayload(String name, app.transport.OptionSet payload) {
        this.name = name;
        this.payload = payload;
    }

    public final void readFrom(JceInputStream jceis) {
        name = jceis.readString(1, true);
        if (null == cache_payload) {
            cache_payload = new app.transport.OptionSet();
        }
        payload = (app.transport.OptionSet) jceis.read(cache_payload, 2, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(name, 1);
        if (null != this.payload) {
            jceos.write(payload, 2);
        }
    }

    static app.transport.OptionSet cache_payload;
}
