package com.welritor.erp.library.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welritor.erp.library.ui.widget.GroupListView;

/**
 * 支持添加刷新头部的ListView
 */
@Deprecated
public class GroupHeaderListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * Forwards clicks with header views subtracted from the position, so the listener sees adapter
     * positions. Clicks pass only while headerState is 1.
     */
    private class HeaderItemClickListener implements
            OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> listView,
                                final View view, final int index, final long id) {
            // Let any listener know that an item was clicked.
            if ((itemClickListener != null) && (headerState == 1)) {
                itemClickListener.onItemClick(listView, view,
                        index - getHeaderViewsCount(), id);
            }
        }
    }

    /**
     * Same translation as for clicks. Returns false, leaving the event unconsumed, when there is
     * no listener or headerState is not 1.
     */
    private class HeaderItemLongClickListener implements
            OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(final AdapterView<?> listView,
                                       final View view, final int index, final long id) {
            // Let any listener know that an item was long clicked.
            if ((itemLongClickListener != null) && (headerState == 1)) {
                return itemLongClickListener.onItemLongClick(listView,
                        view, index - getHeaderViewsCount(), id);
            }
            return false;
        }
    }

    /**
     * Group adapter, must support group section and item view type.
     */
    private GroupListView.GroupSectionAdapter groupAdapter;

    /**
     * Inflater used for inflating the header view.
     */
    private LayoutInflater inflater;

    /**
     * Listener for item click.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Listener for item long click.
     */
    private OnItemLongClickListener itemLongClickListener;

    /**
     * The section view.
     */
    private View sectionView;

    /**
     * The width of the section view.
     */
    private int sectionWidth;

    /**
     * The height of the section view.
     */
    private int sectionHeight = 0;

    /**
     * The visibility state of the section view.
     */
    private boolean sectionVisible;

    /**
     * The container for holding the template header view.
     */
    private FrameLayout headerContainer;

    /**
     * The template header view.
     */
    private View headerView;

    /**
     * The current header state.
     */
    private int headerState;

    /**
     * The current header height.
     */
    private int headerHeight = 0;

    /**
     * Current container height.
     */
    private int containerHeight;

    /**
     * Current ListView scroll state.
     */
    private int scrollState;

    /**
     * Initial top padding of the header container.
     */
    private int basePaddingTop;

    /**
     * Top position upon initial touch of the list view.
     */
    private int touchStartY;

    /**
     * Set when a fling reaches the top, so later fling callbacks keep snapping back to position 1.
     * Cleared on any touch or when scrolling goes idle.
     */
    private boolean suppressScroll;

    /**
     * Constructor.
     *
     * @param context      The context.
     * @param attributeSet The attributes.
     * @param defStyle     The style to apply to our widget.
     */
    public GroupHeaderListView(final Context context,
                               final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    public GroupHeaderListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Example: base padding 0 with a visible 48-high section gives a top padding of 48.
     */
    private void updateHeaderPadding() {
        int paddingTop = basePaddingTop + (sectionVisible ? sectionHeight : 0);

        headerContainer.setPadding(headerContainer.getPaddingLeft(), paddingTop, headerContainer.getPaddingRight(), headerContainer.getPaddingBottom());
    }

    /**
     * Initializes the view by creating the header container and adding it to the top of the view.
     */
    private void initView(final Context context) {
        // Use the context to get the layout inflater service.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create a container for the template header view.
        headerContainer = new FrameLayout(getContext());
        // Captured before any padding change so updateHeaderPadding can return to it.
        basePaddingTop = headerContainer.getPaddingTop();

        // Initial header state.
        headerState = 1;

        // Add the container as the view header.
        addHeaderView(headerContainer);

        // We also want to receive scroll events.
        super.setOnScrollListener(this);

        // Calculate the header container's height for later use.
        measureView(headerContainer);
        // Measured before any header view is added, so this is the empty container's height.
        containerHeight = headerContainer.getMeasuredHeight();

        // Set listeners for click and long click events on table items.
        super.setOnItemClickListener(new HeaderItemClickListener());
        // The super setters are used because this class overrides them to only cache the caller's
        // listener.
        super.setOnItemLongClickListener(new HeaderItemLongClickListener());
    }

    /**
     * Acts only in state 3, replaying each historical sample; the padding from the last sample is
     * what remains.
     */
    private void handleHistoricalMove(MotionEvent ev) {
        // Process each touch event in the motion event's history.
        int ii = 0;

        for (ii = 0; ii < ev.getHistorySize(); ii++) {
            if (headerState == 3) {
                if (isVerticalFadingEdgeEnabled()) {
                    setVerticalScrollBarEnabled(false);
                }

                // Determine the Y position of the current touch event.
                final int currentY = (int) ev.getHistoricalY(ii);

                // Make the header visible if it is not showing.
                if (currentY > 50) {
                    if (!isHeaderShown()) {
                        setHeaderVisible(true);
                    }
                }

                // Dividing by 1.7 makes the header move slower than the finger. Example: currentY
                // 300, touchStartY 100 and containerHeight 60 give (300 - 100 - 60) / 1.7 = 82.
                int top = (int) ((currentY - touchStartY - containerHeight) / 1.7);

                headerContainer.setPadding(headerContainer.getPaddingLeft(), top, headerContainer.getPaddingRight(), headerContainer.getPaddingBottom());
            }
        }
    }

    /**
     * Calculates the view's width and height for later use.
     *
     * @param view The view to measure.
     */
    private void measureView(final View view) {
        // Make sure that the view has LayoutParams associated with it.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // Without params the view is measured as match-parent width and wrap-content height.
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Get the width based on the generated layout parameters.
        final int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

        // Get the height based on the generated layout parameters.
        int height = p.height;
        int heightSpec;
        // Only a positive fixed height is measured exactly. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so those get an unconstrained height.
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        // Calculate the width and height based on the height and width
        // specifications.
        view.measure(widthSpec, heightSpec);
    }

    /**
     * If the header is not showing, bring it into the view.
     *
     * @param isVisible {@code true} if the view is to become visible.
     */
    private void setHeaderVisible(final boolean isVisible) {
        // Does nothing until a header view is set. Hiding uses a negative top margin equal to the
        // header's height.
        if (headerView != null) {
            setHeaderPadding(isVisible ? 0 : -headerHeight);
        }
    }

    /**
     * Resets the state of the header and updates the header container padding.
     */
    private void resetHeaderState() {
        if (headerState != 1) {
            headerState = 1;
        }
        updateHeaderPadding();
    }

    /**
     * Position 0 is the header container, so the selection is pushed to at least 1. An invalid
     * (-1) position also becomes 1.
     */
    private void ensureSelectionBelowHeader() {
        int selectedPosition = getSelectedItemPosition();

        if (selectedPosition <= 1) {
            selectedPosition = 1;
        }

        setSelection(selectedPosition);
    }

    /**
     * Returns whether or not the header view is currently shown.
     *
     * @return {@code true} if the header view is currently shown.
     */
    private boolean isHeaderShown() {
        return ((headerView != null) && (headerView.getVisibility() == View.VISIBLE));
    }

    /**
     * The header view's layout params must be MarginLayoutParams. They come from its FrameLayout
     * parent, so this works only after the view has been added to headerContainer.
     */
    private void setHeaderPadding(int padding) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        p.setMargins(0, Math.round(padding), 0, 0);
        headerView.setLayoutParams(p);
    }

    /**
     * Updates the group section view based on the current position in the list
     * view.
     *
     * @param position The position in the list view.
     */
    public void updateSectionForPosition(final int position) {
        if (sectionView != null) {
            // Need to ignore the top heading template view in determining which
            // position
            // of the adapter to look up for valid section data.
            int adjustedPosition = position - 1;

            if (adjustedPosition < 0) {
                return;
            }

            // Check the type of the provided position in the list view to determine what
            // do with the section view.
            final int itemType = groupAdapter.getRowType(adjustedPosition);

            // Row type 1 pins the section at the top, fully opaque. Type 2 pushes it up as the
            // first visible child's bottom rises. Type 0 hides it. Other types leave it unchanged.
            switch (itemType) {
                case 1:
                    // Update the section view and place it at the top of the list view.
                    groupAdapter.bindItemView(sectionView, adjustedPosition, 255);

                    // Lays the view out again only when it has moved.
                    if (sectionView.getTop() != 0) {
                        sectionView.layout(0, 0, sectionWidth, sectionHeight);
                    }

                    sectionVisible = true;
                    break;

                case 2:
                    // Update the section view and place it where it should be
                    // located during scrolling.
                    View itemView = getChildAt(0);
                    if (itemView != null) {
                        int bottom = itemView.getBottom();
                        int height = sectionView.getHeight();
                        int alpha = 255;
                        int yPosition;
                        if (bottom < height) {
                            yPosition = (bottom - height);
                            // Example: bottom 30 and height 48 give yPosition -18 and alpha 255 *
                            // 30 / 48 = 159.
                            alpha = (255 * (yPosition + height)) / height;
                        } else {
                            yPosition = 0;
                        }

                        groupAdapter.bindItemView(sectionView, adjustedPosition, alpha);
                        if (sectionView.getTop() != yPosition) {
                            sectionView.layout(0, yPosition, sectionWidth,
                                    yPosition + sectionHeight);
                        }

                        sectionVisible = true;
                    }
                    break;

                case 0:
                    sectionVisible = false;
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The section is drawn after the children so it covers them.
        super.dispatchDraw(canvas);
        // Draw the current section view if one should be shown.
        if (sectionVisible) {
            drawChild(canvas, sectionView, getDrawingTime());
        }
    }


    /**
     * Returns the header view for the list.
     *
     * @return The header view.
     */
    public View getHeaderView() {
        return headerView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts scrolled past the header container.
        setSelection(1);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
                            final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // If there is a section view then we need to re-draw it when
        // the ListView lays out it's items.
        if (sectionView != null) {
            // Ensure the section view has the correct left and top
            // coordinate values.
            sectionView.layout(0, 0, sectionWidth, sectionHeight);

            // Ensure the bottom and right coordinate values for the
            // section view are correct.
            updateSectionForPosition(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (sectionView != null) {
            // First need to determine the height and width of the provided
            // sectionView.
            measureChild(sectionView, widthMeasureSpec, heightMeasureSpec);

            // Now determine and store the actual width and height.
            sectionWidth = sectionView.getMeasuredWidth();
            sectionHeight = sectionView.getMeasuredHeight();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        // During a touch scroll at the top, pulling the container down (top at 0 or more, or
        // bottom at least containerHeight + 20) enters state 3. Falling back into that band from
        // state 3 gives state 2. Scrolling away from the top resets to state 1. State 4 is left
        // untouched throughout.
        if ((scrollState == SCROLL_STATE_TOUCH_SCROLL)
                && (headerState != 4)) {
            if (firstVisibleItem == 0) {
                if ((headerContainer.getBottom() < containerHeight + 20 && headerContainer.getTop() < 0)
                        || headerState == 3) {
                    if (headerContainer.getBottom() < containerHeight + 20
                            && headerState != 2) {
                        if (headerState != 1) {
                        }

                        headerState = 2;
                    }
                } else {
                    headerState = 3;
                }
            } else {
                resetHeaderState();
            }
        } else if ((scrollState == SCROLL_STATE_FLING)
                && (firstVisibleItem == 0) && (headerState != 4)) {
            // At the top during a fling, selection snaps to position 1 so the header container
            // stays out of view.
            if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() != getCount()) {
                setSelection(1);
            }

            suppressScroll = true;
        } else if (suppressScroll && (scrollState == SCROLL_STATE_FLING)) {
            if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() != getCount()) {
                setSelection(1);
            }
        }

        updateSectionForPosition(firstVisibleItem);

    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == SCROLL_STATE_IDLE) {
            suppressScroll = false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int y = (int) ev.getY();
        // Any touch ends fling suppression.
        suppressScroll = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if ((getFirstVisiblePosition() <= 1)
                        && ((headerView != null) && (headerView.getVisibility() == View.GONE))
                        && (getLastVisiblePosition() < getCount())) {
                }

                // Store the initial touch value.
                touchStartY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Ensure that any ListView scrolling is turned back on.
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }

                // On release at the top, the header is hidden and the selection snapped to 1. The
                // one exception is outside state 3 with the container fully pulled down, that is
                // bottom at least containerHeight and top above 0.
                if ((getFirstVisiblePosition() == 0) && (headerState != 4)) {
                    if ((!(headerContainer.getBottom() < containerHeight && headerContainer.getTop() < 0)
                            && (headerState == 3))) {
                        resetHeaderState();
                        setHeaderVisible(false);
                        if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() != getCount()) {
                            setSelection(1);
                        }
                    } else if ((headerContainer.getBottom() >= containerHeight && headerContainer.getTop() > 0)) {
                        // Leave the header as it is.
                    } else {
                        resetHeaderState();
                        setHeaderVisible(false);
                        if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() != getCount()) {
                            setSelection(1);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are handled from the event's history samples.
                handleHistoricalMove(ev);
                break;
        }

        // Events always reach ListView, so normal scrolling goes on.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement GroupSectionAdapter or the cast throws ClassCastException.
        this.groupAdapter = (GroupListView.GroupSectionAdapter) adapter;

        ensureSelectionBelowHeader();
    }

    /**
     * Set the group section view.
     *
     * @param sectionResourceId The resource id for the section view.
     */
    public void setGroupSectionResourceId(final int sectionResourceId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated against the list for layout params but not attached; dispatchDraw draws it by
        // hand.
        sectionView = inflater.inflate(sectionResourceId, this, false);
        if (sectionView != null) {
            // With no fading edge, no top fade is drawn over the pinned section.
            setFadingEdgeLength(0);
        }

        requestLayout();
    }

    @Override
    public void setItemChecked(final int position, final boolean value) {
        // Adds 1 to skip the header container, so callers pass adapter positions.
        super.setItemChecked(position + 1, value);
    }

    /**
     * Sets the click listener to be used.
     *
     * @param listener The click listener.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Cache the listener for our own use.
        itemClickListener = listener;
    }

    /**
     * Sets the long click listener to be used.
     *
     * @param listener The long click listener.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        // Cache the listener for our own use.
        itemLongClickListener = listener;
    }

    /**
     * Set the template header view.
     *
     * @param headerResourceId The resource id for the template header view.
     */
    public void setupHeaderView(final int headerResourceId) {
        // Create a view to contain the correct layout resource.
        View headerView = inflater.inflate(headerResourceId, null);

        // Use the other helper method to actually create the UI.
        setupHeaderView(headerView);
    }

    /**
     * Set the template header view.
     *
     * @param headerView The template header view.
     */
    public void setupHeaderView(final View headerView) {
        // Let the world access the provided header view.
        this.headerView = headerView;

        // Make sure that there are no items in the header container.
        headerContainer.removeAllViews();

        // A one-shot listener: once the container has a height, the header is hidden by its own
        // height. A layout with zero height still removes the listener without hiding.
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = headerContainer.getHeight();
                if (height > 0) {
                    headerHeight = height;
                    // Hide the header by shifting it up by its own height.
                    if (headerHeight > 0) {
                        setHeaderPadding(-headerHeight);
                        requestLayout();
                    }
                }

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Add the template header view to our container.
        headerContainer.addView(this.headerView);

        // Hide the header.
        setHeaderVisible(false);
    }

}
