/*
 * Ties a container, an idle view and a progress view to a single refreshing flag, with show
 * applying all three changes together. Each of the three public method pairs does the same thing:
 * the first method of a pair enters the refreshing state and the second leaves it.
 */
package com.welritor.erp.library.ui.widget;

import android.view.View;

/**
 * Swaps a button for a progress view while something loads, and disables their container
 * meanwhile so the button cannot start a second load.
 */
public class RefreshHelper {
    private final View layout;
    private final View idleView;
    private final View refreshingView;

    private RefreshHelper(View layout, View idleView, View refreshingView) {
        this.layout = layout;
        this.idleView = idleView;
        this.refreshingView = refreshingView;
        // Starts in the idle state, so the button is visible and the container is enabled right
        // after create.
        show(false);
    }

    public static RefreshHelper create(View layout, View idleView, View refreshingView) {
        return new RefreshHelper(layout, idleView, refreshingView);
    }

    /**
     * Exactly one of the two views is visible at a time. The container is enabled exactly when the
     * idle view is the visible one.
     */
    private void show(boolean refreshing) {
        layout.setEnabled(!refreshing);
        idleView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        refreshingView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void showRefreshing() {
        show(true);
    }

    public void hideRefreshing() {
        show(false);
    }

    public void startRefreshing() {
        show(true);
    }

    public void stopRefreshing() {
        show(false);
    }

    public void start() {
        show(true);
    }

    public void stop() {
        show(false);
    }
}
