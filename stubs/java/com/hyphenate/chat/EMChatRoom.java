// Stand-in for the Hyphenate IM SDK (not served): a joined chat room.
package com.hyphenate.chat;

public class EMChatRoom {
}
