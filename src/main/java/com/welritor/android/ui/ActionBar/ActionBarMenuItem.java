/*
 * Implements one menu entry whose tap does one of three things, chosen in the constructor's click
 * listener: a search item opens its search field, an item with sub-items toggles a popup, and any
 * other item reports its id through the parent menu. Content is a single icon or text view swapped
 * in by setContentView. Once setIsSearchField sets up search mode, a hidden container sits over
 * the content; toggleSearch swaps the two, widens the item to fill the menu and has the menu hide
 * its siblings. A search listener, if set, hears expand, collapse, text changes and the search
 * key.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * One item of an ActionBarMenu: an icon or a text. A tap reports the item id, opens the popup of
 * its sub-items, or, for a search item, opens the search field across the bar.
 */
public class ActionBarMenuItem extends FrameLayout {

    /**
     * Base class with empty defaults, so a caller overrides only the callbacks it needs;
     * canCollapseSearch returning false keeps an open search from closing.
     */
    public static class ActionBarMenuItemSearchListener {
        public void onSearchExpand() {
        }

        public boolean canCollapseSearch() {
            return true;
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
        }

        public void onSearchPressed(EditText editText) {
        }
    }

    private final ActionBarMenu parentMenu;
    private final int id;
    /**
     * The icon or text view currently shown; null until setIcon or setText is called.
     */
    private View contentView;
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;
    private FrameLayout searchContainer;
    private EditText searchField;
    private BackDrawable clearDrawable;
    private ActionBarMenuItemSearchListener listener;
    /**
     * True only between opening and closing in toggleSearch; the parent menu finds the open search
     * through it.
     */
    private boolean searchOpen;
    /**
     * The LayoutParams width the item had before the search opened, restored on close.
     */
    private int closedWidth;

