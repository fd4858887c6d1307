/*
 * Process-wide observer registry keyed by int event ids. Observers register per id with
 * addObserver and leave with removeObserver. postNotificationName hands the args to each
 * registered observer that implements NotificationCenterDelegate, always on the main thread. Ids
 * are taken from the static totalEvents counter in declaration order during class initialization.
 */
package com.welritor.android.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Int-id observer bus. Ids are declared in holder subclasses (each with its own number range);
 * observers are called on the main thread, a post from another thread is handed over to it.
 */
public class NotificationCenter {

    private static int totalEvents = 1;

    /**
     * closeChats takes 1 and leaves totalEvents at 2 for the next id declared.
     */
    public static final int closeChats = totalEvents++;

    private static volatile NotificationCenter instance;

    private final SparseArray<ArrayList<Object>> observers = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    /**
     * Protected so subclasses can declare more ids, but getInstance always creates a plain
     * NotificationCenter.
     */
    protected NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    public void addObserver(Object observer, int id) {
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            // Adding the same observer twice for one id keeps a single entry. The type is not
            // checked here, so objects that are not delegates are stored but never called.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list != null) {
                // The per-id list stays in the array even when it becomes empty, which the
                // dispatch loop relies on when it re-reads the list.
                list.remove(observer);
            }
        }
    }

    public void postNotificationName(final int id, final Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A post from another thread re-runs this method on the main looper with the same
            // args, so delivery happens later for such callers.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    postNotificationName(id, args);
                }
            });
            return;
        }
        ArrayList<Object> snapshot;
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Observers are called from a copy, outside the lock, so they may add or remove
            // observers while being notified; observers added during a post are first called on
            // the next post.
            snapshot = new ArrayList<>(list);
        }
        for (Object observer : snapshot) {
            boolean stillAdded;
            synchronized (observers) {
                stillAdded = observers.get(id).contains(observer);
            }
            // An observer removed by an earlier one during this post is skipped.
            if (stillAdded && observer instanceof NotificationCenterDelegate) {
                ((NotificationCenterDelegate) observer).didReceivedNotification(id, args);
            }
        }
    }
}
