/*
 * Builds a screen with an action bar above a full-size list and a header overlay stacked over the
 * list's top, and moves or shrinks that header as the list scrolls. onCreate assembles the views,
 * asking subclasses for the header view and the adapter. After that, the root layout calls
 * relayout on each size change and onResume calls refreshLayout. relayout sizes the header and
 * hands its height to the adapter. clipHeaderOnScroll, also driven by the list's scroll listener,
 * positions the header from the first list child's top; headerHeight and clipOffset are the state
 * these methods share.
 */
package com.welritor.erp.library.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.base.DarkActionBarActivity;
import com.welritor.erp.library.R;

/**
 * Subclasses provide the header through createHeaderView and the adapter through createAdapter;
 * onCreate calls each once, header first.
 */
public abstract class BaseClipActivity extends DarkActionBarActivity {

    private FrameLayout rootLayout;
    private FrameLayout headerLayout;
    /**
     * Half of the first child's negative top, in pixels; only the pre-API-11 branch applies it, as
     * the header view's top margin.
     */
    private int clipOffset;
    private ListView listView;
    private ClipAdapter adapter;
    /**
     * Starts at the display width and stays there through fast relayouts; only relayout(false)
     * replaces it with getHeaderBaseHeight().
     */
    private int headerHeight = AndroidUtilities.displaySize.x;
    private ViewGroup headerView;

