/*
 * Extends TitleSubTitleItems with a third list of strings, using an empty list when null is
 * passed.
 */
package com.welritor.erp.library.ui;

import java.util.ArrayList;
import java.util.List;

public class TitleSubTitleExtraItems extends TitleSubTitleItems {
    public final List<String> extraItems;

    public TitleSubTitleExtraItems(List<String> titleItems, List<String> subTitleItems, List<String> extraItems) {
        super(titleItems, subTitleItems);
        // Null becomes a new empty list, so extraItems is never null.
        this.extraItems = extraItems == null ? new ArrayList<String>() : extraItems;
    }

}
