/*
 * Shows a filter row whose value is picked from a remote list. A click opens
 * DataSelectPreferenceFragment, configured through a Bundle, and the fragment's selection callback
 * stores a guid, code and name triple. That triple drives the summary text, becomes the filter
 * value, and survives recreation through SavedState. The picker opens only after setDataSelectType
 * has supplied a type, and the FragmentManager comes from the delegate given at construction.
 */
package com.welritor.erp.library.ui.card.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectPreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public class FilterDataSelectPreference extends CardPreference implements IFilterPreference {

    /**
     * Supplies the FragmentManager the picker is shown with; it is read on each click.
     */
    private FilterDataSelectDelegate filterDataSelectDelegate;
    private String mGuid;
    private String mCode;
    private String mName;
    /**
     * Sent to the fragment as dataselect_type; while it is empty, clicks do nothing.
     */
    private String mDataSelectType;

    public FilterDataSelectPreference(Context context, FilterDataSelectDelegate delegate) {
        super(context);
        filterDataSelectDelegate = delegate;
    }

    /**
     * Updates the stored triple and the summary together, and is used by both the picker callback
     * and state restore. The summary joins code and name with two spaces, so code A01 and name
     * Steel give "A01  Steel". An empty code clears the summary even when a name is present.
     */
    private void setFilterValue(String guid, String code, String name) {
        mGuid = guid;
        mCode = code;
        mName = name;

        if (!TextUtils.isEmpty(mCode)) {
            setSummary(String.format("%s  %s", mCode, mName));
        } else {
            setSummary("");
        }
    }

    private void showDataSelectDailog() {
        String titleName = getTitle().toString();
        DataSelectPreferenceFragment fragment = new DataSelectPreferenceFragment();
        Bundle data = new Bundle();
        // The row title serves both as the picker's heading and inside its empty-list message; the
        // handler and query names are fixed, so only the type differs between rows.
        data.putString("dataselect_name", titleName);
        data.putString("dataselect_handlername", "CloudBaseFacade");
        data.putString("dataselect_querytype", "LoadDataSelectData");
        data.putString("dataselect_type", mDataSelectType);
        data.putString("dataselect_empty_text", String.format("无该检索条件的%s数据", titleName));
        fragment.setArguments(data);
        fragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public void onCancel(String message) {
                // A cancel with no message stays silent; otherwise the message is shown as a
                // toast.
                if (!TextUtils.isEmpty(message)) {
                    ToastCell.show(getContext(), message);
                }
            }

            @Override
            public boolean onSelected(List<Bundle> result) {
                // Reads only the first selected bundle and expects its COLUMNS list to name, in
                // order, the keys holding guid, code and name; returning true reports the
                // selection as handled.
                Bundle data = result.get(0);
                ArrayList<String> columns = data.getStringArrayList("COLUMNS");
                String guid = data.getString(columns.get(0));
                String code = data.getString(columns.get(1));
                String name = data.getString(columns.get(2));
                setFilterValue(guid, code, name);
                return true;
            }
        });
        fragment.show(filterDataSelectDelegate.getFragmentManager(), "DataSelect");
    }

    @Override
    public boolean checkValueSafe() {
        return true;
    }

    @Override
    public String getFilterCaption() {
        return getTitle().toString();
    }

    @Override
    public String getFilterKey() {
        return getKey();
    }

    @Override
    public int getFilterType() {
        return 4;
    }

    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        // Always yields three slots in guid, code, name order, with null or empty fields sent as
        // empty strings.
        filterValue.value = new String[]{TextUtils.isEmpty(mGuid) ? "" : mGuid, TextUtils.isEmpty(mCode) ? "" : mCode, TextUtils.isEmpty(mName) ? "" : mName};
        return filterValue;
    }

    @Override
    protected void onClick() {
        if (!TextUtils.isEmpty(mDataSelectType)) {
            showDataSelectDailog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState from this class carries the triple; null or any other state
        // goes straight to the superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            // Restoring through setFilterValue rebuilds the summary as well as the fields.
            setFilterValue(myState.savedGuid, myState.savedCode, myState.savedName);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // Wraps the superclass state so that both layers come back in onRestoreInstanceState.
        final SavedState myState = new SavedState(superState);
        myState.savedGuid = mGuid;
        myState.savedCode = mCode;
        myState.savedName = mName;
        return myState;
    }

    public void setDataSelectType(String dataSelectType) {
        this.mDataSelectType = dataSelectType;
    }

    @Override
    public void setFilterDefaultValue(String value) {

    }

    public interface FilterDataSelectDelegate {
        FragmentManager getFragmentManager();
    }

    /**
     * Parcels the triple alongside the base preference state; the read order in the Parcel
     * constructor must match the write order in writeToParcel, or the fields swap.
     */
    private static class SavedState extends BaseSavedState {
        /**
         * Android rebuilds instances from a Parcel through this public static CREATOR; the extra
         * helper methods just forward to the constructor and to array allocation.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState readFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newSavedStateArray(int num) {
                return new SavedState[num];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newSavedStateArray(size);
            }
        };

        String savedGuid;
        String savedCode;
        String savedName;

        public SavedState(Parcel source) {
            super(source);
            savedGuid = source.readString();
            savedCode = source.readString();
            savedName = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(savedGuid);
            dest.writeString(savedCode);
            dest.writeString(savedName);
        }
    }
}
