/*
 * Tree node of a parsed filter expression. create fills the four parsed fields, and addChild
 * appends sub-items in the order given.
 */
package com.welritor.erp.library.ui.bill.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * One "[key,title,type,data]" entry of a bill filter expression; a date range has its begin and
 * end dates as children.
 */
public class FilterConfigItem {
    public String key;
    public String title;
    public int type;
    public String data;
    /**
     * Final and created empty, so children is never null; an item without sub-items just has an
     * empty list.
     */
    public final List<FilterConfigItem> children = new ArrayList<>();

    public static FilterConfigItem create(String key, String title, int type, String data) {
        FilterConfigItem item = new FilterConfigItem();
        item.key = key;
        item.title = title;
        item.type = type;
        item.data = data;
        return item;
    }

    public void addChild(FilterConfigItem child) {
        children.add(child);
    }
}
