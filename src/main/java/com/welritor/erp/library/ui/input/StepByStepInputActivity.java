/*
 * A step-by-step input activity whose pages are BasePageView objects kept in a SparseArray by
 * index, with the subclass-held rootView standing for index -1. The action bar gets a done item
 * with id 0 that forwards to the current page's onNextPressed; other ids go to onMenuItemSelected.
 * Back exits at once from the root; otherwise it exits when the current page's canSlide is true,
 * or else hands back to that page. On save, the current page's and root's parameters are flattened
 * into the "step_by_step" preferences file.
 */
package com.welritor.erp.library.ui.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.input.a.BasePageView;

public abstract class StepByStepInputActivity<V extends BasePageView> extends CustomBaseDarkActivity {
    /**
     * Set by the subclass; getView(-1) returns it, and onDestroy tolerates it being null.
     */
    protected V rootView;
    protected ActionBarMenu menu;
    private ActionBarMenuItem doneItem;
    /**
     * Pages keyed by index; currentIndex starts at -1, meaning the root view is current.
     */
    private final SparseArray<BasePageView> views = new SparseArray<>();
    private int currentIndex = -1;

    protected void onMenuItemSelected(int id) {
    }

    public void onPrepare() {
    }


    private FrameLayout container;

    /**
     * Keeps only String and Integer values; nested Bundles are written with their parent key plus
     * "_|_" as a prefix, one level deep.
     */
    private void putBundleToEditor(Bundle bundle, SharedPreferences.Editor editor, String key) {
        for (String bundleKey : bundle.keySet()) {
            Object object = bundle.get(bundleKey);
            if (object instanceof String) {
                if (key != null) {
                    editor.putString(key + "_|_" + bundleKey, (String) object);
                } else {
                    editor.putString(bundleKey, (String) object);
                }
            } else if (object instanceof Integer) {
                if (key != null) {
                    editor.putInt(key + "_|_" + bundleKey, (Integer) object);
                } else {
                    editor.putInt(bundleKey, (Integer) object);
                }
            } else if (object instanceof Bundle) {
                putBundleToEditor((Bundle) object, editor, bundleKey);
            }
        }
    }

    public void saveState(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentIndex);

            // The current page saves first; the root adds its params only when it is not already
            // the current page, so it is never saved twice.
            BasePageView slideView = getView(currentIndex);
            slideView.saveStateParams(bundle);

            if (currentIndex != -1) {
                BasePageView rootView = getView(-1);
                rootView.saveStateParams(bundle);
            }

            SharedPreferences preferences = getSharedPreferences("step_by_step", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            putBundleToEditor(bundle, editor, null);
            editor.commit();
        } catch (Exception e) {
            // Errors are logged, not rethrown, so saving cannot break onSaveInstanceState.
            FileLog.e("welritor", e);
        }
    }

    // index -1 selects the root view
    protected BasePageView getView(int index) {
        return index == -1 ? rootView : views.get(index);
    }

    @Override
    public void onBackPressed() {
        // The root view is never asked; back from it always exits.
        boolean needExit = currentIndex == -1;
        if (!needExit) {
            BasePageView view = getView(currentIndex);
            needExit = view.canSlide();
            if (needExit) {
                int count = views.size();
                // get(i) looks up by key rather than by position, so this loop expects keys 0 to
                // size-1 with no gaps.
                for (int i = 0; i < count; i++) {
                    BasePageView page = views.get(i);
                    page.onDestroyActivity();
                }
            } else {
                view.onBackPressed();
            }
        }
        if (needExit) {
            // onPrepare is the subclass hook run just before finish.
            onPrepare();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer rootContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        rootContainer.addView(actionBar);
        container = new FrameLayout(this);
        rootContainer.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(rootContainer, actionBar);
        setActionBarTitle(actionBar, getString(R.string.app_name));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else {
                    onMenuItemSelected(id);
                }
            }
        });
        setContentView(rootContainer, actionBar);
        setActionBarTitle(actionBar, getString(R.string.app_name));
        menu = actionBar.createMenu();
        // The done item gets id 0, which the listener below routes to onNextPressed.
        doneItem = menu.addItem(0, R.drawable.ic_done);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button, 0 the done item
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    // At currentIndex -1 this goes to rootView.
                    getView(currentIndex).onNextPressed();
                } else {
                    onMenuItemSelected(id);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            rootView.onDestroyActivity();
        }
        // Every stored page gets onDestroyActivity after the root.
        int count = views.size();
        for (int i = 0; i < count; i++) {
            BasePageView view = views.get(i);
            view.onDestroyActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

}
