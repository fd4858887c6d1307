package com.welritor.erp.library.ui.input.erp.pages;

/**
 * Source of a date page; its value is a Calendar or null.
 */
public interface DatePageModel extends InputPageModel {
}
