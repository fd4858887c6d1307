/*
 * Wraps a ListAdapter and inserts a header row before chosen positions of its data. Each Section
 * carries its start as an inner position and, after setSections, its adapterPosition in the
 * combined list. Sections are keyed by that adapterPosition, so header checks are lookups and
 * toInnerPosition subtracts the headers before a row. Header rows get the last view type, are
 * disabled and have ids counted down from Integer.MAX_VALUE, while every other call goes to the
 * inner adapter with the converted position. An observer on the inner adapter keeps the count and
 * refreshes in step with it.
 */
package com.welritor.erp.library.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionWrapperAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected int headerLayout;
    protected int headerTextId;
    protected ListAdapter innerAdapter;
    /**
     * Changed only by the inner adapter's observer; false makes getCount return 0, headers
     * included.
     */
    private boolean hasContent = true;
    /**
     * Keys are adapter positions of header rows, ascending because setSections appends them in
     * sorted order.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public SectionWrapperAdapter(Context context, int sectionLayoutId, int sectionTextId, ListAdapter adapter) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerLayout = sectionLayoutId;
        headerTextId = sectionTextId;
        innerAdapter = adapter;

        // Inner changes are passed on to this adapter's own observers.
        innerAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                hasContent = !innerAdapter.isEmpty();
                notifyDataSetChanged();
            }

            public void onInvalidated() {
                hasContent = false;
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Sorts the given array in place by start, then places the headers, e.g. starts 0 and 2 give
     * headers at 0 and 3, with inner rows 0 and 1 at 1 and 2 and inner row 2 at 4.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return (lhs.start == rhs.start) ? 0 : ((lhs.start < rhs.start) ? -1 : 1);
            }
        });

        // each earlier header shifts the following rows down by one
        int offset = 0;
        for (Section section : sections) {
            section.adapterPosition = section.start + offset;
            this.sections.append(section.adapterPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public boolean hasNoSections() {
        return (sections == null) || (sections.size() <= 0);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public Section getSection(int position) {
        return sections.get(position);
    }

    /**
     * Adds one for each section starting at or before the inner position, e.g. with starts 0 and
     * 2, inner 1 maps to 2 and inner 2 maps to 4.
     */
    public int toAdapterPosition(int position) {
        int i;
        for (i = 0; i < sections.size(); i++) {
            Section value = sections.valueAt(i);
            if (value.start > position) {
                break;
            }
        }
        return position + i;
    }

    /**
     * Returns -1 for a header; otherwise subtracts one per header at or before the position, e.g.
     * headers at 0 and 3 take adapter position 4 to inner 2.
     */
    public int toInnerPosition(int position) {
        int innerPosition = -1;
        if (!isSectionPosition(position)) {
            int offset = 0;
            for (int i = 0; i < sections.size(); i++) {
                Section value = sections.valueAt(i);
                if (value.adapterPosition > position) {
                    break;
                }
                offset--;
            }
            innerPosition = position + offset;
        }
        return innerPosition;
    }

    public boolean isSectionPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public int getCount() {
        return hasContent ? (innerAdapter.getCount() + sections.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        return isSectionPosition(position) ? sections.get(position) : innerAdapter.getItem(toInnerPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index: the first header gets
        // Integer.MAX_VALUE, the second one less.
        return isSectionPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : innerAdapter.getItemId(toInnerPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Inner types stay below the inner type count, so the extra last type is free for headers.
        return isSectionPosition(position) ? getViewTypeCount() - 1 : innerAdapter.getItemViewType(toInnerPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This base version looks up the header TextView on every bind.
        if (isSectionPosition(position)) {
            if (convertView == null) {
                convertView = inflater.inflate(headerLayout, parent, false);
            }
            ((TextView) convertView.findViewById(headerTextId)).setText(sections.get(position).title);
        } else {
            convertView = innerAdapter.getView(toInnerPosition(position), convertView, parent);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return innerAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Headers alone do not make the adapter non-empty.
        return innerAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return isSectionPosition(position) ? false : innerAdapter.isEnabled(toInnerPosition(position));
    }

    /**
     * start is an inner position; adapterPosition is filled in by setSections.
     */
    public static class Section {
        public int start;
        public CharSequence title;
        public int adapterPosition;

        public Section(int start, CharSequence title) {
            this.start = start;
            this.title = title;
        }
    }
}
