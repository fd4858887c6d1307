/*
 * Wraps another ListAdapter and inserts title rows between its items. setSections turns positions
 * in the inner list into positions in the combined list. Every other method checks
 * isSectionPosition and either draws a header or converts the position with toWrappedPosition
 * before delegating. A data set observer on the inner adapter forwards its changes, and the
 * combined list shows no rows while the inner data is empty or invalidated.
 */
package com.welritor.erp.chain.im.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

import java.util.Arrays;
import java.util.Comparator;

public class SectionHeaderAdapter extends BaseAdapter {

    /**
     * False once the inner adapter becomes empty or is invalidated; getCount then returns 0, which
     * hides the headers as well.
     */
    private boolean dataValid = true;

    private Context context;

    /**
     * Keyed by listPosition, the header's row in the combined list.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();

    /**
     * Values are in dp and are converted to pixels each time a header is drawn.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    protected ListAdapter innerAdapter;

    public SectionHeaderAdapter(Context context, ListAdapter adapter) {
        super();
        this.context = context;
        this.innerAdapter = adapter;

        innerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                dataValid = !innerAdapter.isEmpty();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                dataValid = false;
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Subtracts one for each header at or before the position. Example: headers at list positions
     * 0 and 4 and position 5 give 5 - 2 = 3. Header positions return -1.
     */
    public int toWrappedPosition(int position) {
        if (this.isSectionPosition(position)) {
            return -1;
        }
        int offset = 0;
        for (int i = 0; (i < sections.size()) && (sections.valueAt(i).listPosition <= position); i++) {
            offset--;
        }
        return position + offset;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Sorts the given array in place by sourcePosition, then shifts each header by the number of
     * headers before it. Example: source positions 3 and 0 become list positions 0 and 4.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section section, Section section2) {
                return (section.sourcePosition == section2.sourcePosition) ? 0 : ((section.sourcePosition < section2.sourcePosition) ? -1
                        : 1);
            }
        });
        int offset = 0;
        for (Section section : sections) {
            section.listPosition = section.sourcePosition + offset;
            this.sections.append(section.listPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isSectionPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public int getCount() {
        return (dataValid ? innerAdapter.getCount() + sections.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (isSectionPosition(position) ? sections.get(position) : innerAdapter.getItem(toWrappedPosition(position)));
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index in sections.
        return (isSectionPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : innerAdapter.getItemId(toWrappedPosition
                (position)));
    }

    @Override
    public int getItemViewType(int position) {
        // Headers use the one extra type that getViewTypeCount adds after all inner types.
        return (isSectionPosition(position) ? getViewTypeCount() - 1 : innerAdapter.getItemViewType(toWrappedPosition(position)));
    }

    @Override
    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionPosition(position)) {
            if (convertView == null) {
                // Views handed back for the header type are reused as TextViews.
                convertView = new TextView(context);
            }

            TextView caption = (TextView) convertView;
            caption.setBackgroundColor(0xfff0f0f0);
            caption.setTextColor(0xff212121);
            caption.setText(sections.get(position).title);
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            caption.setPadding(AndroidUtilities.dp(paddingLeft), AndroidUtilities.dp(paddingTop), AndroidUtilities.dp(paddingRight), AndroidUtilities.dp(paddingBottom));

            convertView = caption;
        } else {

            convertView = innerAdapter.getView(toWrappedPosition(position), convertView, parent);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return innerAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEmpty() {
        // Depends only on the inner adapter, so headers alone never make the list non-empty.
        return innerAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return (isSectionPosition(position) ? false : innerAdapter.isEnabled(toWrappedPosition(position)));
    }

    public static class Section {

        /**
         * Index of the inner item that this header sits before.
         */
        public int sourcePosition;
        public int listPosition;
        public CharSequence title;

        public Section(int sourcePosition, CharSequence title) {
            super();
            this.sourcePosition = sourcePosition;
            this.title = title;
        }

    }

}
