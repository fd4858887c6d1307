/*
 * Wraps a single required NamedId at tag 1 for JCE transfer. readFrom fails when the tag is
 * missing, and writeTo writes the owner without a guard, so it must be set first.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OwnerBox extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId owner = null;

    public OwnerBox() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_owner) {
            cache_owner = new app.transport.NamedId();
        }
        owner = (app.transport.NamedId) jceis.read(cache_owner, 1, true);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(owner, 1);
    }

    static app.transport.NamedId cache_owner;
}
