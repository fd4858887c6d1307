/*
 * Wraps a single UserProfileCell stretched to the full width. updateUser forwards the profile to
 * it, and getUserProfileCell exposes the inner cell so callers can reach its setValue and
 * setDelegate.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.model.UserERPProfile;

public class UserStateProfileCell extends LinearLayout {
    private UserProfileCell userProfileCell;

    public UserStateProfileCell(Context context) {
        super(context);
        init(context);
    }

    public UserStateProfileCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserStateProfileCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        userProfileCell = new UserProfileCell(context);
        addView(userProfileCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    public UserProfileCell getUserProfileCell() {
        return userProfileCell;
    }

    /**
     * This forwards to UserProfileCell.updateUser, so any delegate set earlier on the inner cell
     * is replaced by the QR share delegate.
     */
    public void updateUser(UserERPProfile userERPProfile) {
        userProfileCell.updateUser(userERPProfile);
    }
}
