/*
 * Runs a wizard of full-screen SlideStep pages stacked in one FrameLayout under a custom action
 * bar. Subclasses supply the pages and the starting index; onCreate adds every page and leaves
 * only the starting one visible. showView moves to another page with a 300 ms horizontal slide, or
 * an immediate visibility swap on older platforms, and updates the back button and title.
 * onBackPressed either hands back to the current page or, when that page allows it, notifies all
 * pages and finishes. On save, the state of pages up to the current index is flattened into the
 * private "step_by_step" preferences file.
 */
package com.welritor.erp.library.ui.input;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class StepByStepActivity extends CustomBaseDarkActivity {

    /**
     * A page of the wizard; canExitActivity decides whether back on this page closes the activity,
     * and the default false passes back to the page itself.
     */
    public static abstract class SlideStep extends SlideView {
        public SlideStep(Context context) {
            super(context);
        }

        public boolean canExitActivity() {
            return false;
        }

    }

    /**
     * Filled once in onCreate from getViews; currentIndex always indexes into it.
     */
    private final List<SlideStep> views = new ArrayList<>();
    private int currentIndex = 0;

    /**
     * Must return at least one page, with getInitialViewIndex a valid index into it, because
     * onCreate reads views.get(initialIndex).
     */
    protected abstract List<SlideStep> getViews();

    protected abstract int getInitialViewIndex();

    protected SlideStep getView(int index) {
        return views.get(index);
    }

    protected void onViewChanged(int index) {
    }

    protected abstract void onMenuItemSelected(int id);

    public void onExit() {
    }

    /**
     * Flattens a Bundle into preference entries, keeping only String and Integer values and
     * dropping other types. A nested Bundle's entries are prefixed with that bundle's own key plus
     * "_|_"; for example, an inner bundle stored under "phone" holding "code" becomes
     * "phone_|_code". Only the immediate parent key is used as a prefix, not the whole path.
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

    /**
     * Writes to preferences instead of outState. Only pages 0 through currentIndex add their
     * params, all into one shared bundle, so a key written by a later page overwrites an earlier
     * one.
     */
    public void saveState(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentIndex);
            for (int i = 0; i <= currentIndex; i++) {
                SlideView slideView = getView(i);
                if (slideView != null) {
                    slideView.saveStateParams(bundle);
                }
            }
            SharedPreferences preferences = getSharedPreferences("step_by_step", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing first removes keys from an earlier save that this save would not overwrite;
            // commit writes synchronously.
            editor.clear();
            putBundleToEditor(bundle, editor, null);
            editor.commit();
        } catch (Exception e) {
            // Errors are logged and swallowed so that a failing page cannot break
            // onSaveInstanceState.
            FileLog.e("welritor", e);
        }
    }

    /**
     * The back flag picks the direction: forward slides the new page in from the right and the old
     * one out to the left, and back does the reverse. Platforms above API 13 animate; older ones
     * swap visibility at once.
     */
    public void showView(final int index, boolean postime, Bundle args, boolean back) {
        if (Build.VERSION.SDK_INT > 13) {
            final SlideView oldView = getView(currentIndex);
            final SlideView newView = getView(index);
            // currentIndex changes before the animation runs, so back presses during the slide
            // already go to the new page.
            currentIndex = index;
            final ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(newView.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);
            onViewChanged(currentIndex);
            newView.setParams(args);
            setActionBarTitle(actionBar, newView.getHeaderName());
            actionBar.setBackgroundColor(ThemeColors.textPrimaryColor);
            newView.onShow();

            // The new page starts one screen width off-screen and becomes visible only when its
            // animation starts.
            newView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
            oldView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After sliding out, the old page is hidden and its X is reset so that a later
                    // showView starts it from rest.
                    oldView.setVisibility(View.GONE);
                    oldView.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(back ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();
            newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    newView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(0).start();
        } else {
            SlideStep newView = getView(index);
            final ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(newView.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);
            actionBar.setBackgroundColor(ThemeColors.textPrimaryColor);
            // Without animation, the old page is hidden using currentIndex before that index is
            // moved to the new page.
            getView(currentIndex).setVisibility(View.GONE);
            currentIndex = index;
            onViewChanged(currentIndex);
            newView.setParams(args);
            newView.setVisibility(View.VISIBLE);
            setActionBarTitle(actionBar, newView.getHeaderName());
            newView.onShow();
        }
    }

    @Override
    public void onBackPressed() {
        boolean needExit = false;
        // Only the current page decides; on exit every page, not just the current one, gets
        // onDestroyActivity before onExit and finish.
        if (getView(currentIndex).canExitActivity()) {
            needExit = true;
            for (SlideView slideView : views) {
                if (slideView != null) {
                    slideView.onDestroyActivity();
                }
            }
        } else {
            getView(currentIndex).onBackPressed();
        }
        if (needExit) {
            onExit();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer rootContainer = new ActionBarLayout.LinearLayoutContainer(this);
        LinearLayout.LayoutParams linearLayoutParams;
        ActionBar actionBar = new ActionBar(this);
        rootContainer.addView(actionBar);
        FrameLayout container = new FrameLayout(this);
        rootContainer.addView(container);
        // addView on a LinearLayout gives the child LinearLayout.LayoutParams, so this cast holds.
        linearLayoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        linearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        container.setLayoutParams(linearLayoutParams);


        List<SlideStep> viewArrayList = getViews();
        if (viewArrayList != null && viewArrayList.size() > 0) {
            views.addAll(viewArrayList);
        }
        int count = views.size();
        int initialIndex = getInitialViewIndex();
        for (int a = 0; a < count; a++) {
            SlideStep view = views.get(a);
            view.setVisibility(a == initialIndex ? View.VISIBLE : View.GONE);
            container.addView(view);
            // Adding to the FrameLayout gives each page FrameLayout.LayoutParams, so the cast
            // holds.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            view.setLayoutParams(layoutParams);
        }
        setContentView(rootContainer, actionBar);
        ActionBar myActionBar = getMyActionBar();
        setActionBarTitle(myActionBar, getString(R.string.app_name));
        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id == -1) {
                    onBackPressed();
                } else {
                    onMenuItemSelected(id);
                }
            }
        });
        // This second pass sets the title and back drawable from the starting page and calls
        // onViewChanged for it once.
        currentIndex = initialIndex;
        myActionBar.setTitle(views.get(currentIndex).getHeaderName());
        for (int a = 0; a < count; a++) {
            SlideStep view = views.get(a);
            if (currentIndex == a) {
                myActionBar.setBackButtonDrawable(view.needBackButton() ? new BackDrawable(false) : null);
                view.setVisibility(View.VISIBLE);
                onViewChanged(currentIndex);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SlideView slideView : views) {
            if (slideView != null) {
                slideView.onDestroyActivity();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Page state goes to preferences via saveState, not into outState.
        saveState(outState);
    }

}
