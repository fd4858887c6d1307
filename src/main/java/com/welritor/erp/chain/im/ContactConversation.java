/*
 * Pairs a stored contact record with its chat conversation in one holder whose two final
 * references are set once by the constructor.
 */
package com.welritor.erp.chain.im;

import com.hyphenate.chat.EMConversation;
import com.welritor.erp.chain.db.entity.ContactEntity;

public class ContactConversation {
    public final ContactEntity contact;
    public final EMConversation conversation;

    public ContactConversation(ContactEntity contact, EMConversation conversation) {
        this.contact = contact;
        this.conversation = conversation;
    }
}
