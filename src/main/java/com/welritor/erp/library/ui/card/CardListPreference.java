/*
 * Lets the user pick one value from a list in a dialog, where entries are the shown labels and
 * entryValues are the stored values, paired by index. Opening the dialog preselects the entry that
 * matches the current value. Tapping an entry closes the dialog as if it were confirmed, and
 * onDialogClosed then stores that value if the change listener accepts it. The summary shows
 * either a format pattern filled with the chosen label or the label itself. The value survives a
 * state save and restore through SavedState.
 */
package com.welritor.erp.library.ui.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class CardListPreference extends CardDialogPreference {

    private CharSequence[] mEntries;
    /**
     * Index of the tapped entry, or -1 when the current value matches none; closing with -1 stores
     * nothing.
     */
    private int mClickedDialogEntryIndex;
    private CharSequence[] mEntryValues;
    /**
     * Summary text kept as a format pattern for the chosen label.
     */
    private String mSummary;

    private String mValue;

    public CardListPreference(Context context) {
        super(context);
    }

    private int getValueIndex() {
        return findIndexOfValue(mValue);
    }

    /**
     * Searches from the end, so with duplicate values the last index wins. A null value or no
     * entryValues gives -1.
     */
    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    /**
     * Requires entries to be at least as long as entryValues, since the value's index is used on
     * entries directly.
     */
    public CharSequence getEntry() {
        int index = getValueIndex();
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /**
     * A pattern such as "Mode: %s" with the chosen label "Fast" gives "Mode: Fast". Without a
     * pattern or a matching label, the stored summary is returned unchanged.
     */
    public CharSequence getSummary() {
        final CharSequence entry = getEntry();
        if (mSummary == null || entry == null) {
            return super.getSummary();
        } else {
            return String.format(mSummary, entry);
        }
    }

    public String getValue() {
        return mValue;
    }

    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && mClickedDialogEntryIndex >= 0 && mEntryValues != null) {
            String value = mEntryValues[mClickedDialogEntryIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    /**
     * Both arrays must be set before the dialog opens. The current value's index, or -1 for none,
     * becomes the preselected row.
     */
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        if (mEntries == null || mEntryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        mClickedDialogEntryIndex = getValueIndex();
        builder.setSingleChoiceItems(mEntries, mClickedDialogEntryIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mClickedDialogEntryIndex = which;

                        /*
                         * Clicking on an item simulates the positive button
                         * click, and dismisses the dialog.
                         */
                        CardListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });

        /*
         * The typical interaction for list-based dialogs is to have click-on-an-item dismiss
         * the dialog instead of the user having to press 'Ok'.
         */
        builder.setPositiveButton(null, null);
    }

    /**
     * Restores the value only from this class's own SavedState, and the value is set after the
     * parent state so the summary is refreshed.
     */
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.savedValue);
    }

    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.savedValue = getValue();
        return myState;
    }

    /**
     * Left empty, so no persisted or default value is applied; the value comes only from setValue,
     * setValueIndex or a restored state.
     */
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    public void setEntries(int entriesResId) {
        setEntries(getContext().getResources().getTextArray(entriesResId));
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public void setEntryValues(int entryValuesResId) {
        setEntryValues(getContext().getResources().getTextArray(entryValuesResId));
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    /**
     * A non-null summary is also kept as the format pattern, and null clears it.
     */
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (summary == null && mSummary != null) {
            mSummary = null;
        } else if (summary != null && !summary.equals(mSummary)) {
            mSummary = summary.toString();
        }
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setDialogTitle(title);
    }

    public void setValue(String value) {
        mValue = value;
        // Without a summary pattern, the summary becomes the matching entry text, or null when the
        // value has no entry. A set pattern is kept and refreshed.
        super.setSummary(mSummary == null ? getEntry() : mSummary);
    }

    /**
     * The index must be within entryValues; nothing happens when entryValues is unset.
     */
    public void setValueIndex(int index) {
        if (mEntryValues != null) {
            setValue(mEntryValues[index].toString());
        }
    }

    /**
     * Carries only the selected value string on top of the parent's state.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        String savedValue;

        public SavedState(Parcel source) {
            super(source);
            savedValue = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(savedValue);
        }
    }
}
