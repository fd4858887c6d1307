/*
 * LabeledItem with a width and height, both 0 until setSize sets them together.
 */
package com.welritor.erp.chain.ui.dashboard.items;

public class SizedItem extends LabeledItem {

    public int width;
    public int height;

    public SizedItem(int kind, CharSequence label, String key) {
        super(kind, label, key);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
