/*
 * Encodes and decodes an action call in the JCE tagged format, with a required user, action name
 * and time at tags 1 to 3 and an optional retries count, async flag and note at tags 4 to 6.
 * readFrom and writeTo use the same tag numbers, and the UserAccount prototype in cache_user is
 * shared by all instances and created on the first read.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ActionRequest extends JceStruct {

    /**
     * Required field: app.transport.UserAccount .
     */
    public app.transport.UserAccount user = null;

    /**
     * Required field: java.lang.String .
     */
    public String action = "";

    /**
     * Required field: long .
     */
    public long time = 0L;

    /**
     * Optional field: int .
     */
    public int retries = 0;

    /**
     * Optional field: boolean .
     */
    public boolean async = false;

    /**
     * Optional field: java.lang.String .
     */
    public String note = "";

    public ActionRequest() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        action = jceis.readString(2, true);
        time = jceis.read(time, 3, true);
        // When tag 4 or 5 is absent, the current field value is returned unchanged, so a fresh
        // object keeps 0 and false.
        retries = jceis.read(retries, 4, false);
        async = jceis.read(async, 5, false);
        note = jceis.readString(6, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        jceos.write(action, 2);
        jceos.write(time, 3);
        jceos.write(retries, 4);
        jceos.write(async, 5);
        // Only note is guarded here; action is written unconditionally and must be non-null before
        // writeTo.
        if (null != this.note) {
            jceos.write(note, 6);
        }
    }

    static app.transport.UserAccount cache_user;
}
