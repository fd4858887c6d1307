// Stand-in for the Hyphenate IM SDK (not served): a chat group (EMGroupManager knows none).
package com.hyphenate.chat;

public abstract class EMGroup {
    public abstract String getGroupName();
}
