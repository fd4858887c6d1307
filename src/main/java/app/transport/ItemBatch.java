/*
 * Encodes a named batch with an optional count, a list of Tally items and a string map, using tags
 * 1 to 5 of the JCE format. Only batchId and batchName are required. Unlike most of these types,
 * the list and map prototypes are built in static initializers when the class loads, so readFrom
 * uses them with no null check.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ItemBatch extends JceStruct {

    /**
     * Required field: java.lang.String .
     */
    public String batchId = "";

    /**
     * Required field: java.lang.String .
     */
    public String batchName = "";

    /**
     * Optional field: int .
     */
    public int count = 0;

    /**
     * Optional field: java.util.ArrayList<app.transport.Tally> .
     */
    public java.util.ArrayList<app.transport.Tally> items = null;

    /**
     * Optional field: java.util.Map< java.lang.String, java.lang.String > .
     */
    public java.util.Map<java.lang.String, java.lang.String> attributes = null;

    public ItemBatch() {
    }

    public final void readFrom(JceInputStream jceis) {
        batchId = jceis.readString(1, true);
        batchName = jceis.readString(2, true);
        count = jceis.read(count, 3, false);
        // cache_items holds one Tally so the stream knows the element type of the list at tag 4.
        items = (java.util.ArrayList<app.transport.Tally>) jceis.read(cache_items, 4, false);
        attributes = (java.util.Map<java.lang.String, java.lang.String>) jceis.read(cache_attributes, 5, false);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(batchId, 1);
        jceos.write(batchName, 2);
        // count is written as given and is not derived from items; for example, a batch with three
        // items and count left at 0 goes out with count 0.
        jceos.write(count, 3);
        if (null != this.items) {
            jceos.write(items, 4);
        }
        if (null != this.attributes) {
            jceos.write(attributes, 5);
        }
    }

    static java.util.ArrayList<app.transport.Tally> cache_items;

    static {
        // The single sample Tally is never sent; it only marks the element type.
        cache_items = new java.util.ArrayList<app.transport.Tally>();
        app.transport.Tally sampleItem = new app.transport.Tally();
        cache_items.add(sampleItem);
    }

    static java.util.Map<java.lang.String, java.lang.String> cache_attributes;

    static {
        // One empty-string pair marks the map as string-to-string for decoding tag 5.
        cache_attributes = new java.util.HashMap<java.lang.String, java.lang.String>();
        cache_attributes.put("", "");
    }

}
