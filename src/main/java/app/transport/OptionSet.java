/*
 * Carries a string-to-string map at tag 1 of the Jce stream, read and written without the required
 * flag.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Named options as string pairs; a null map leaves tag 1 out.
 */
public final class OptionSet extends JceStruct {

    /**
     * Optional field: java.util.Map<java.lang.String, java.lang.String> .
     */
    public java.util.Map<java.lang.String, java.lang.String> options = null;

    public OptionSet() {
    }

    public final void readFrom(JceInputStream jceis) {
        // The template map is built on the first read and shared by every instance; jceis.read
        // takes it as the type of map to decode at tag 1.
        if (null == cache_options) {
            cache_options = new java.util.HashMap<java.lang.String, java.lang.String>();
            cache_options.put("", "");
        }
        options = (java.util.Map<java.lang.String, java.lang.String>) jceis.read(cache_options, 1, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        if (null != this.options) {
            jceos.write(options, 1);
        }
    }

    static java.util.Map<java.lang.String, java.lang.String> cache_options;
}
