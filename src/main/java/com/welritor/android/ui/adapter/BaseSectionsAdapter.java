/*
 * Flattens sections into one list by caching two maps from list position to section and to row.
 * getCount builds both maps on first use after a reset, and notifyDataSetChanged resets them.
 * Every position-based BaseAdapter method translates its position through the maps before calling
 * the section-based abstract method. When section counts change, notifyDataSetChanged must be
 * called, or the old maps stay in use.
 */
package com.welritor.android.ui.adapter;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter made of sections: the list rows are the sections' rows one after another, and
 * each list position maps back to a section and a row within it. Section headers are not rows;
 * a list view draws them from getSectionHeaderView.
 */
public abstract class BaseSectionsAdapter extends BaseFragmentAdapter {

    private final SparseIntArray sectionForPosition = new SparseIntArray();
    private final SparseIntArray positionInSection = new SparseIntArray();
    /**
     * -1 marks the maps as out of date; any value of 0 or more is the cached total row count.
     */
    private int count = -1;

    public abstract Object getItem(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract int getItemViewType(int section, int position);

    public abstract boolean isRowEnabled(int section, int row);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        // Reset before notifying, so observers that call getCount during the notification rebuild
        // from the new counts.
        count = -1;
        super.notifyDataSetChanged();
    }

    private void buildPositions() {
        sectionForPosition.clear();
        positionInSection.clear();
        int position = 0;
        // Sections with zero rows add no positions. With counts 2, 0, 3, positions 0 and 1 map to
        // section 0, and positions 2 to 4 map to section 2 with rows 0 to 2.
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = getCountForSection(section);
            for (int row = 0; row < rows; row++) {
                sectionForPosition.put(position, section);
                positionInSection.put(position, row);
                position++;
            }
        }
        count = position;
    }

    @Override
    public int getCount() {
        if (count < 0) {
            buildPositions();
        }
        return count;
    }

    /**
     * -1 for a position outside the list.
     */
    public int getSectionForPosition(int position) {
        // Called only for its side effect of rebuilding the maps when they are out of date.
        getCount();
        return sectionForPosition.get(position, -1);
    }

    public int getPositionInSectionForPosition(int position) {
        getCount();
        return positionInSection.get(position, -1);
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list reaches the subclass as section -1, row -1.
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isRowEnabled(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }
}
