// Stand-in for the MultiType 2.x library (me.drakeet.multitype, not served): the adapter's item list.
package me.drakeet.multitype;

import java.util.ArrayList;

public class Items extends ArrayList<Object> {
}
