/*
 * A ListView with a pull-down header kept above the first row by negative top padding. Pulling it
 * into view changes only padding and pull state, and releasing hides it again. The constructor
 * adds a header container as list position 0, makes the list its own scroll listener and installs
 * click forwarders that translate positions past that row. onScroll records the first visible
 * position, which decides where a pull may start. Pull handling runs only after
 * setonRefreshListener is called.
 */
package com.welritor.erp.library.ui.widget;

import android.content.Context;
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

public class ListViewForPrompt extends ListView implements AbsListView.OnScrollListener {

    private boolean pullStarted;
    /**
     * Pull distance needed to reach state 0, and the size of the negative padding that hides the
     * header.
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
     * States 2 and 4 stop gesture handling, and 2 also blocks item clicks.
     */
    private int pullState;
    private int touchStartY;
    private LayoutInflater inflater;
    /**
     * Last first visible position from onScroll; 0 means the header container row is on screen.
     */
    private int firstVisibleItem;
    private boolean refreshEnabled;

    public ListViewForPrompt(Context context) {
        super(context);
        init(context);
    }

    public ListViewForPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewForPrompt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets header padding for the new state: 2 shows it fully, 3 hides it with -headerHeight, and
     * 1 clears the pending flag. State 0 is left to onTouchEvent, which sets its padding directly.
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
     * Called by every constructor after super, so the header is position 0 before any adapter. The
     * super setters install the forwarders, which the overridden public setters never replace.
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
     * Measures a parentless view; a positive fixed height is measured EXACTLY, any other height
     * UNSPECIFIED to get its natural size.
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

    public View getHeaderView() {
        return headerView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only records the position; this class draws no pinned section.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Super always receives the event afterwards. Example with headerHeight 50 and a start of 200:
     * a move to 220 goes from 3 to 1 with padding -50 + 20 = -30. A move to 260 goes from 1 to 0
     * with padding 60 - 50 = 10. A move to 200 or less returns to 3.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A gesture is anchored only at the top of the list; if it begins lower, the
                    // first move at the top anchors it instead.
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
                    // The state checks run in sequence, so a state set by one branch is handled by
                    // the next within the same move.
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
                // Releasing from state 0 or 1 returns to 3 and hides the header. The anchor and
                // pending flag are reset either way.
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

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Adds one for the header container row, so callers pass item positions.
     */
    @Override
    public void setItemChecked(int position, boolean state) {
        super.setItemChecked(position + 1, state);
    }

    /**
     * Only stored; the forwarder installed in init delivers clicks to it.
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
     * This call is what turns on pull handling in onTouchEvent.
     */
    public void setonRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
        refreshEnabled = true;
    }

    public void setupHeaderView(int layoutResource) {
        setupHeaderView(inflater.inflate(layoutResource, null));
    }

    /**
     * Swaps in the new header and reads the container height on the next global layout to re-hide
     * it. The listener removes itself after one call, and a 0 height leaves headerHeight
     * unchanged.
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
     * Subtracts the header count so listeners get item positions, and ignores clicks while
     * pullState is 2.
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
     * Returns false when no listener is set or pullState is 2, so the long click stays unhandled.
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
