/*
 * Marker page type over InputPage2 with no members of its own.
 */
package com.welritor.erp.library.ui.input.erp.pages;

public interface SimplePage extends InputPage2 {
}
