/*
 * Pairs a required int id at tag 1 with an optional name at tag 2, and serves as the key or owner
 * type nested in many of these structs.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NamedId extends JceStruct {

    /**
     * Required field: int .
     */
    public int id = 0;

    /**
     * Optional field: java.lang.String .
     */
    public String name = "";

    public NamedId() {
    }

    public final void readFrom(JceInputStream jceis) {
        id = jceis.read(id, 1, true);
        name = jceis.readString(2, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(id, 1);
        // A null name is left out, while id is always written.
        if (null != this.name) {
            jceos.write(name, 2);
        }
    }

}
