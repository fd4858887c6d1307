/*
 * Encodes a login call with a required UserAccount and password at tags 1 and 2 and an optional
 * mode at tag 3. The user prototype in cache_user is shared across all instances.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginRequest extends JceStruct {

    /**
     * Required field: app.transport.UserAccount .
     */
    public app.transport.UserAccount user = null;

    /**
     * Required field: java.lang.String .
     */
    public String password = "";

    /**
     * Optional field: int .
     */
    public int mode = 1;

    public LoginRequest() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        password = jceis.readString(2, true);
        // mode starts at 1, and since the current value is the fallback, an input without tag 3
        // leaves a fresh object at mode 1, not 0.
        mode = jceis.read(mode, 3, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        jceos.write(password, 2);
        // mode is always written, so the default of 1 is sent explicitly.
        jceos.write(mode, 3);
    }

    static app.transport.UserAccount cache_user;
}
