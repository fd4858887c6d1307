/*
 * Writes an account as tag 1 (id) and tag 2 (name) of the Jce stream, and reads it back in the
 * same order.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The account a request or record belongs to: a required numeric id and an optional name.
 */
public final class UserAccount extends JceStruct {

    /**
     * Required field: long .
     */
    public long id = 0L;

    /**
     * Optional field: java.lang.String .
     */
    public String name = "";

    public UserAccount() {
    }

    public final void readFrom(JceInputStream jceis) {
        // id is read with the required flag set and name without it, matching the field notes
        // above.
        id = jceis.read(id, 1, true);
        name = jceis.readString(2, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(id, 1);
        // A null name leaves tag 2 out, while id is always written.
        if (null != this.name) {
            jceos.write(name, 2);
        }
    }
}
