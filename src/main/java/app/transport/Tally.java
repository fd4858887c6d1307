/*
 * Counts total, succeeded and failed as three required longs at tags 1 to 3, and is the element
 * type of ItemBatch.items. No relation between the counts is checked, so total need not equal
 * succeeded plus failed.
 */
package app.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Tally extends JceStruct {

    /**
     * Required field: long .
     */
    public long total = 0L;

    /**
     * Required field: long .
     */
    public long succeeded = 0L;

    /**
     * Required field: long .
     */
    public long failed = 0L;

    public Tally() {
    }

    public final void readFrom(JceInputStream jceis) {
        total = jceis.read(total, 1, true);
        succeeded = jceis.read(succeeded, 2, true);
        failed = jceis.read(failed, 3, true);
    }

    public final void writeTo(JceOutputStream jceos) {
        jceos.write(total, 1);
        jceos.write(succeeded, 2);
        jceos.write(failed, 3);
    }

}
