/*
 * Adds an email and a name-shown flag to the base item so that it satisfies IProfile; getName and
 * getIcon come from BaseDrawerItem.
 */
package com.welritor.android.github.materialdrawer.model;

import com.welritor.android.github.materialdrawer.model.interfaces.IProfile;

/**
 * An account: name, email and picture.
 */
public class ProfileDrawerItem extends BaseDrawerItem<ProfileDrawerItem> implements IProfile {

    private String email;
    /**
     * False until setNameShown(true) is called.
     */
    private boolean nameShown;

    public ProfileDrawerItem withEmail(String email) {
        this.email = email;
        return this;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setNameShown(boolean nameShown) {
        this.nameShown = nameShown;
    }

    @Override
    public boolean isNameShown() {
        return nameShown;
    }
}
