// Stand-in for the Tencent stat (MTA) analytics SDK (not served): records events in EVENTS instead of sending them.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StatService {
    /** One line per call: "event NAME [args]", "begin PAGE" or "end PAGE". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void trackCustomEvent(Context context, String event, String... args) {
        EVENTS.add("event " + event + " " + Arrays.toString(args));
    }

    public static void trackBeginPage(Context context, String page) {
        EVENTS.add("begin " + page);
    }

    public static void trackEndPage(Context context, String page) {
        EVENTS.add("end " + page);
    }
}
