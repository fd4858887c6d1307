/*
 * Combo page contract: getItems gives the list shown, and getItem gives one entry by index.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import java.util.List;

public interface ComboPage extends InputPage2 {
    public String getItem(int item);

    public List<String> getItems();
}
