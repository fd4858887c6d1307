/*
 * Builds its views in code. A horizontal row holds the back button, then a weighted title column
 * with the title and subtitle, and later the menu, created on demand. onMeasure places the row
 * below the status bar when occupyStatusBar is set and fixes the bar's total height, so
 * extraHeight space below the row belongs to added views. The back button closes an open search
 * first and otherwise reports id -1. Menu taps come back through onMenuItemClick. Showing or
 * hiding the search hands the title's space to the menu, or gives it back.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Screen title bar: back button, title and subtitle, and a menu on the right. Its height is the
 * bar height plus extraHeight (plus the status bar when it occupies it); views that callers add
 * are laid out over that whole area. Menu taps, and the back button as id -1, go to
 * ActionBarMenuOnItemClick.
 */
public class ActionBar extends FrameLayout {

    /**
     * A class with an empty method rather than an interface, so listeners override only what they
     * use. Id -1 stands for the back button.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final LinearLayout row;
    private final ImageView backButton;
    private final LinearLayout titleContainer;
    private final SimpleTextView titleTextView;
    private final SimpleTextView subtitleTextView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    private CharSequence title;
    private String overlayTitle;
    private boolean allowOverlayTitle;
    private boolean occupyStatusBar;
    private int extraHeight;
    /**
     * Default pressed colour for the back button. setItemsBackgroundColor keeps it in step with
     * the views.
     */
    int itemsBackgroundColor = 0x2fffffff;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Starts at the current bar height; onMeasure resets both height and top margin on every
        // pass.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, getCurrentActionBarHeight(), Gravity.TOP));

        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setVisibility(GONE);
        // The initializer of itemsBackgroundColor has already run here, because field initializers
        // run right after super().
        backButton.setBackgroundDrawable(createItemBackground(itemsBackgroundColor));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open search is closed first, and the click ends there. If the search stays
                // open because the close was refused, the click goes on as an ordinary back with
                // id -1.
                if (isSearchFieldVisible()) {
                    closeSearchField();
                    if (!isSearchFieldVisible()) {
                        return;
                    }
                }
                if (actionBarMenuOnItemClick != null) {
                    actionBarMenuOnItemClick.onItemClick(-1);
                }
            }
        });
        // Fixed width of 54 at full row height; it stays GONE until a drawable is set.
        row.addView(backButton, LayoutHelper.createLinear(54, LayoutHelper.MATCH_PARENT));

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Left padding is 20 with no back button and 18 with one; setBackButtonDrawable switches
        // between the two.
        titleContainer.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(8), 0);
        // Width 0 with weight 1, so the title column takes whatever space the back button and the
        // menu leave.
        row.addView(titleContainer, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));

        titleTextView = new SimpleTextView(context);
        titleTextView.setTextSize(AndroidUtilities.isTablet() ? 20 : 18);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleContainer.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        subtitleTextView = new SimpleTextView(context);
        subtitleTextView.setTextSize(14);
        subtitleTextView.setTextColor(0xccffffff);
        subtitleTextView.setVisibility(GONE);
        titleContainer.addView(subtitleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.getCurrentActionBarHeight();
    }

    /**
     * A new drawable on every call, so each view gets its own, since a drawable's state follows
     * the view that draws it. Only pressed and focused have an entry, so in other states nothing
     * is drawn.
     */
    static Drawable createItemBackground(int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(color));
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Status bar 24, bar 56 and extraHeight 48 give the row a top margin of 24 and a height of
        // 56, and the bar is measured at exactly 128, whatever the parent offered.
        int top = occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
        LayoutParams params = (LayoutParams) row.getLayoutParams();
        params.topMargin = top;
        // Read again on every measure, so a bar height that changes, for example with orientation,
        // is picked up.
        params.height = getCurrentActionBarHeight();
        int height = top + params.height + extraHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenuOnItemClick getActionBarMenuOnItemClick() {
        return actionBarMenuOnItemClick;
    }

    /**
     * Route for menu taps; the menu receives this bar when createMenu builds it.
     */
    void onMenuItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    /**
     * Created lazily, at most once. Added after the title column, so it sits at the end of the
     * row; repeated calls return the same menu.
     */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            row.addView(menu, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        }
        return menu;
    }

    public void setBackButtonImage(int resId) {
        // Id 0 means no image: the button is hidden and the wider title padding comes back.
        if (resId == 0) {
            setBackButtonDrawable(null);
        } else {
            setBackButtonDrawable(getResources().getDrawable(resId));
        }
    }

    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
        backButton.setVisibility(drawable == null ? GONE : VISIBLE);
        titleContainer.setPadding(AndroidUtilities.dp(drawable == null ? 20 : 18), 0, AndroidUtilities.dp(8), 0);
    }

    public void setTitle(CharSequence value) {
        title = value;
        updateTitle();
    }

    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
        updateTitle();
    }

    /**
     * While the overlay title is allowed, a non-null text is shown in place of the title (e.g. a
     * loading message); null shows the title again.
     */
    public void setTitleOverlayText(String text) {
        overlayTitle = text;
        updateTitle();
    }

    /**
     * The overlay wins only when it is allowed and non-null. With overlay "Loading" and
     * allowOverlayTitle true, "Loading" is shown; with it false, the title is shown.
     */
    private void updateTitle() {
        titleTextView.setText(allowOverlayTitle && overlayTitle != null ? overlayTitle : title);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    int getTitleColor() {
        return titleTextView.getCurrentTextColor();
    }

    public void setSubtitle(CharSequence value) {
        subtitleTextView.setText(value);
        // A null or empty subtitle hides its view, so the title is centred alone in the column.
        subtitleTextView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    public void setSubtitleColor(int color) {
        subtitleTextView.setTextColor(color);
    }

    /**
     * Pressed colour of the back button and the menu items. The bar has no action mode, so a
     * colour meant for it changes nothing.
     */
    public void setItemsBackgroundColor(int color, boolean isActionMode) {
        // Colours for an action mode are dropped; the field and the views are left as they were.
        if (isActionMode) {
            return;
        }
        itemsBackgroundColor = color;
        backButton.setBackgroundDrawable(createItemBackground(color));
        if (menu != null) {
            menu.setItemsBackgroundColor(color);
        }
    }

    /**
     * Always false; this bar has no action mode, and hideActionMode does nothing.
     */
    public boolean isActionModeShowed() {
        return false;
    }

    public void hideActionMode() {
    }

    public boolean isSearchFieldVisible() {
        // Visible means the menu reports an open search item; with no menu it is false.
        return menu != null && menu.getOpenSearchItem() != null;
    }

    /**
     * Closes an open search field, unless its listener refuses to collapse.
     */
    public void closeSearchField() {
        if (isSearchFieldVisible()) {
            menu.getOpenSearchItem().toggleSearch();
        }
    }

    public void openSearchField(String text) {
        // Does nothing without a menu or a search item. text must not be null, since its length is
        // read.
        ActionBarMenuItem item = menu == null ? null : menu.getSearchItem();
        if (item == null) {
            return;
        }
        // A field that is already open is not toggled shut; only its text is replaced.
        if (!isSearchFieldVisible()) {
            item.toggleSearch();
        }
        item.getSearchField().setText(text);
        // Puts the cursor at the end: for "abc" the selection is 3.
        item.getSearchField().setSelection(text.length());
    }

    /**
     * Dereferences menu, so it must only be called once the menu exists. While the search shows,
     * the title column is hidden and the menu takes weight 1, so the field fills the row; hiding
     * it restores wrap_content with weight 0.
     */
    void onSearchFieldVisibilityChanged(boolean visible) {
        titleContainer.setVisibility(visible ? GONE : VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menu.getLayoutParams();
        params.width = visible ? 0 : LayoutHelper.WRAP_CONTENT;
        params.weight = visible ? 1.0f : 0;
        menu.setLayoutParams(params);
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    public void setExtraHeight(int value) {
        // requestLayout, because onMeasure is where the extra height takes effect.
        extraHeight = value;
        requestLayout();
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }

    public void setOccupyStatusBar(boolean value) {
        // requestLayout, because onMeasure reads this flag to set the row's top margin and the
        // total height.
        occupyStatusBar = value;
        requestLayout();
    }

    /**
     * The bar always wants a shadow below it; containers that draw one ask here.
     */
    public boolean getCastShadows() {
        return true;
    }
}
