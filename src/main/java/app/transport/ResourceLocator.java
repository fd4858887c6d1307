/*
 * Names a resource for a required UserAccount and name, with an optional kind, path and
 * description at tags 3 to 5, and reads and writes them in JCE form. Its tags and field types
 * match ResourceRef exactly, so the bytes of one decode as the other. The UserAccount prototype is
 * shared by all instances.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ResourceLocator extends JceStruct {

    /**
     * Required field: app.transport.UserAccount .
     */
    public app.transport.UserAccount user = null;

    /**
     * Required field: java.lang.String .
     */
    public String name = "";

    /**
     * Optional field: int .
     */
    public int kind = 0;

    /**
     * Optional field: java.lang.String .
     */
    public String path = "";

    /**
     * Optional field: java.lang.String .
     */
    public String description = "";

    public ResourceLocator() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        name = jceis.readString(2, true);
        // kind keeps its current value when tag 3 is absent.
        kind = jceis.read(kind, 3, false);
        path = jceis.readString(4, false);
        description = jceis.readString(5, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        // user and name are written without a guard and must be set; kind goes out even at 0.
        jceos.write(name, 2);
        jceos.write(kind, 3);
        if (null != this.path) {
            jceos.write(path, 4);
        }
        if (null != this.description) {
            jceos.write(description, 5);
        }
    }

    static app.transport.UserAccount cache_user;
}
