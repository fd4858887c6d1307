/*
 * Encodes a service's settings for a required UserAccount and name, followed by six optional
 * fields at tags 3 to 8: description, priority, retryCount, endpoint, region and tag. The
 * UserAccount prototype is shared by all instances and made on the first read. Tags 1 to 5 match
 * ServiceSpec in type, but tag 6 is a string here and an OptionSet there.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ServiceConfig extends JceStruct {

    /**
     * Required field: app.transport.UserAccount .
     */
    public app.transport.UserAccount user = null;

    /**
     * Required field: java.lang.String .
     */
    public String name = "";

    /**
     * Optional field: java.lang.String .
     */
    public String description = "";

    /**
     * Optional field: int .
     */
    public int priority = 0;

    /**
     * Optional field: int .
     */
    public int retryCount = 0;

    /**
     * Optional field: java.lang.String .
     */
    public String endpoint = "";

    /**
     * Optional field: java.lang.String .
     */
    public String region = "";

    /**
     * Optional field: java.lang.String .
     */
    public String tag = "";

    public ServiceConfig() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        name = jceis.readString(2, true);
        description = jceis.readString(3, false);
        // priority and retryCount fall back to their current values, so absent tags leave 0 on a
        // fresh object.
        priority = jceis.read(priority, 4, false);
        retryCount = jceis.read(retryCount, 5, false);
        endpoint = jceis.readString(6, false);
        region = jceis.readString(7, false);
        tag = jceis.readString(8, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        jceos.write(name, 2);
        if (null != this.description) {
            jceos.write(description, 3);
        }
        // The two int fields are always written, and the four optional strings are skipped when
        // null.
        jceos.write(priority, 4);
        jceos.write(retryCount, 5);
        if (null != this.endpoint) {
            jceos.write(endpoint, 6);
        }
        if (null != this.region) {
            jceos.write(region, 7);
        }
        if (null != this.tag) {
            jceos.write(tag, 8);
        }
    }

    static app.transport.UserAccount cache_user;
}
