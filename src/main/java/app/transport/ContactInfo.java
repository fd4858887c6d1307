/*
 * Holds contact details and serializes them in JCE form, with six required fields at tags 1 to 6
 * and the optional strings remark and extra at tags 7 and 8. It has no nested structs, so it keeps
 * no static prototypes. AccountProfile reads it as its required tag 3.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ContactInfo extends JceStruct {

    /**
     * Required field: int .
     */
    public int code = 0;

    /**
     * Required field: java.lang.String .
     */
    public String name = "";

    /**
     * Required field: java.lang.String .
     */
    public String phone = "";

    /**
     * Required field: java.lang.String .
     */
    public String city = "";

    /**
     * Required field: int .
     */
    public int level = 0;

    /**
     * Required field: java.lang.String .
     */
    public String street = "";

    /**
     * Optional field: java.lang.String .
     */
    public String remark = "";

    /**
     * Optional field: java.lang.String .
     */
    public String extra = "";

    public ContactInfo() {
    }

    public final void readFrom(JceInputStream jceis) {
        // The first missing tag among 1 to 6 makes decoding fail; remark and extra may be absent.
        code = jceis.read(code, 1, true);
        name = jceis.readString(2, true);
        phone = jceis.readString(3, true);
        city = jceis.readString(4, true);
        level = jceis.read(level, 5, true);
        street = jceis.readString(6, true);
        remark = jceis.readString(7, false);
        extra = jceis.readString(8, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(code, 1);
        // name, phone, city and street are written with no null check, so they must be set before
        // writeTo; only remark and extra are skipped when null.
        jceos.write(name, 2);
        jceos.write(phone, 3);
        jceos.write(city, 4);
        jceos.write(level, 5);
        jceos.write(street, 6);
        if (null != this.remark) {
            jceos.write(remark, 7);
        }
        if (null != this.extra) {
            jceos.write(extra, 8);
        }
    }

}