    /**
     * Positions the header from the top of the list's first visible child. Example on API 11+:
     * headerHeight 1080 and the first item's top at -200 give listHeaderHeight 880 and clipOffset
     * -100, so the container is translated up 200 while the header view is pushed back down 100
     * and the header scrolls at half speed. Once firstVisibleItem is past 0, top and
     * listHeaderHeight become 0, which hides the header and, on API 11+, resets both translations.
     */
    private void clipHeaderOnScroll(int firstVisibleItem) {
        View topChild = listView.getChildAt(0);
        // A list with no children has nothing to measure, so nothing changes.
        if (topChild != null) {
            int top;
            int listHeaderHeight;
            if (firstVisibleItem == 0) {
                top = topChild.getTop();
                int clipTop = top < 0 ? top : 0;
                listHeaderHeight = headerHeight + clipTop;
                clipOffset = clipTop / 2;
            } else {
                top = 0;
                listHeaderHeight = 0;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
            if (layoutParams != null) {
                // Visibility is switched only on a change of state, hiding both the header and its
                // container once the list has scrolled at least headerHeight past the top.
                if (listHeaderHeight <= 0) {
                    if (headerView.getVisibility() == View.VISIBLE) {
                        headerView.setVisibility(View.INVISIBLE);
                        headerLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (headerView.getVisibility() == View.INVISIBLE) {
                        headerView.setVisibility(View.VISIBLE);
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Translation properties exist from API 11; older devices instead resize the
                // container and shift the header through its top margin.
                if (Build.VERSION.SDK_INT >= 11) {
                    headerLayout.setTranslationY(Math.min(0, top));
                    headerView.setTranslationY(Math.max(0, -top / 2));
                    if (headerView != null) {
                        layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
                        if (layoutParams != null) {
                            // The header view is kept 10dp taller than headerHeight with 10dp
                            // bottom padding; it is reassigned only when the height differs, so
                            // scrolling doesn't request a layout on every call.
                            if (layoutParams.height != headerHeight + AndroidUtilities.dp(10)) {
                                layoutParams.height = headerHeight + AndroidUtilities.dp(10);
                                headerView.setPadding(0, 0, 0, AndroidUtilities.dp(10));
                                headerView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                } else {
                    // The container shrinks to the part still visible and the header is pulled up
                    // by clipOffset, half the scrolled distance.
                    layoutParams.height = listHeaderHeight;
                    headerLayout.setLayoutParams(layoutParams);
                    if (headerView != null) {
                        layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.topMargin = clipOffset;
                            layoutParams.height = headerHeight + AndroidUtilities.dp(10);
                            headerView.setPadding(0, 0, 0, AndroidUtilities.dp(10));
                            headerView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
    }

    protected abstract ViewGroup createHeaderView();

    /**
     * With fast set, the current headerHeight is kept; otherwise it is reloaded from
     * getHeaderBaseHeight(). Resets the list and container margins, sizes the container and header
     * view, and pushes the height into the adapter and notifies it. It then re-clips, and the fast
     * path clips as though the first item were at the top.
     */
    protected void relayout(boolean fast) {
        // Returns early if onCreate hasn't built the list yet.
        if (listView != null) {
            int newHeaderHeight = getHeaderBaseHeight() - 0;
            headerHeight = fast ? headerHeight : newHeaderHeight;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.topMargin = 0;
            listView.setLayoutParams(layoutParams);
            layoutParams = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.height = headerHeight;
            headerLayout.setLayoutParams(layoutParams);
            adapter.setHeaderHeight(headerHeight);
            layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = headerHeight + AndroidUtilities.dp(10);
                if (headerView != null) {
                    headerView.setPadding(0, 0, 0, AndroidUtilities.dp(10));
                }
                headerView.setLayoutParams(layoutParams);
            }
            // Makes the list rebuild its rows so the adapter's new headerHeight takes effect.
            adapter.notifyDataSetChanged();
            if (fast) {
                clipHeaderOnScroll(0);
            } else {
                clipHeaderOnScroll(listView.getFirstVisiblePosition());
            }
        }
    }

    /**
     * Default header height of 300dp; onCreate also uses it for the header view's first size,
     * before any relayout.
     */
    protected int getHeaderBaseHeight() {
        return AndroidUtilities.dp(300f);
    }

    protected abstract ClipAdapter createAdapter();


    /**
     * On phones, sets the window to pan rather than resize when the soft keyboard opens, then
     * clips for the current scroll position and does a fast relayout. It reads listView directly,
     * so onCreate must have run.
     */
    protected void refreshLayout() {
        if (!AndroidUtilities.isTablet()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        clipHeaderOnScroll(listView.getFirstVisiblePosition());
        relayout(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Relayouts only when the bounds change; the first such layout passes true, keeping the
        // display-width header height, and later ones pass false to reload the base height.
        rootLayout = new FrameLayout(this) {
            private boolean firstLayout = true;

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (changed) {
                    BaseClipActivity.this.relayout(firstLayout);
                    firstLayout = false;
                }
            }
        };

        headerLayout = new FrameLayout(this);
        headerView = createHeaderView();
        headerLayout.addView(headerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, getHeaderBaseHeight() + AndroidUtilities.dp(10), Gravity.TOP | Gravity.LEFT));

        listView = new ListView(this);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        rootLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped for an empty adapter.
                if (totalItemCount != 0) {
                    clipHeaderOnScroll(firstVisibleItem);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

            }
        });

        // The adapter first sees the display-width height; relayout updates it later.
        adapter.setHeaderHeight(headerHeight);

        // Added after the list so the header container draws above it in the FrameLayout.
        rootLayout.addView(headerLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        View headerShadow = new View(this);
        headerShadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        // The 3dp shadow sits at the bottom of the header container and moves with it.
        headerLayout.addView(headerShadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(3), Gravity.BOTTOM | Gravity.LEFT));

        linearLayoutContainer.addView(rootLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(linearLayoutContainer, actionBar);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the header matches the list's scroll position.
        refreshLayout();
    }

    /**
     * Inner class, so instances belong to the enclosing activity. Subclasses read headerHeight,
     * which relayout updates through setHeaderHeight before notifying the adapter.
     */
    public abstract class ClipAdapter extends BaseFragmentAdapter {
        protected Context context;
        protected int headerHeight;

        public ClipAdapter(Context context) {
            this.context = context;
        }

        public void setHeaderHeight(int height) {
            headerHeight = height;
        }
    }
}
