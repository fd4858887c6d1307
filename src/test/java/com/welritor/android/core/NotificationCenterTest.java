/*
 * Drives the shared instance from NotificationCenter2.getInstance() with three recording
 * observers. The test checks that a post reaches only the observers still registered for that id,
 * with its arguments intact, and that removing an observer stops later deliveries to it.
 */
package com.welritor.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welritor.erp.chain.auth.NotificationCenter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private static class Recorder implements NotificationCenter.NotificationCenterDelegate {
        final List<Object[]> received = new ArrayList<>();

        @Override
        public void didReceivedNotification(int id, Object... args) {
            // Stores the id and the varargs array as delivered: element 0 is the id and element 1
            // the arguments.
            received.add(new Object[]{id, args});
        }
    }

    @Test
    public void addedObserverReceivesPostWithArgsAndRemovedOneDoesNot() {
        Recorder added = new Recorder();
        Recorder removed = new Recorder();
        Recorder otherId = new Recorder();
        NotificationCenter center = NotificationCenter2.getInstance();
        center.addObserver(added, NotificationCenter2.memberUpdated);
        center.addObserver(removed, NotificationCenter2.memberUpdated);
        // Registered for a different id, so it must receive nothing from this post.
        center.addObserver(otherId, NotificationCenter2.vipMessageSync);
        center.removeObserver(removed, NotificationCenter2.memberUpdated);

        // The poster's name and the observer's name of one event share the id.
        center.postNotificationName(NotificationCenter2.memberUpdated, "M001", 7);

        // Checked right after the post with no looper step, so delivery must already have happened
        // by the time the post returns.
        assertEquals(1, added.received.size());
        assertEquals(NotificationCenter2.memberDidUpdated, added.received.get(0)[0]);
        assertArrayEquals(new Object[]{"M001", 7}, (Object[]) added.received.get(0)[1]);
        assertEquals(0, removed.received.size());
        assertEquals(0, otherId.received.size());

        center.removeObserver(added, NotificationCenter2.memberUpdated);
        center.postNotificationName(NotificationCenter2.memberUpdated, "M002");
        // The count stays at 1: the second post, sent after removal, is not delivered.
        assertEquals(1, added.received.size());
    }
}
