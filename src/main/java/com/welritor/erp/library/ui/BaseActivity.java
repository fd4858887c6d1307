/*
 * Base activity for screens with an up-enabled action bar, an optional toolbar and an optional
 * swipe-to-refresh layout. setContentView installs the toolbar with id toolbar_actionbar as the
 * support action bar. onPostCreate, which runs after the content is set, wires the refresh layout:
 * it sets the progress colors, routes refresh to onRefresh2, registers this activity as the
 * child-scroll callback, and positions the progress indicator. Subclasses change behavior by
 * overriding onRefresh2, handleHomeItem and canSwipeRefreshChildScrollUp.
 */
package com.welritor.erp.library.ui;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.welritor.erp.extend.widget.MultiSwipeRefreshLayout;
import com.welritor.erp.library.R;
import com.welritor.erp.library.utils.ActionBarHelper;
import com.welritor.erp.library.utils.LogUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends ActionBarActivity implements MultiSwipeRefreshLayout.CanChildScrollUpCallback {
    private ActionBarHelper themeHelper;
    private static final String TAG = LogUtils.tagOf(BaseActivity.class);

    /*
     * Initialize ColorEvaluator for performing color blends
     */
    private static final TypeEvaluator colorEvaluator = new ArgbEvaluator();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<View> scrollableViews = new ArrayList<>();
    private boolean childScrollUp = false;
    private Toolbar toolbar;
    private int statusBarColor;
    private int lastDimension = 0;
    private int dimension = 0;
    private int dimensionOffset = 0;
    private int progressOffset;

    private boolean useProgressOffset = true;
    private int primaryDarkColor;

    /**
     * Does nothing when the layout has no swipe_refresh_layout view.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefresh2();
                }
            });
            // Only a MultiSwipeRefreshLayout asks this activity whether a child can still scroll
            // up; a plain SwipeRefreshLayout never does.
            if (swipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
                MultiSwipeRefreshLayout multiSwipeRefreshLayout = (MultiSwipeRefreshLayout) swipeRefreshLayout;
                multiSwipeRefreshLayout.setCanChildScrollUpCallback(this);
            }
        }
    }

    /**
     * The toolbar is looked up once and cached. If the view is missing, this returns null and
     * looks again on the next call.
     */
    protected Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    protected Toolbar getToolbar() {
        return initToolbar();
    }

    /**
     * Both the start and end progress positions move by the same offset. Example: with
     * useProgressOffset true and progressOffset 48, each margin grows by 48 px; with
     * useProgressOffset false, the margins from resources apply unchanged.
     */
    private void updateProgressOffset() {
        if (swipeRefreshLayout == null) {
            return;
        }
        final int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        final int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        final int bottomOffset = useProgressOffset ? progressOffset : 0;
        swipeRefreshLayout.setProgressViewOffset(false, progressBarStartMargin + bottomOffset, progressBarEndMargin + bottomOffset);
    }

    /**
     * By default, up navigation just finishes this activity; subclasses override this to navigate
     * elsewhere.
     */
    protected boolean handleHomeItem(MenuItem item) {
        finish();
        return true;
    }

    protected void onRefresh2() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The support action bar can still be null here, since the toolbar is installed only in
        // setContentView.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.themeHelper = ActionBarHelper.create(this);
        primaryDarkColor = getResources().getColor(R.color.theme_primary_dark);
        // The status bar color starts as the theme's primary dark color.
        statusBarColor = primaryDarkColor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            return handleHomeItem(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false lets a pull start the refresh whenever the layout asks; screens with
     * scrollable content override this.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, where subclasses set their content, so findViewById can find the
        // refresh layout.
        initSwipeRefresh();
        updateProgressOffset();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Installing the toolbar right after inflation gives later code in onCreate a support
        // action bar.
        initToolbar();
    }
}
