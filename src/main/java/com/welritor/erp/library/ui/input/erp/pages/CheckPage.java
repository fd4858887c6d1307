/*
 * Check page type over InputPage2 that adds a single onConfirmPressed callback.
 */
package com.welritor.erp.library.ui.input.erp.pages;

public interface CheckPage extends InputPage2 {
    void onConfirmPressed();
}
