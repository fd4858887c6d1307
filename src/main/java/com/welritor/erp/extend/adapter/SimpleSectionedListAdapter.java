package com.welritor.erp.extend.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a {@link android.widget.ListAdapter} to show it partitioned in sections.
 */
public class SimpleSectionedListAdapter extends BaseAdapter {

    protected LayoutInflater thisLayoutInflater;
    protected ListAdapter thisBaseAdapter;
    /**
     * Keyed by sectioned position, which is the list index counted with header rows included. Only
     * setSections fills it.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();
    protected int thisSectionResourceId;
    protected int thisHeaderResourceId;
    /**
     * When false, getCount returns 0, so the section headers are hidden as well.
     */
    private boolean hasBaseItems = true;

    /**
     * Constructs the Adapter.
     *
     * @param context         application or activity context where this adapter is instantiated
     * @param sectionResource resource identifier of a layout file that defines the views,
     *                        for the section titles
     * @param headerResId     id of the header view in layout
     * @param baseAdapter     the ListAdapter whose data will be displayed partitioned in sections
     */
    public SimpleSectionedListAdapter(Context context, int sectionResource, int headerResId, ListAdapter baseAdapter) {
        thisLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thisSectionResourceId = sectionResource;
        thisHeaderResourceId = headerResId;
        thisBaseAdapter = baseAdapter;
        // Forwards base adapter changes to this adapter. Section positions stay as last set, so
        // setSections must be called again if the base items move.
        thisBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                hasBaseItems = !thisBaseAdapter.isEmpty();
                notifyDataSetChanged();
            }

            public void onInvalidated() {
                hasBaseItems = false;
                notifyDataSetInvalidated();
            }
        });
    }

    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so not every item is enabled.
        return false;
    }

    /**
     * Returns the base adapter with the data in the sections.
     *
     * @return the ListAdapter whose data will be displayed partitioned in sections
     * @see android.widget.ListAdapter
     */
    public ListAdapter getBaseAdapter() {
        return thisBaseAdapter;
    }

    public int getCount() {
        // Headers plus base items: 2 sections over 5 items gives 7.
        return (hasBaseItems) ? sections.size() + thisBaseAdapter.getCount() : 0;
    }

    public Object getItem(int position) {
        return (isSectionHeaderPosition(position)) ? sections.get(position) : thisBaseAdapter.getItem(sectionedPositionToPosition(position));
    }

    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index (section 0 gets MAX_VALUE,
        // section 1 gets MAX_VALUE - 1), which keeps them apart from each other.
        return (isSectionHeaderPosition(position)) ? Integer.MAX_VALUE - sections.indexOfKey(position) : thisBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    public int getItemViewType(int position) {
        // Headers take the last type index, the extra one that getViewTypeCount adds after the
        // base adapter's types.
        return (isSectionHeaderPosition(position)) ? getViewTypeCount() - 1 : thisBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    /**
     * Returns the section whose header sits at the given sectioned position.
     *
     * @return the section at that position, or null if there is none
     */
    public Section getSection(int position) {
        return sections.get(position);
    }

    public SparseArray<Section> getSections() {
        return sections;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (isSectionHeaderPosition(position)) {
            if (convertView == null) {
                // A recycled header view comes in as convertView, so the layout is inflated only
                // when none is given.
                convertView = thisLayoutInflater.inflate(thisSectionResourceId, parent, false);
            }
            // A header id of 0 leaves the inflated section view without a title.
            if (thisHeaderResourceId != 0) {
                ((TextView) convertView.findViewById(thisHeaderResourceId)).setText(sections.get(position).title);
            }
            view = convertView;
        } else {
            view = thisBaseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
        }
        return view;
    }

    public int getViewTypeCount() {
        return thisBaseAdapter.getViewTypeCount() + 1;
    }

    public boolean hasStableIds() {
        return thisBaseAdapter.hasStableIds();
    }

    public boolean isEmpty() {
        return thisBaseAdapter.isEmpty();
    }

    public boolean isEnabled(int position) {
        return isSectionHeaderPosition(position) ? false : thisBaseAdapter.isEnabled(sectionedPositionToPosition(position));
    }

    public boolean isSectionEmpty() {
        return sections == null || sections.size() <= 0;
    }

    public boolean isSectionHeaderPosition(int position) {
        // A position is a header exactly when a section is stored under that key.
        return sections.get(position) != null;
    }

    /**
     * Adds one for each section whose first position is at or before the base index. With sections
     * at base 0 and 3, base index 3 maps to 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).firstPosition <= position) {
                offset++;
            } else {
                return position + offset;
            }
        }
        return position + offset;
    }

    /**
     * Headers map to INVALID_POSITION. Other positions lose one per header at or before them, so
     * in the layout above, 5 maps back to 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return ListView.INVALID_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    /**
     * Sorts the given sections by their first position, places them among the
     * base adapter's items and notifies observers of the change.
     *
     * @param sectionArray the sections to insert; the array is sorted in place
     */
    public void setSections(Section[] sectionArray) {
        sections.clear();
        // Both position mappings walk the sections in this order and stop early, so the order must
        // be by firstPosition. Sections with the same firstPosition get consecutive header rows.
        Arrays.sort(sectionArray, new Comparator<Section>() {
            public int compare(Section obj1, Section obj2) {
                if (obj1.firstPosition == obj2.firstPosition)
                    return 0;

                return (obj1.firstPosition < obj2.firstPosition) ? -1 : 1;
            }
        });

        int offset = 0;
        for (Section section : sectionArray) {
            // Every earlier header pushes later ones down one row: first positions 0 and 3 land at
            // 0 and 4.
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * firstPosition is the base adapter index the header sits before. sectionedPosition is filled
     * in by setSections.
     */
    public static class Section {
        public int firstPosition;
        public int sectionedPosition;
        public CharSequence title;

        public Section(int pos, CharSequence str) {
            this.firstPosition = pos;
            this.title = str;
        }
    }

}
