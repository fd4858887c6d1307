/*
 * Subclass of the support RecyclerView that the app's own ItemDecoration and OnScrollListener
 * types work with. Each bridge override casts the support parent to this class and calls an
 * overload meant for subclasses. That cast throws ClassCastException if the decoration or listener
 * is attached to a plain support RecyclerView, so both must only be used with instances of this
 * class.
 */
package com.welritor.android.ui.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * The support RecyclerView under the framework's name; its nested Adapter, ViewHolder, State and
 * LayoutManager come with it. ItemDecoration and OnScrollListener are redeclared so that their
 * callbacks can be written with this class as the parameter type.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public static abstract class ItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent, State state) {
            // Bridge: the support callback is forwarded to the overload that takes this class.
            onDraw(c, (RecyclerView) parent, state);
        }

        /**
         * Empty by default, so subclasses override only the hooks they need.
         */
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        @Override
        public void onDrawOver(Canvas c, android.support.v7.widget.RecyclerView parent, State state) {
            onDrawOver(c, (RecyclerView) parent, state);
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }

        /**
         * Default offsets are zero on all sides, so a decoration that only draws does not shift
         * its items.
         */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static abstract class OnScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
            // Same cast-and-forward bridge as in ItemDecoration.
            onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            // dx and dy are passed through unchanged.
            onScrolled((RecyclerView) recyclerView, dx, dy);
        }

        /**
         * Empty by default; subclasses override it to react to scroll deltas.
         */
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
