/*
 * Encodes a session for a required UserAccount with a required token string at tag 2, plus an
 * optional deviceId and loggedIn flag at tags 3 and 4. The UserAccount prototype is shared by all
 * instances.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SessionInfo extends JceStruct {

    /**
     * Required field: app.transport.UserAccount .
     */
    public app.transport.UserAccount user = null;

    /**
     * Required field: java.lang.String .
     */
    public String token = "";

    /**
     * Optional field: java.lang.String .
     */
    public String deviceId = "";

    /**
     * Optional field: boolean .
     */
    public boolean loggedIn = false;

    public SessionInfo() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        // A missing token makes decoding fail, so tags 1 and 2 must both be on the wire.
        token = jceis.readString(2, true);
        deviceId = jceis.readString(3, false);
        loggedIn = jceis.read(loggedIn, 4, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        jceos.write(token, 2);
        if (null != this.deviceId) {
            jceos.write(deviceId, 3);
        }
        // loggedIn is always written, so false goes out when it was never set.
        jceos.write(loggedIn, 4);
    }

    static app.transport.UserAccount cache_user;
}
