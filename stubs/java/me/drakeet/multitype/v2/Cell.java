// Stand-in for the MultiType library's v2 package (me.drakeet.multitype.v2, not served): an item taking one span unless it says otherwise.
package me.drakeet.multitype.v2;

public abstract class Cell implements Item {
    public int getSpanCount() {
        return 1;
    }
}
