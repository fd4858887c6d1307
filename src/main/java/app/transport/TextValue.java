/*
 * Wraps one optional string at tag 1 for JCE transfer. A null text is left out when writing, and
 * readFrom never fails for a missing tag.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TextValue extends JceStruct {

    /**
     * Optional field: java.lang.String .
     */
    public String text = "";

    public TextValue() {
    }

    public final void readFrom(JceInputStream jceis) {
        text = jceis.readString(1, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        if (null != this.text) {
            jceos.write(text, 1);
        }
    }

}
