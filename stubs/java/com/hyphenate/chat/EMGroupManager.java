// Stand-in for the Hyphenate IM SDK (not served): groups come from the server, so none are known here.
package com.hyphenate.chat;

public class EMGroupManager {
    public EMGroup getGroup(String groupId) {
        return null;
    }
}
