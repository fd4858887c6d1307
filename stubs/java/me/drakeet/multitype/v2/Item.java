// Stand-in for the MultiType library's v2 package (me.drakeet.multitype.v2, not served): an item that names its own view type.
package me.drakeet.multitype.v2;

public interface Item {
    int getMultiType();
}
