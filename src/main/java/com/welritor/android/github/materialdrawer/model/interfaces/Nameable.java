package com.welritor.android.github.materialdrawer.model.interfaces;

/**
 * An item named by a string resource.
 */
public interface Nameable {

    /**
     * 0 when the name was given as text.
     */
    int getNameRes();
}
