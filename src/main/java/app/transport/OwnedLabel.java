/*
 * Attaches an optional label and note to a required NamedId owner and encodes them at tags 1 to 3
 * in JCE form. The owner prototype cache_owner is shared by all instances.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OwnedLabel extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId owner = null;

    /**
     * Optional field: java.lang.String .
     */
    public String label = "";

    /**
     * Optional field: java.lang.String .
     */
    public String note = "";

    public OwnedLabel() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_owner) {
            cache_owner = new app.transport.NamedId();
        }
        owner = (app.transport.NamedId) jceis.read(cache_owner, 1, true);
        label = jceis.readString(2, false);
        note = jceis.readString(3, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(owner, 1);
        // Either string may be null and is then left out, while owner must be set before writing.
        if (null != this.label) {
            jceos.write(label, 2);
        }
        if (null != this.note) {
            jceos.write(note, 3);
        }
    }

    static app.transport.NamedId cache_owner;
}
