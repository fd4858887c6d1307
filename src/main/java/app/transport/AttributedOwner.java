/*
 * Carries a NamedId owner at required tag 1 and an optional string-to-string map at tag 2 through
 * JCE encoding. A missing owner makes readFrom fail, while writeTo simply leaves out a null map.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AttributedOwner extends JceStruct {

    /**
     * Required field: app.transport.NamedId .
     */
    public app.transport.NamedId owner = null;

    /**
     * Optional field: java.util.Map< java.lang.String, java.lang.String > .
     */
    public java.util.Map<java.lang.String, java.lang.String> attributes = null;

    public AttributedOwner() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_owner) {
            cache_owner = new app.transport.NamedId();
        }
        owner = (app.transport.NamedId) jceis.read(cache_owner, 1, true);
        // The prototype map holds one empty-string pair so the stream can tell the key and value
        // types; it is built once and shared by every instance.
        if (null == cache_attributes) {
            cache_attributes = new java.util.HashMap<java.lang.String, java.lang.String>();
            cache_attributes.put("", "");
        }
        attributes = (java.util.Map<java.lang.String, java.lang.String>) jceis.read(cache_attributes, 2, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(owner, 1);
        if (null != this.attributes) {
            jceos.write(attributes, 2);
        }
    }

    static app.transport.NamedId cache_owner;
    static java.util.Map<java.lang.String, java.lang.String> cache_attributes;

}
