/*
 * Hosts a horizontally scrolling RecyclerView in a cell of fixed height. The cell sets only the
 * layout manager, so callers get the list through getListView to attach an adapter. Subclasses
 * change the height by overriding getDefaultHeight, which onMeasure calls on every measure pass.
 */
package com.welritor.erp.library.ui.cells;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class HorizontalListCell extends FrameLayout {
    /**
     * Computed once, when the class is initialised, from AndroidUtilities.dp at that moment.
     */
    public static final int defaultHeight = AndroidUtilities.dp(144);
    private RecyclerView listView;

    public HorizontalListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalListCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        listView = new RecyclerView(context);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(mLayoutManager);
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER,
                8, 8, 8, 8));
    }

    protected int getDefaultHeight() {
        return defaultHeight;
    }

    public RecyclerView getListView() {
        return listView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent proposes is replaced by getDefaultHeight().
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getDefaultHeight(), MeasureSpec.EXACTLY));
    }
}