    ActionBarMenuItem(Context context, ActionBarMenu menu, int id) {
        super(context);
        parentMenu = menu;
        this.id = id;
        // The background color is read from the parent bar when the item is built; later changes
        // reach the item only through ActionBarMenu.setItemsBackgroundColor.
        setBackgroundDrawable(ActionBar.createItemBackground(menu.parentActionBar.itemsBackgroundColor));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search field takes priority over a popup and a plain id. Once the search is
                // open a tap does nothing here, and the item is also made unclickable while it is
                // open.
                if (searchField != null) {
                    if (!searchOpen) {
                        toggleSearch();
                    }
                } else if (popupLayout != null) {
                    toggleSubMenu();
                } else {
                    parentMenu.onItemClick(ActionBarMenuItem.this.id);
                }
            }
        });
    }

    public void setIcon(int resId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(resId);
        setContentView(imageView);
    }

    void setText(String text, int icon) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        if (icon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            textView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        }
        setContentView(textView);
    }

    private void setContentView(View view) {
        // Only the previous content view is removed, so a search container added by
        // setIsSearchField stays in place.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
    }

    public void addSubItem(final int subId, String text, int icon) {
        // The popup layout is created with the first sub-item; its presence makes a tap open the
        // popup instead of reporting the item id.
        if (popupLayout == null) {
            popupLayout = new LinearLayout(getContext());
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            popupLayout.setBackgroundColor(0xffffffff);
            popupLayout.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMinWidth(AndroidUtilities.dp(196));
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        textView.setBackgroundDrawable(ActionBar.createItemBackground(0x0f000000));
        if (icon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            textView.setCompoundDrawablePadding(AndroidUtilities.dp(12));
        }
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the id is reported, so the handler runs with it
                // already dismissed.
                closeSubMenu();
                parentMenu.onItemClick(subId);
            }
        });
        // Sub-items added after the popup was first shown still appear, since the popup reuses
        // this same layout.
        popupLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
    }

    private void toggleSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            closeSubMenu();
            return;
        }
        if (popupWindow == null) {
            // The popup is built once and reused; passing focusable true lets it take focus, and
            // with outside touches allowed a tap outside dismisses it.
            popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                popupWindow.setElevation(AndroidUtilities.dp(4));
            }
        }
        // A negative y offset equal to the item's height puts the popup's top at the item's top,
        // so it opens over the item rather than below it.
        popupWindow.showAsDropDown(this, 0, -getMeasuredHeight());
    }

    public void closeSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup has no closing animation, so there is nothing to turn off.
     */
    public ActionBarMenuItem setAllowCloseAnimation(boolean value) {
        return this;
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        return setIsSearchField(value, false);
    }

    /**
     * Makes this item open a search field; with needClearButton the field gets a button that
     * empties it.
     */
    public ActionBarMenuItem setIsSearchField(boolean value, boolean needClearButton) {
        // Calling with false, or a second time, changes nothing: an existing search field is never
        // removed.
        if (!value || searchField != null) {
            return this;
        }
        searchContainer = new FrameLayout(getContext());
        // The container starts hidden and covers the whole item; toggleSearch shows it in place of
        // the content view.
        searchContainer.setVisibility(GONE);
        addView(searchContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        searchField = new EditText(getContext());
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        searchField.setSingleLine(true);
        searchField.setBackgroundDrawable(null);
        searchField.setPadding(0, 0, 0, 0);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's search action or to an Enter key release. Returning
                // false leaves the event to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    AndroidUtilities.hideKeyboard(searchField);
                    if (listener != null) {
                        listener.onSearchPressed(searchField);
                    }
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(searchField);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The right margin of 48 keeps the text clear of the 48-wide clear button when there is
        // one.
        searchContainer.addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.CENTER_VERTICAL, 6, 0, needClearButton ? 48 : 0, 0));

        if (needClearButton) {
            ImageView clearButton = new ImageView(getContext());
            clearButton.setScaleType(ImageView.ScaleType.CENTER);
            clearDrawable = new BackDrawable(true);
            clearButton.setImageDrawable(clearDrawable);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the text also reaches the listener through the text watcher, and
                    // the keyboard is shown again so typing can resume.
                    searchField.setText("");
                    AndroidUtilities.showKeyboard(searchField);
                }
            });
            searchContainer.addView(clearButton, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.RIGHT));
        }
        return this;
    }

    public EditText getSearchField() {
        return searchField;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener value) {
        listener = value;
        return this;
    }

    boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Opens or closes the search field; closing empties it first and is skipped when the listener
     * says the search cannot collapse.
     */
    void toggleSearch() {
        if (searchField == null) {
            return;
        }
        // The cast requires the item to sit in a LinearLayout such as ActionBarMenu.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (searchOpen) {
            // The listener can veto closing, and then nothing changes, not even the keyboard or
            // the text.
            if (listener != null && !listener.canCollapseSearch()) {
                return;
            }
            // The flag is cleared before the menu and listener are called, so anything checking
            // isSearchOpen during those callbacks sees the item as closed.
            searchOpen = false;
            AndroidUtilities.hideKeyboard(searchField);
            // Clearing a non-empty field reaches the listener's onTextChanged before
            // onSearchCollapse.
            searchField.setText("");
            searchContainer.setVisibility(GONE);
            if (contentView != null) {
                contentView.setVisibility(VISIBLE);
            }
            params.width = closedWidth;
            params.weight = 0;
            setLayoutParams(params);
            parentMenu.onSearchToggled(this, false);
            if (listener != null) {
                listener.onSearchCollapse();
            }
        } else {
            searchOpen = true;
            int color = parentMenu.parentActionBar.getTitleColor();
            searchField.setTextColor(color);
            // Keeps the title color's RGB and sets the hint's alpha to 0x88, so 0xffffffff becomes
            // 0x88ffffff.
            searchField.setHintTextColor(color & 0x00ffffff | 0x88000000);
            if (clearDrawable != null) {
                clearDrawable.setColor(color);
            }
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
            searchContainer.setVisibility(VISIBLE);
            // Width 0 with weight 1 makes the LinearLayout give this item the space its siblings
            // leave, and onSearchToggled then hides those siblings. closedWidth keeps the earlier
            // width, such as the one passed to addItemWithWidth, for the close branch.
            closedWidth = params.width;
            params.width = 0;
            params.weight = 1.0f;
            setLayoutParams(params);
            // The siblings are hidden before the keyboard is requested and before the listener
            // hears onSearchExpand.
            parentMenu.onSearchToggled(this, true);
            AndroidUtilities.showKeyboard(searchField);
            if (listener != null) {
                listener.onSearchExpand();
            }
        }
        // While the search is open the item takes no taps, so touching it cannot reach the click
        // listener.
        setClickable(!searchOpen);
    }
}
