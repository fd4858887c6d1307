/*
 * Same as the base item, except that its constructor sets a lighter default text color.
 */
package com.welritor.android.github.materialdrawer.model;

/**
 * A lesser entry of the drawer, in lighter text.
 */
public class SecondaryDrawerItem extends BaseDrawerItem<SecondaryDrawerItem> {

    public SecondaryDrawerItem() {
        textColor = 0x8a000000;
    }
}
