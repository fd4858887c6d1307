/*
 * Common parent of the check, combo, data-select, date, number and simple page types; it adds no
 * members.
 */
package com.welritor.erp.library.ui.input.erp.pages;

public interface InputPage2 extends InputPageModel {
}
