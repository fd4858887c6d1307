/*
 * Marker type joining the input page and date page models, with no members of its own.
 */
package com.welritor.erp.library.ui.input.erp.pages;

public interface DatePage2 extends InputPage2, DatePageModel {
}
