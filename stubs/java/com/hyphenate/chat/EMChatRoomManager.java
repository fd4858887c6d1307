// Stand-in for the Hyphenate IM SDK (not served): joining a chat room always succeeds.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

public class EMChatRoomManager {
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        callback.onSuccess(new EMChatRoom());
    }
}
