/*
 * Offsets-only decoration applied to the support RecyclerView directly; it draws nothing.
 */
package com.welritor.android.ui.viewholder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given pixels between consecutive items of a vertical list.
 */
public class PaddingDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public PaddingDividerItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top offset is set, and only for positions above zero, so the first item sits
        // flush and N items get N-1 gaps. A view with no adapter position (-1) also gets none.
        // With padding 10, item 1 sits 10 px below item 0.
        outRect.set(0, parent.getChildAdapterPosition(view) > 0 ? padding : 0, 0, 0);
    }
}
