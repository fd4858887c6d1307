/*
 * Holds a list of titles and a list of subtitles, and replaces a null argument with an empty list
 * so that neither field is ever null.
 */
package com.welritor.erp.library.ui;

import java.util.ArrayList;
import java.util.List;

public class TitleSubTitleItems {
    public final List<String> titleItems;
    public final List<String> subTitleItems;

    public TitleSubTitleItems(List<String> titleItems, List<String> subTitleItems) {
        this.titleItems = titleItems == null ? new ArrayList<String>() : titleItems;
        this.subTitleItems = subTitleItems == null ? new ArrayList<String>() : subTitleItems;
    }
}
