/*
 * Stacks the second child over the first and moves it vertically between a collapsed top and an
 * expanded top. The position is kept as slideOffset, which onLayout turns into the panel's top
 * through getPanelTop. Drags go through a ViewDragHelper and code-driven moves go through slideTo,
 * and both end in onSettled, which reports any change of state. Touch handling decides on the down
 * event whether a drag may start at all, and on each early move whether the panel or its scrolling
 * content gets the gesture. Children after the second are neither measured nor laid out.
 */
package com.welritor.erp.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.AndroidUtilities;

/**
 * Layout of two children: the main content and, over it, a panel that slides up from the bottom.
 * Collapsed, the panel shows only its bottom strip of panelHeight (none with 0); expanded, it
 * covers the layout. The panel can be dragged by its drag view (the whole panel when none is set).
 * Listeners hear the slide offset (0 collapsed, 1 expanded) and each change of the settled state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }

    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private View dragView;
    private Drawable shadowDrawable;
    /**
     * The collapsed strip height in pixels. It is subtracted from both the slide range and, unless
     * overlayed, the main child's height.
     */
    private int panelHeight;
    private boolean overlayed;
    private boolean slidingEnabled = true;
    private boolean dragViewTouchEnabled = true;
    /**
     * Recomputed on every down event. It gates interception, touch handling and the capture of the
     * panel.
     */
    private boolean dragAllowed;
    /**
     * Raw screen coordinates, because isUnder compares them against getLocationOnScreen.
     */
    private int downX;
    private int downY;
    private boolean laidOut;
    /**
     * Target state: set at once by expandPanel, collapsePanel and a released drag.
     */
    private boolean expanded;
    /**
     * State last reported to the listener, so each change is reported once.
     */
    private boolean settledExpanded;
    /**
     * Stays between 0 and 1 during drags, because clampViewPositionVertical keeps the panel
     * between its two tops.
     */
    private float slideOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // A sensitivity of 0.5 doubles the helper's touch slop. Releases slower than 400dp/s are
        // reported with zero velocity, and onViewReleased then picks the nearer end.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
        dragHelper.setMinVelocity(AndroidUtilities.dp(400));
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View view) {
        dragView = view;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    /**
     * Overlayed, the main content fills the layout under the collapsed strip instead of ending
     * above it.
     */
    public void setOverlayed(boolean overlayed) {
        this.overlayed = overlayed;
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setEnableDragging(boolean enabled) {
        setSlidingEnabled(enabled);
    }

    /**
     * Whether a touch on the drag view may start a drag; a list inside the drag view turns this on
     * when it is scrolled to its top.
     */
    public void setDragViewTouchEnabled(boolean enabled) {
        dragViewTouchEnabled = enabled;
    }

    public boolean isPanelExpanded() {
        return expanded;
    }

    public void expandPanel() {
        slideTo(1.0f);
    }

    public void collapsePanel() {
        slideTo(0.0f);
    }

    public void showPanel() {
        expandPanel();
    }

    public void hidePanel() {
        collapsePanel();
    }

    private View getPanel() {
        // With fewer than two children there is no panel, and sliding, dragging and the shadow all
        // do nothing.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSlideRange() {
        View panel = getPanel();
        // For example, an 800px panel with a 100px strip can slide 700px. A panel no taller than
        // the strip has a range of 0.
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    private int getPanelTop(float offset) {
        // For example, with a 1000px layout, a 100px strip and a 1000px panel, offset 0 gives top
        // 900, offset 1 gives top 0 and offset 0.5 gives top 450.
        return (int) (getMeasuredHeight() - panelHeight - offset * getSlideRange());
    }

    private void slideTo(float offset) {
        // Set before any animation starts, so isPanelExpanded reports the target while the panel
        // is still moving.
        expanded = offset >= 1.0f;
        View panel = getPanel();
        // smoothSlideViewTo returns false when the panel is already at the target. Before the
        // first layout the helper is not called at all. Both cases jump to the target instead, and
        // onSettled reports the change at once.
        if (laidOut && panel != null && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), getPanelTop(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            slideOffset = offset;
            requestLayout();
            onSettled();
        }
    }

    private void onSettled() {
        View panel = getPanel();
        // Any offset short of 1 counts as collapsed. Both flags start false, so a panel that
        // starts collapsed reports nothing.
        expanded = slideOffset >= 1.0f;
        if (expanded != settledExpanded) {
            settledExpanded = expanded;
            if (panelSlideListener != null) {
                if (expanded) {
                    panelSlideListener.onPanelExpanded(panel);
                } else {
                    panelSlideListener.onPanelCollapsed(panel);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so this layout expects a bounded size from
        // its parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // For example, a 1000px layout with a 100px strip gives the main child 900px, keeping
            // its content clear of the collapsed strip.
            int mainHeight = overlayed ? height : Math.max(0, height - panelHeight);
            getChildAt(0).measure(widthSpec, MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            int lpHeight = panel.getLayoutParams().height;
            int heightSpec;
            // WRAP_CONTENT lets the panel be as tall as its content up to the layout's height. Any
            // other value is applied exactly.
            if (lpHeight == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(lpHeight == LayoutParams.MATCH_PARENT ? height : lpHeight, MeasureSpec.EXACTLY);
            }
            panel.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            // The top comes from slideOffset, so a layout pass during or after a drag keeps the
            // panel where the drag left it.
            int top = getPanelTop(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
        // Until this flag is set, slideTo stores the offset instead of animating.
        laidOut = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getPanel();
        if (shadowDrawable != null && panel != null) {
            // The shadow is drawn just above the panel's top edge, using the drawable's own height
            // or 4dp when it has none.
            int shadowHeight = shadowDrawable.getIntrinsicHeight() > 0 ? shadowDrawable.getIntrinsicHeight() : AndroidUtilities.dp(4);
            shadowDrawable.setBounds(panel.getLeft(), panel.getTop() - shadowHeight, panel.getRight(), panel.getTop());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // Each settling step calls onViewPositionChanged. When settling ends, the helper goes idle
        // and onViewDragStateChanged runs onSettled.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private static boolean isUnder(View view, int screenX, int screenY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A view that is not shown never counts as under the point.
        return view.isShown() && screenX >= location[0] && screenX < location[0] + view.getWidth()
                && screenY >= location[1] && screenY < location[1] + view.getHeight();
    }

    /**
     * True when a view under the point, such as a list in the panel, can still scroll towards its
     * top; a downward move then scrolls it instead of dragging the panel.
     */
    private static boolean canScrollUpUnder(View view, int screenX, int screenY) {
        if (!isUnder(view, screenX, screenY)) {
            return false;
        }
        if (ViewCompat.canScrollVertically(view, -1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are checked from last to first, so views drawn on top are tested first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (canScrollUpUnder(group.getChildAt(i), screenX, screenY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onDown(MotionEvent ev) {
        downX = (int) ev.getRawX();
        downY = (int) ev.getRawY();
        View view = dragView != null ? dragView : getPanel();
        // A drag may start only when sliding is on, drag-view touches are enabled and the down
        // point lies inside the drag view, or inside the whole panel when no drag view is set.
        dragAllowed = slidingEnabled && dragViewTouchEnabled && view != null && isUnder(view, downX, downY);
    }

    /**
     * Leaves a move to the panel's content when the panel cannot go that way: upwards once it is
     * expanded, or downwards while the content under the finger can still scroll up.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        }
        if (!dragAllowed) {
            // Cancelling resets the helper, so nothing left from an earlier gesture carries into
            // one it may not handle.
            dragHelper.cancel();
            return false;
        }
        // This check runs only before a drag has started. Once the helper is dragging, it keeps
        // the gesture.
        if (action == MotionEvent.ACTION_MOVE && dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
            float dy = ev.getRawY() - downY;
            if ((dy < 0 && slideOffset >= 1.0f) || (dy > 0 && canScrollUpUnder(getPanel(), downX, downY))) {
                return false;
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        }
        if (!dragAllowed) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        // Returning true for every allowed event keeps the rest of the gesture coming to this
        // layout.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and only for a gesture that onDown allowed.
            return dragAllowed && child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // With a range of 0 the helper never passes its vertical slop check, so a panel no
            // taller than its strip cannot be dragged.
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded top (the minimum) and the collapsed top (the
            // maximum).
            return Math.max(getPanelTop(1.0f), Math.min(top, getPanelTop(0.0f)));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = getSlideRange();
            // Using the earlier example, a top of 450 gives (900 - 450) / 900 = 0.5.
            slideOffset = range > 0 ? (float) (getPanelTop(0.0f) - top) / range : 0.0f;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        /**
         * An upward fling expands and a downward one collapses; a slow release goes to the nearer
         * end.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any upward velocity expands and any downward velocity collapses. With zero velocity,
            // an offset of 0.6 expands, while 0.4 or exactly 0.5 collapses.
            expanded = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPanelTop(expanded ? 1.0f : 0.0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                onSettled();
            }
        }
    }
}
