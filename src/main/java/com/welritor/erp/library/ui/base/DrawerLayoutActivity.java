/*
 * A base activity that places content in a DrawerLayout with an optional left and right drawer.
 * onCreate inflates the layout and asks the hasLeftDrawer and hasRightDrawer hooks, which both
 * return false by default. Any side without a drawer is locked closed, and loadContent then
 * receives the content frame id. Only a left drawer gets an ActionBarDrawerToggle. onPostCreate,
 * configuration changes and options item selections are passed to that toggle, so each such call
 * checks it for null.
 */
package com.welritor.erp.library.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.welritor.erp.library.R;

public abstract class DrawerLayoutActivity extends FragmentActivity {

    private DrawerLayout drawerLayout;
    /**
     * Stays null unless hasLeftDrawer returned true.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_drawerlayoutactivity);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Called from onCreate, so an override runs before the subclass's own onCreate code that
        // follows its super call.
        boolean hasLeftDrawer = hasLeftDrawer(R.id.left_drawer, savedInstanceState);
        if (hasLeftDrawer) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
                    R.string.drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
        }
        // LOCK_MODE_LOCKED_CLOSED keeps that drawer from being opened by a swipe.
        drawerLayout.setDrawerLockMode(hasLeftDrawer ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);

        boolean hasRightDrawer = hasRightDrawer(R.id.right_drawer, savedInstanceState);
        drawerLayout.setDrawerLockMode(hasRightDrawer ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        // Runs last, after both drawer sides are configured.
        loadContent(R.id.content_frame, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Runs after state restoration, so the toggle indicator matches whether the drawer was
            // left open.
            drawerToggle.syncState();
        }
    }

    /**
     * Receives the drawer container id; returning true unlocks the left side and creates the
     * toggle.
     */
    protected boolean hasLeftDrawer(int layoutId, Bundle savedInstanceState) {
        return false;
    }

    protected boolean hasRightDrawer(int layoutId, Bundle savedInstanceState) {
        return false;
    }

    protected abstract void loadContent(int layoutId, Bundle savedInstanceState);

}
