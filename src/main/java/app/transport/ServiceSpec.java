/*
 * Specifies a service for a required UserAccount and name, with an optional description, the int
 * bounds min and max, and an OptionSet at tags 3 to 6. The UserAccount and OptionSet prototypes
 * are shared statics created on the first read.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ServiceSpec extends JceStruct {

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
    public int min = 1;

    /**
     * Optional field: int .
     */
    public int max = 0;

    /**
     * Optional field: app.transport.OptionSet .
     */
    public app.transport.OptionSet options = null;

    public ServiceSpec() {
    }

    public final void readFrom(JceInputStream jceis) {
        if (null == cache_user) {
            cache_user = new app.transport.UserAccount();
        }
        user = (app.transport.UserAccount) jceis.read(cache_user, 1, true);
        name = jceis.readString(2, true);
        description = jceis.readString(3, false);
        // min starts at 1 and max at 0, so with both tags absent a fresh object reads min 1 and
        // max 0; nothing here keeps min at or below max.
        min = jceis.read(min, 4, false);
        max = jceis.read(max, 5, false);
        if (null == cache_options) {
            cache_options = new app.transport.OptionSet();
        }
        options = (app.transport.OptionSet) jceis.read(cache_options, 6, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(user, 1);
        jceos.write(name, 2);
        if (null != this.description) {
            jceos.write(description, 3);
        }
        // Both bounds are written as they stand, even at their defaults.
        jceos.write(min, 4);
        jceos.write(max, 5);
        if (null != this.options) {
            jceos.write(options, 6);
        }
    }

    static app.transport.UserAccount cache_user;
    static app.transport.OptionSet cache_options;
}
