// Stand-in for EaseUI (not served): the stack of chat activities in the foreground.
package com.hyphenate.easeui.controller;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static EaseUI getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean hasForegroundActivies() {
        return !activities.isEmpty();
    }
}
