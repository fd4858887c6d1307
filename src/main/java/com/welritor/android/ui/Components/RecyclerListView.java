/*
 * Taps reach onItemClickListener through a GestureDetector fed by an item-touch listener. The
 * empty view follows the adapter through a data observer that setAdapter moves from the old
 * adapter to the new one. Each draw runs replaceGlow, which uses reflection on the superclass to
 * swap its edge effects for Glow instances with the chosen color and offset.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.EdgeEffect;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.support.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * RecyclerView with item taps, an empty view shown instead of the list while the adapter is
 * empty, and a tinted overscroll glow whose top edge can sit lower than the view's top.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    private View emptyView;
    private int glowColor;
    private int topGlowOffset;

    /**
     * Only full changes, inserts and removals trigger a recheck. Item range changes and moves keep
     * the item count the same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerListView(Context context) {
        super(context);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                // Taps on blank space, or taps when no listener is set, are left unhandled.
                if (child == null || onItemClickListener == null) {
                    return false;
                }
                child.playSoundEffect(SoundEffectConstants.CLICK);
                onItemClickListener.onItemClick(child, getChildAdapterPosition(child));
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(android.support.v7.widget.RecyclerView view, MotionEvent e) {
                detector.onTouchEvent(e);
                // Returning false means the detector only watches. The list still scrolls and
                // child views still get their touches.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is moved so a replaced adapter no longer toggles the empty view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list becomes INVISIBLE rather than GONE, so it keeps its place in the layout. With
        // no empty view or no adapter, visibility is left alone.
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    public void setGlowColor(int color) {
        // This color is read only when a Glow is first created, so set it before the list first
        // overscrolls.
        glowColor = color;
    }

    public void setTopGlowOffset(int offset) {
        topGlowOffset = offset;
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs on every draw, so a new topGlowOffset reaches an existing Glow on the next frame.
        // The bottom glow always gets offset 0.
        replaceGlow("mTopGlow", topGlowOffset);
        replaceGlow("mBottomGlow", 0);
        super.draw(canvas);
    }

    /**
     * The support RecyclerView makes its glows itself; the first time one exists it is swapped
     * for a Glow of our color and offset.
     */
    private void replaceGlow(String name, int offset) {
        try {
            Field field = android.support.v7.widget.RecyclerView.class.getDeclaredField(name);
            field.setAccessible(true);
            Object compat = field.get(this);
            // The superclass creates its glow holders lazily, so before the first overscroll there
            // is nothing to replace.
            if (compat == null) {
                return;
            }
            Field effectField = compat.getClass().getDeclaredField("mEdgeEffect");
            effectField.setAccessible(true);
            Object effect = effectField.get(compat);
            if (effect instanceof Glow) {
                ((Glow) effect).offset = offset;
                return;
            }
            Glow glow = new Glow(getContext(), glowColor, offset);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // With clip-to-padding, the glow is sized to the area inside the padding. For example,
            // 400x800 with 16 px on every side gives 368x768.
            if (getClipToPadding()) {
                width -= getPaddingLeft() + getPaddingRight();
                height -= getPaddingTop() + getPaddingBottom();
            }
            glow.setSize(width, height);
            effectField.set(compat, glow);
        } catch (Exception e) {
            FileLog.e("tmessages", e);
        }
    }

    private static class Glow extends EdgeEffect {
        int offset;

        Glow(Context context, int color, int offset) {
            super(context);
            // A color of 0 keeps the platform's default glow color.
            if (color != 0) {
                setColor(color);
            }
            this.offset = offset;
        }

        @Override
        public boolean draw(Canvas canvas) {
            // Shifts the glow down by offset and then back, so the canvas is unchanged for
            // whatever draws next.
            canvas.translate(0, offset);
            boolean more = super.draw(canvas);
            canvas.translate(0, -offset);
            return more;
        }
    }
}
