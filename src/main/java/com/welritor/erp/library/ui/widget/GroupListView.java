/*
 * Extends ListView so that a single off-screen header view is drawn over the top rows after the
 * children. The header is repositioned on every scroll and layout. setGroupSectionResourceId
 * creates the header, and onMeasure and onLayout size it like a child. onScroll and onLayout call
 * updateSection, which asks the adapter for the header type of the first visible row, binds it and
 * sets its offset and alpha. dispatchDraw then paints the header only if the last update left it
 * visible.
 */
package com.welritor.erp.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins the header of the group at the top of the list over the rows. The adapter
 * tells for each position whether a header is shown there and binds it.
 */
public class GroupListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header type of a position: 0 shows no header, 1 pins it at the top, 2 lets the next group's
     * first row push it up. The alpha passed when binding fades a header being pushed away.
     */
    public interface GroupSectionAdapter {
        int getHeaderViewType(int position);

        void bindHeaderView(View view, int position, int alpha);

        /**
         * This default and the three that follow forward to the two required methods, so an
         * adapter only has to implement those two.
         */
        default int getSectionState(int position) {
            return getHeaderViewType(position);
        }

        default void applySectionAlpha(View view, int position, int alpha) {
            bindHeaderView(view, position, alpha);
        }

        default int getRowType(int position) {
            return getHeaderViewType(position);
        }

        default void bindItemView(View view, int position, int alpha) {
            bindHeaderView(view, position, alpha);
        }
    }

    /**
     * Null when the adapter lacks the interface, and updateSection then never shows a header.
     */
    private GroupSectionAdapter sectionAdapter;
    private View sectionView;
    /**
     * Set again by every updateSection call and read by dispatchDraw.
     */
    private boolean sectionVisible;

    public GroupListView(Context context) {
        super(context);
        // The list registers itself as its own scroll listener. A later setOnScrollListener call
        // replaces it, and the header then updates only on layout.
        setOnScrollListener(this);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        sectionAdapter = adapter instanceof GroupSectionAdapter ? (GroupSectionAdapter) adapter : null;
    }

    /**
     * Inflated against the list for its layout params but never attached; dispatchDraw draws it.
     */
    public void setGroupSectionResourceId(int resId) {
        sectionView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sectionView != null) {
            // The header is measured with the list's own specs and the layout params it got from
            // being inflated against the list.
            measureChild(sectionView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sectionView != null) {
            sectionView.layout(0, 0, sectionView.getMeasuredWidth(), sectionView.getMeasuredHeight());
            // The header is laid out at the top first, and updateSection then moves it if the
            // first row is pushing it up.
            updateSection(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionVisible) {
            // Drawing after super places the header over the rows.
            drawChild(canvas, sectionView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateSection(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void updateSection(int firstVisibleItem) {
        // Cleared first, so every early return below leaves the header hidden.
        sectionVisible = false;
        // Positions are counted from the adapter's first row. While a list header view is on top,
        // position is negative and no header is shown.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionView == null || sectionAdapter == null || position < 0) {
            return;
        }
        int type = sectionAdapter.getHeaderViewType(position);
        if (type == 0) {
            return;
        }
        int height = sectionView.getMeasuredHeight();
        int y = 0;
        int alpha = 255;
        View firstView = getChildAt(0);
        // Only type 2 moves the header, and only once the first child's bottom rises above the
        // header's height. For example, with a 40px header and a bottom at 30, y = -10 and alpha =
        // 255*30/40 = 191.
        if (type == 2 && firstView != null && height > 0 && firstView.getBottom() < height) {
            y = firstView.getBottom() - height;
            alpha = 255 * firstView.getBottom() / height;
        }
        sectionAdapter.bindHeaderView(sectionView, position, alpha);
        // The header is relaid out only when its offset actually changes.
        if (sectionView.getTop() != y) {
            sectionView.layout(0, y, sectionView.getMeasuredWidth(), y + height);
        }
        sectionVisible = true;
    }
}
