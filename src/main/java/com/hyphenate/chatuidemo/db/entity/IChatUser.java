/*
 * Describes a chat user's identity, avatar and chat permissions.
 */
package com.hyphenate.chatuidemo.db.entity;

public interface IChatUser {

    String getUserId();
    CharSequence getUserName();
    String getUserAvatar();
    boolean enableAutoMakeReaded();

    boolean enableChat();
}
