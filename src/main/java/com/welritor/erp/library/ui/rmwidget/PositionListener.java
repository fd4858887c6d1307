/*
 * Callback interface that reports a new position as an int.
 */
package com.welritor.erp.library.ui.rmwidget;

public interface PositionListener {
    void onPositionChanged(int position);
}
