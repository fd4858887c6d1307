/*
 * Read-only list adapter that shows caption/value string pairs as multi-line CaptionValueCell
 * rows. setData stores a group title and the pair list but does not notify the view, so the caller
 * must call notifyDataSetChanged afterwards. Every row is disabled, so the list does not react to
 * taps.
 */
package com.welritor.erp.library.ui.inventory;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.erp.library.ui.cells.CaptionValueCell;

import java.util.List;

public class PairListAdapter extends BaseAdapter {
    private List<Pair<String, String>> pairs;
    private String groupTitle;

    private Context context;

    public PairListAdapter(Context context) {
        this.context = context;
    }

    public Pair<String, String> getPairAt(int position) {
        return pairs.get(position);
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setData(String groupTitle, List<Pair<String, String>> pairs) {
        this.groupTitle = groupTitle;
        this.pairs = pairs;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public List<Pair<String, String>> getPairs() {
        return pairs;
    }

    @Override
    public int getCount() {
        // A null list, before any setData, counts as zero rows.
        return pairs == null ? 0 : pairs.size();
    }

    @Override
    public Object getItem(int i) {
        return getPairAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled views are assumed to be CaptionValueCells, which holds as long as this adapter
        // creates every row view itself.
        if (v == null) {
            v = new CaptionValueCell(context);
        }
        CaptionValueCell captionValueCell = (CaptionValueCell) v;
        captionValueCell.setMultilineValue(true);
        Pair<String, String> pair = getPairAt(position);
        captionValueCell.setData(pair.first, pair.second, true);
        return v;
    }
}
