/*
 * Serializes an event whose six fields, at tags 1 to 6, are all optional, so readFrom never fails
 * for a missing tag. writeTo skips null strings but always writes timestamp and kind.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class EventRecord extends JceStruct {

    /**
     * Optional field: java.lang.String .
     */
    public String eventId = "";

    /**
     * Optional field: long .
     */
    public long timestamp = 0L;

    /**
     * Optional field: java.lang.String .
     */
    public String title = "";

    /**
     * Optional field: java.lang.String .
     */
    public String content = "";

    /**
     * Optional field: java.lang.String .
     */
    public String source = "";

    /**
     * Optional field: int .
     */
    public int kind = 0;

    public EventRecord() {
    }

    public final void readFrom(JceInputStream jceis) {
        eventId = jceis.readString(1, false);
        // timestamp and kind pass their current values in as the fallback, so a reused object
        // keeps its old numbers when those tags are absent.
        timestamp = jceis.read(timestamp, 2, false);
        title = jceis.readString(3, false);
        content = jceis.readString(4, false);
        source = jceis.readString(5, false);
        kind = jceis.read(kind, 6, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        if (null != this.eventId) {
            jceos.write(eventId, 1);
        }
        jceos.write(timestamp, 2);
        if (null != this.title) {
            jceos.write(title, 3);
        }
        if (null != this.content) {
            jceos.write(content, 4);
        }
        if (null != this.source) {
            jceos.write(source, 5);
        }
        jceos.write(kind, 6);
    }

}
