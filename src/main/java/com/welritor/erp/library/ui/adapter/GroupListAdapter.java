/*
 * Adds pinned-header support for GroupListView on top of the section rows of
 * SectionWrapperAdapter. getHeaderViewType tells the view whether a header is shown at a position
 * and whether the next row starts a new section. bindHeaderView fills a header view with the title
 * of the section that position belongs to. Header rows inside the list reuse the same binding
 * through a TextView holder kept in the view's tag.
 */
package com.welritor.erp.library.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welritor.erp.library.ui.widget.GroupListView;

public class GroupListAdapter extends SectionWrapperAdapter implements GroupListView.GroupSectionAdapter {
    public GroupListAdapter(Context context, int headerLayout, int headerTextId, ListAdapter innerAdapter) {
        super(context, headerLayout, headerTextId, innerAdapter);
    }

    /**
     * A header position binds its own section. Any other position binds the nearest section
     * header above it. When no section is found,
     * the recycled view keeps its old title.
     */
    private void bindHeader(View convertView, int position) {
        GroupHolderHelper.GroupHolder holder = GroupHolderHelper.getHolder(convertView, headerTextId);
        Section section = null;
        if (isSectionPosition(position)) {
            section = getSection(position);
        } else {
            // Scans upward to the nearest header, e.g. with headers at 0 and 4, position 6 checks
            // 5, then 4, and uses the title at 4.
            for (int idx = position - 1; idx >= 0 && section == null; idx--) {
                if (isSectionPosition(idx)) {
                    section = getSection(idx);
                }
            }
        }
        if (section != null) {
            holder.title.setText(section.title);
        }
    }

    // 0: no header; 2: the next row starts a new section; 1: otherwise
    @Override
    public int getHeaderViewType(int position) {
        // Example: with headers at 0 and 4, position 3 gives 2 and position 5 gives 1.
        return (hasNoSections() || isEmpty() || position < 0) ? 0 :
                isSectionPosition(position + 1) ? 2 : 1;
    }

    @Override
    public void bindHeaderView(View view, int position, int alpha) {
        // The alpha argument is not used; only the title is set.
        bindHeader(view, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows inflate headerLayout only when no view is recycled and bind through the
        // holder; other rows go to the inner adapter at their shifted position.
        if (isSectionPosition(position)) {
            if (convertView == null) {
                convertView = inflater.inflate(headerLayout, parent, false);
            }
            bindHeader(convertView, position);
        } else {
            convertView = innerAdapter.getView(toInnerPosition(position), convertView, parent);
        }

        return convertView;
    }

    private static class GroupHolderHelper {
        /**
         * Finds the title view once and keeps it in the view's tag.
         */
        public static GroupHolder getHolder(View view, int titleId) {
            GroupHolder holder = (GroupHolder) view.getTag();
            if (holder == null) {
                holder = new GroupHolder();

                holder.title = (TextView) view.findViewById(titleId);

                view.setTag(holder);
            }
            return holder;
        }

        public static class GroupHolder {
            public TextView title;
        }
    }
}
