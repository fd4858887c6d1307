/*
 * On every scroll and layout, updateHeaders groups consecutive visible rows by adapter section. It
 * gets each section's header view from the adapter, reusing it through a per-section cache,
 * measures it, and stores its y in the header's tag. dispatchDraw then paints each header over the
 * rows at that y.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welritor.android.ui.adapter.BaseSectionsAdapter;

import java.util.ArrayList;

/**
 * List of a BaseSectionsAdapter that draws each visible section's header view (e.g. its letter)
 * at the top left of the section's first row. The header of the topmost section stays pinned at
 * the top until the end of its section pushes it up.
 */
public class LetterSectionsListView extends ListView implements AbsListView.OnScrollListener {

    private final ArrayList<View> headers = new ArrayList<>();
    /**
     * Holds one header view per section number, handed back to the adapter for reuse. It is
     * cleared when the adapter changes because section numbers belong to the adapter.
     */
    private final SparseArray<View> headerCache = new SparseArray<>();
    private BaseSectionsAdapter sectionsAdapter;
    private OnScrollListener onScrollListener;

    public LetterSectionsListView(Context context) {
        super(context);
        // The list registers itself with super so headers keep tracking scroll. The overridden
        // setOnScrollListener only stores the caller's listener, and both scroll callbacks forward
        // to it.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        sectionsAdapter = adapter instanceof BaseSectionsAdapter ? (BaseSectionsAdapter) adapter : null;
        headers.clear();
        headerCache.clear();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updateHeaders();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeaders();
    }

    private void updateHeaders() {
        headers.clear();
        if (sectionsAdapter == null) {
            return;
        }
        int first = getFirstVisiblePosition();
        int count = getChildCount();
        int i = 0;
        while (i < count) {
            int section = sectionsAdapter.getSectionForPosition(first + i);
            // Rows with a negative section get no header and are skipped.
            if (section < 0) {
                i++;
                continue;
            }
            View child = getChildAt(i);
            int sectionBottom = child.getBottom();
            // Advances to the last visible row of the same section, so sectionBottom is where that
            // section ends on screen.
            while (i + 1 < count && sectionsAdapter.getSectionForPosition(first + i + 1) == section) {
                i++;
                sectionBottom = getChildAt(i).getBottom();
            }
            View header = sectionsAdapter.getSectionHeaderView(section, headerCache.get(section), this);
            headerCache.put(section, header);
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // With a header 50 tall: a section partly scrolled off (top -30, bottom 200) gives
            // max(-30, min(0, 150)) = 0, so the header is pinned. Bottom 20 gives -30, so it is
            // pushed up. A section starting at 300 gives 300.
            int top = Math.max(child.getTop(), Math.min(0, sectionBottom - header.getMeasuredHeight()));
            header.setTag(top);
            headers.add(header);
            i++;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (View header : headers) {
            // Each header draws at x 0 inside its own save and restore, so the translations do not
            // add up.
            int saveCount = canvas.save();
            canvas.translate(0, (Integer) header.getTag());
            header.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
