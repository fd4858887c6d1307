/*
 * Lets the views currently attached to a RecyclerView LayoutManager be walked with for-each. The
 * child count is read live on each call rather than copied, so removals made through the iterator
 * shrink the walk as it goes.
 */
package com.welritor.xsupport.chipslayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Iterator;

public class ChildViewsIterable implements Iterable<View> {
    private RecyclerView.LayoutManager layoutManager;

    public ChildViewsIterable(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public Iterator<View> iterator() {
        return new Iterator<View>() {
            // Index of the next child that next will return.
            int index = 0;

            @Override
            public boolean hasNext() {
                // getChildCount is asked on every call, so the bound follows any change to the
                // children.
                return index < layoutManager.getChildCount();
            }

            @Override
            public View next() {
                return layoutManager.getChildAt(index++);
            }

            @Override
            public void remove() {
                // removes the view last returned by next()
                layoutManager.removeViewAt(--index);
            }
        };
    }


    /**
     * A live count, not a snapshot taken when this object was made.
     */
    public int size() {
        return layoutManager.getChildCount();
    }
}
