/*
 * Adds a load-more request whose boolean result tells the caller whether to refresh.
 */
package com.welritor.erp.library.ui.rmwidget;

public interface StreamLoadListener extends ItemActionListener {
    boolean onLoadMore();
}
