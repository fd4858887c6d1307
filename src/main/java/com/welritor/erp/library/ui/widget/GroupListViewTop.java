/*
 * Extends ListView with two overlays: a pull-down header hidden above the first row, and a
 * group-section view pinned and drawn over the top of the list. The constructor adds a header
 * container as list position 0. It makes the list its own scroll listener and installs forwarders
 * for item clicks. onScroll records the first visible position, which the touch state machine and
 * section pinning both read. Pull handling runs only after setonRefreshListener is called. Section
 * pinning needs setGroupSectionResourceId plus an adapter implementing
 * GroupListView.GroupSectionAdapter.
 */
package com.welritor.erp.library.ui.widget;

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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GroupListViewTop extends ListView implements AbsListView.OnScrollListener {

    private boolean pullStarted;
    /**
     * Distance the header must be pulled to reach state 0, and also the size of the negative top
     * padding that keeps the header container out of view.
     */
    private int headerHeight;
    private boolean pendingRefresh;
    private LinearLayout headerContainer;
    private View headerView;
    private RefreshListener refreshListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Pull state: 3 is hidden, 1 is pulled less than headerHeight, 0 is pulled to or past it.
     * States 2 and 4 stop gesture handling, and 2 also shows the header fully and suppresses item
     * clicks.
     */
    private int pullState;
    private int touchStartY;
    private LayoutInflater inflater;
    /**
     * Adapter position of the first visible row as last reported to onScroll; 0 means the header
     * container row is showing.
     */
    private int firstVisibleItem;
    private boolean refreshEnabled;


    /**
     * Inflated but not added as a child, so this list measures, lays out and draws it by hand.
     */
    private View groupSectionView;
    private GroupListView.GroupSectionAdapter sectionAdapter;
    /**
     * Read by dispatchDraw to decide whether to paint the section, and by setupHeaderView's layout
     * callback to add the section height to headerHeight.
     */
    private boolean groupSectionVisible;
    private int groupSectionHeight = 0;
    private int groupSectionWidth;

    public GroupListViewTop(Context context) {
        super(context);
        init(context);
    }

    public GroupListViewTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupListViewTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Applies header padding for the new pullState: 2 shows the header fully, 3 hides it with
     * padding -headerHeight, and 1 drops any pending flag. State 0 changes nothing here, because
     * onTouchEvent sets its padding directly.
     */
    private void applyPullState() {
        switch (pullState) {
            case 1:
                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                break;
            case 2:
                headerContainer.setPadding(0, 0, 0, 0);
                break;
            case 3:
                headerContainer.setPadding(0, -1 * headerHeight, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Runs from every constructor after super, so the header container is position 0 before any
     * adapter is set. The public click setters only store listeners, so these super calls keep the
     * forwarders in place. An external setOnScrollListener call would replace this list as scroll
     * listener and stop the onScroll updates.
     */
    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerContainer = new LinearLayout(getContext());
        measureView(headerContainer);
        headerHeight = headerContainer.getMeasuredHeight();
        setTopPadding(-1 * headerHeight);
        headerContainer.invalidate();
        addHeaderView(headerContainer, null, false);
        super.setOnScrollListener(this);
        super.setOnItemClickListener(new ItemClickForwarder());
        super.setOnItemLongClickListener(new ItemLongClickForwarder());
        pullState = 3;
        refreshEnabled = false;
    }

    /**
     * Measures a view that has no parent yet. A positive fixed layout height becomes an EXACTLY
     * spec; wrap or match heights are measured UNSPECIFIED so the view reports its natural height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, childHeightSpec);
    }

    private void setTopPadding(int y) {
        headerContainer.setPadding(0, y, 0, 0);
    }

    /**
     * One is subtracted because position 0 is the header container, so adapter item 0 sits at list
     * position 1. At position 0 the method returns without touching groupSectionVisible, so the
     * previous visibility stays.
     */
    public void updateGroupSection(int firstVisibleItem) {
        if (groupSectionView == null)
            return;
        final int sectionPosition = firstVisibleItem - 1;
        if (sectionPosition < 0) {
            return;
        }

        // section state: 0 = hidden, 1 = pinned at top, 2 = pushed up by the next section
        switch (sectionAdapter.getSectionState(sectionPosition)) {
            case 0:
                groupSectionVisible = false;
                break;
            case 1:
                sectionAdapter.applySectionAlpha(groupSectionView, sectionPosition, 255);
                final int top = groupSectionView.getTop();
                if (top != 0) {
                    groupSectionView.layout(0, 0, groupSectionWidth, groupSectionHeight);
                }
                groupSectionVisible = true;
                break;
            case 2:
                final View firstView = getChildAt(0);
                if (firstView == null) {
                    return;
                }
                int viewHeight = firstView.getBottom();
                int sectionHeight = groupSectionView.getHeight();
                int y = 0;
                int alpha = 255;

                // Example: sectionHeight 40 and first child bottom 30 give y = -10 and alpha = 30
                // * 255 / 40 = 191, so the section slides up 10 pixels and fades. A bottom of 40
                // or more keeps it at 0, fully opaque.
                if (viewHeight < sectionHeight) {
                    y = viewHeight - sectionHeight;
                    alpha = (sectionHeight + y) * 255 / sectionHeight;
                }
                sectionAdapter.applySectionAlpha(groupSectionView, sectionPosition, alpha);
                final int bottom = groupSectionView.getTop();
                if (bottom != y) {
                    groupSectionView.layout(0, y, groupSectionWidth, y + groupSectionHeight);
                }
                groupSectionVisible = true;
                break;
        }
    }

    /**
     * Drawn after the rows so the section appears above them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (groupSectionVisible) {
            drawChild(canvas, groupSectionView, getDrawingTime());
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Places the section at the top using the size cached by onMeasure, then reapplies the push
     * offset for the current scroll position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (groupSectionView != null) {
            groupSectionView.layout(0, 0, groupSectionWidth, groupSectionHeight);
            updateGroupSection(getFirstVisiblePosition());
        }
    }

    /**
     * Measures the section with the list's own specs and caches its size for onLayout and
     * updateGroupSection.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (groupSectionView != null) {
            measureChild(groupSectionView, widthMeasureSpec, heightMeasureSpec);
            groupSectionWidth = groupSectionView.getMeasuredWidth();
            groupSectionHeight = groupSectionView.getMeasuredHeight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        updateGroupSection(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The event always goes on to super, so the list still scrolls and handles clicks. Example
     * with headerHeight 60 and a start of 100: a move to 130 goes from 3 to 1 and sets padding -60
     * + 30 = -30. A move to 170 goes from 1 to 0 and sets padding 70 - 60 = 10. Returning to 100
     * or above goes back to 3.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Anchors the gesture only when the header row is at the top. Otherwise
                    // ACTION_MOVE anchors it once the list reaches the top.
                    if (firstVisibleItem == 0 && !pullStarted) {
                        pullStarted = true;
                        touchStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();
                    if (!pullStarted && firstVisibleItem == 0) {
                        pullStarted = true;
                        touchStartY = y;
                    }
                    // Each branch below may change pullState, and the later checks see the updated
                    // value within the same event.
                    if (pullState != 2 && pullStarted && pullState != 4) {
                        if (pullState == 0) {
                            setSelection(0);
                            if ((y - touchStartY) / 1 < headerHeight && y - touchStartY > 0) {
                                pullState = 1;
                                applyPullState();
                            } else if (y - touchStartY <= 0) {
                                pullState = 3;
                                applyPullState();
                            }
                        }
                        if (pullState == 1) {
                            setSelection(0);
                            if ((y - touchStartY) / 1 >= headerHeight) {
                                pullState = 0;
                                pendingRefresh = true;
                                applyPullState();
                            } else if (y - touchStartY <= 0) {
                                pullState = 3;
                                applyPullState();
                            }
                        }
                        if (pullState == 3 && y - touchStartY > 0) {
                            pullState = 1;
                            applyPullState();
                        }
                        if (pullState == 1) {
                            setTopPadding(-1 * headerHeight + (y - touchStartY) / 1);
                        }
                        if (pullState == 0) {
                            setTopPadding((y - touchStartY) / 1 - headerHeight);
                        }
                    }
                    break;
                // Releasing from state 0 or 1 returns to 3 and re-hides the header. The anchor and
                // pending flag are cleared for the next gesture.
                case MotionEvent.ACTION_UP:
                    if (pullState != 2 && pullState != 4) {
                        if (pullState == 3) {

                        }
                        if (pullState == 1) {
                            pullState = 3;
                            applyPullState();
                        }
                        if (pullState == 0) {
                            pullState = 3;
                            applyPullState();
                        }

                    }
                    pullStarted = false;
                    pendingRefresh = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The adapter must implement GroupListView.GroupSectionAdapter or the cast throws
     * ClassCastException. Once a section view exists, updateGroupSection also needs it to be
     * non-null.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.sectionAdapter = ((GroupListView.GroupSectionAdapter) adapter);
    }

    /**
     * Inflates with this list as parent only to get layout params. The fading edge is removed so
     * the top fade is not painted over the pinned section. requestLayout lets onMeasure and
     * onLayout size and place it.
     */
    public void setGroupSectionResourceId(int resId) {
        this.groupSectionView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        if (this.groupSectionView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Shifts by one so callers pass item positions that exclude the header container row.
     */
    @Override
    public void setItemChecked(int position, boolean state) {
        super.setItemChecked(position + 1, state);
    }

    /**
     * Stores the listener without installing it, so the forwarder set in init keeps receiving
     * clicks.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Besides storing the listener, this is the only place that enables pull handling in
     * onTouchEvent.
     */
    public void setonRefreshListener(GroupListViewTop.RefreshListener listener) {
        this.refreshListener = listener;
        refreshEnabled = true;
    }

    public void setupHeaderView(int layoutResource) {
        setupHeaderView(inflater.inflate(layoutResource, null));
    }

    /**
     * Replaces the container's content and waits for one global layout to read its real height.
     * The listener removes itself after its first call even if the height is still 0, and
     * headerHeight then keeps its earlier value.
     */
    public void setupHeaderView(View headerView) {
        this.headerView = headerView;
        headerContainer.removeAllViews();
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int headerViewHeight = headerContainer.getHeight();
                if (headerViewHeight > 0) {
                    headerHeight = headerViewHeight;
                    headerHeight += (groupSectionVisible ? groupSectionHeight : 0);
                    if (headerHeight > 0) {
                        setTopPadding(-1 * headerHeight);
                        requestLayout();
                    }
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        headerContainer.addView(this.headerView);
    }

    public interface RefreshListener {
    }

    /**
     * Converts list positions to item positions by subtracting the header count, and drops clicks
     * while pullState is 2.
     */
    private class ItemClickForwarder implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null && pullState != 2) {
                itemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        }

    }

    /**
     * Uses the same conversion. Returns false, leaving the long click unhandled, when no listener
     * is set or pullState is 2.
     */
    private class ItemLongClickForwarder implements OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemLongClickListener != null && pullState != 2) {
                return itemLongClickListener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
            } else {
                return false;
            }
        }

    }
}
