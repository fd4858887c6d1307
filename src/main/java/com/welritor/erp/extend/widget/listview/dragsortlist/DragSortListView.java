/*
 * A long press picks the row under the finger, asks the FloatViewManager for a float view and
 * hides the real row. While floatView is non-null, the list takes all touch events: moves shift
 * floatTop, an up ends the drag with a drop, and a cancel ends it without one. dispatchDraw paints
 * the float view over the rows at floatTop. The drop target is the row under the float view's
 * centre.
 */
package com.welritor.erp.extend.widget.listview.dragsortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging: a long press lifts the row (drawn by the float view
 * manager) and it follows the finger; where it is let go, the drop listener is told the row's old
 * and new position (the adapter does the move).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Makes the view that is dragged in place of the row at position.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private final GestureDetector gestureDetector;
    private View floatView;
    private View draggedRow;
    /**
     * The lifted row's position, or -1 when no drag is running.
     */
    private int dragFrom = -1;
    /**
     * Y of the float view's top edge in list coordinates. It is updated on every move and read by
     * both drawing and drop detection.
     */
    private float floatTop;
    /**
     * Finger Y minus the float's top at lift time, so the float keeps the same grip on the finger
     * while it moves.
     */
    private float touchOffset;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag((int) e.getX(), (int) e.getY());
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFloatViewManager(FloatViewManager floatViewManager) {
        this.floatViewManager = floatViewManager;
    }

    private void startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        // Without both listeners set, a long press does nothing, so the rows behave like those of
        // a plain list.
        if (position == INVALID_POSITION || floatViewManager == null || dropListener == null) {
            return;
        }
        draggedRow = getChildAt(position - getFirstVisiblePosition());
        floatView = draggedRow == null ? null : floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return;
        }
        // Measures and lays out the float view at exactly the row's size. It is never added as a
        // child, so it gets no layout pass of its own.
        floatView.measure(MeasureSpec.makeMeasureSpec(draggedRow.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(draggedRow.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, draggedRow.getWidth(), draggedRow.getHeight());
        dragFrom = position;
        floatTop = draggedRow.getTop();
        touchOffset = y - floatTop;
        // Hides the real row while keeping its space, so the float appears to be the row itself.
        draggedRow.setVisibility(INVISIBLE);
        invalidate();
    }

    private void endDrag(boolean drop) {
        // The target is taken from the float's centre. For example, a float 100px tall at floatTop
        // 250 probes y = 300.
        int to = pointToPosition(getWidth() / 2, (int) (floatTop + floatView.getHeight() / 2));
        if (to == INVALID_POSITION) {
            // A centre outside any row maps to the first visible row when dragged above the top,
            // and to the last visible row otherwise.
            to = floatTop < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        draggedRow.setVisibility(VISIBLE);
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        int from = dragFrom;
        dragFrom = -1;
        invalidate();
        // A cancelled gesture restores everything but does not call the listener.
        if (drop) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector also sees events the children receive, so a long press on a row can start
        // the drag.
        gestureDetector.onTouchEvent(ev);
        // Once a drag is running, all further events are taken from the children and go to
        // onTouchEvent.
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            gestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped so at most half the float leaves the list. For example, with a 100px
                // float in an 800px list, floatTop stays between -50 and 750.
                floatTop = Math.max(-floatView.getHeight() / 2, Math.min(getHeight() - floatView.getHeight() / 2,
                        ev.getY() - touchOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        // Consumes every event during a drag, so the list does not scroll underneath the float.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the float view paints on top of them.
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
