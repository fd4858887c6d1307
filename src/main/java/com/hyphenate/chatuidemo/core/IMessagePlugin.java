/*
 * Lets a plugin report whether it holds a user id and look up that user's contact entity.
 */
package com.hyphenate.chatuidemo.core;

import com.hyphenate.chatuidemo.db.entity.ContactsBaseEntity;

public interface IMessagePlugin<T extends ContactsBaseEntity> {
    boolean containsUser(String userId);

    T findUser(String userId);
}
