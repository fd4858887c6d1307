package com.welritor.android.github.materialdrawer.model;

/**
 * A main entry of the drawer: icon and name.
 */
public class PrimaryDrawerItem extends BaseDrawerItem<PrimaryDrawerItem> {
}
