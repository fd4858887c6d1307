/*
 * Base row of the card preference list. It holds the row's key, title, summary, enabled flag and
 * listeners, and draws itself for the manager's list adapter through getView, onCreateView and
 * onBindView. Setters that change what the row shows call notifyChanged, which asks the owning
 * manager to rebuild its rows; before the row is attached there is no manager, so nothing happens.
 * Attachment gives the row its manager, then any state saved under its key, then its default
 * value, in that order. saveHierarchyState writes state back under the same key.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * One row of a card preference screen: key, title, summary and enabled state, shown in the list of
 * a CardPreferenceFragment. A click runs onClick and then the click listener; subclasses offer new
 * values to the change listener through callChangeListener before keeping them.
 */
public class CardPreference {

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(CardPreference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(CardPreference preference, Object newValue);
    }

    /**
     * Saved-state base for subclasses; EMPTY_STATE from AbsSavedState marks a row with nothing to
     * keep.
     */
    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }

    private final Context mContext;
    /**
     * Set by onAttachedToHierarchy; null until then.
     */
    private CardPreferenceManager mManager;
    private String mKey;
    private CharSequence mTitle;
    private CharSequence mSummary;
    private boolean mEnabled = true;
    /**
     * Zero means no layout resource, so onCreateView builds the row in code.
     */
    private int mLayoutResId;
    private Object mDefaultValue;
    private OnPreferenceClickListener mClickListener;
    private OnPreferenceChangeListener mChangeListener;

    public CardPreference(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public CardPreferenceManager getCardPreferenceManager() {
        return mManager;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyChanged();
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary;
        notifyChanged();
    }

    public CharSequence getSummary() {
        return mSummary;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        notifyChanged();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Rows that are not selectable (group headers) never take clicks.
     */
    protected boolean isSelectable() {
        return true;
    }

    public void setLayoutResource(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    /**
     * Handed to onSetInitialValue when the preference joins a screen.
     */
    public void setDefaultValue(Object defaultValue) {
        mDefaultValue = defaultValue;
    }

    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        mClickListener = listener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * True when there is no change listener or the listener accepts the value.
     */
    protected boolean callChangeListener(Object newValue) {
        return mChangeListener == null || mChangeListener.onPreferenceChange(this, newValue);
    }

    protected void onClick() {
    }

    /**
     * Entry point from the list's item click. Disabled rows and rows that are not selectable do
     * nothing. Otherwise the subclass's own handling runs before the listener, so the listener
     * already sees the changed value; the listener's boolean result is ignored.
     */
    void performClick() {
        if (!mEnabled || !isSelectable()) {
            return;
        }
        onClick();
        if (mClickListener != null) {
            mClickListener.onPreferenceClick(this);
        }
    }

    /**
     * Asks the screen's list to rebind its rows.
     */
    protected void notifyChanged() {
        if (mManager != null) {
            mManager.notifyChanged();
        }
    }

    /**
     * The manager is set first so that notifyChanged calls made while restoring or applying the
     * default reach the list. Whenever a default is set, it is applied after any restored state,
     * with restoreValue false.
     */
    void onAttachedToHierarchy(CardPreferenceManager manager) {
        mManager = manager;
        Parcelable state = manager.takeSavedState(mKey);
        if (state != null) {
            onRestoreInstanceState(state);
        }
        if (mDefaultValue != null) {
            onSetInitialValue(false, mDefaultValue);
        }
    }

    protected void onPrepareForRemoval() {
    }

    protected Parcelable onSaveInstanceState() {
        return BaseSavedState.EMPTY_STATE;
    }

    protected void onRestoreInstanceState(Parcelable state) {
    }

    /**
     * Rows without a key save nothing, because the key is the name of the bundle entry; null and
     * EMPTY_STATE are also skipped.
     */
    void saveHierarchyState(Bundle container) {
        if (mKey != null) {
            Parcelable state = onSaveInstanceState();
            if (state != null && state != BaseSavedState.EMPTY_STATE) {
                container.putParcelable(mKey, state);
            }
        }
    }

    /**
     * The tag of a recycled view records how the view was made: the layout id as an Integer, or
     * the preference class when no layout is set. A convertView with another tag is not reused and
     * a new view is created, for example when a category header view is offered to a check box
     * row. Binding runs every time, whether the view is reused or new.
     */
    View getView(View convertView, ViewGroup parent) {
        Object type = mLayoutResId != 0 ? Integer.valueOf(mLayoutResId) : getClass();
        View view = convertView;
        if (view == null || !type.equals(view.getTag())) {
            view = onCreateView(parent);
            view.setTag(type);
        }
        onBindView(view);
        return view;
    }

    /**
     * The layout resource if one is set, otherwise a white row with title, summary and an empty
     * widget frame on the right.
     */
    protected View onCreateView(ViewGroup parent) {
        Context context = getContext();
        if (mLayoutResId != 0) {
            return LayoutInflater.from(context).inflate(mLayoutResId, parent, false);
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(AndroidUtilities.dp(56));
        row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        row.setBackgroundColor(Color.WHITE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the text column take all the space left after the widget
        // frame.
        row.addView(texts, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));

        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextColor(0xff212121);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        texts.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView summary = new TextView(context);
        summary.setId(android.R.id.summary);
        summary.setTextColor(0xff757575);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        texts.addView(summary, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));

        // Left empty here; subclasses put their control in it, finding it by the
        // android.R.id.widget_frame id.
        FrameLayout widgetFrame = new FrameLayout(context);
        widgetFrame.setId(android.R.id.widget_frame);
        row.addView(widgetFrame, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        return row;
    }

    protected void onBindView(View view) {
        // Views are looked up by id and checked for null, so a custom layout without a title or
        // summary view is simply skipped for that part.
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(mTitle);
        }
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setText(mSummary);
            // An empty or null summary is hidden, which leaves the title alone in the centred row.
            summary.setVisibility(TextUtils.isEmpty(mSummary) ? View.GONE : View.VISIBLE);
        }
        // Disabled rows are dimmed to half opacity; the adapter also reports them as disabled, so
        // they take no clicks.
        view.setAlpha(mEnabled ? 1.0f : 0.5f);
    }
}
