/*
 * Adds a phone field key and exposes name as the user name.
 */
package com.hyphenate.chatuidemo.db.entity;

public abstract class ContactsEntity extends ContactsBaseEntity {

    public static final String FIELD_PHONE = "field_phone";

    public String getUserName() {
        return name;
    }

}
