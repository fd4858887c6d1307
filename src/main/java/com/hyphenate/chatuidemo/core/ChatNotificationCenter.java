/*
 * Defines event ids for a notification center by handing each constant the next value of a static
 * counter. The constants are integers that can be posted and observed as chat events, such as
 * message changes, profile updates and voice-recording states.
 */
package com.hyphenate.chatuidemo.core;

import com.welritor.android.core.NotificationCenter;

public class ChatNotificationCenter extends NotificationCenter {

    /**
     * Java runs static initializers in source order, so this counter must stay above the
     * constants. Each constant takes its current value and then bumps it: updateInterfaces is
     * 9000, onMessageChanged is 9001, and so on through resumeVoice at 9013. Inserting or
     * reordering a constant shifts every id below it.
     */
    private static int chatTotalEvent = 9000;

    public static final int updateInterfaces = chatTotalEvent++;
    public static final int onMessageChanged = chatTotalEvent++;
    public static final int didReceivedNewMessages = chatTotalEvent++;
    public static final int messagesRead = chatTotalEvent++;
    public static final int messagesDeleted = chatTotalEvent++;
    public static final int messageReceivedByServer = chatTotalEvent++;
    public static final int messageReceivedByAck = chatTotalEvent++;
    public static final int userProfileChanged = chatTotalEvent++;
    public static final int userBeerChanged = chatTotalEvent++;
    public static final int updateChatView = chatTotalEvent++;
    public static final int showVoice = chatTotalEvent++;
    public static final int hideVoice = chatTotalEvent++;
    public static final int prepareCancelVoice = chatTotalEvent++;
    public static final int resumeVoice = chatTotalEvent++;
}
