/*
 * Shows a date filter row. A click opens a DatePickerDialog seeded from the current value, and the
 * chosen day is stored as a Date and shown as a yyyy-MM-dd summary. The same formatted string is
 * the filter value and the saved instance state, and it is parsed back into a Date on restore. A
 * new row starts at the current moment.
 */
package com.welritor.erp.library.ui.card.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.card.CardPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterDatePreference extends CardPreference implements IFilterPreference {
    /**
     * Shared pattern for the summary, the filter value and the saved state string.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Null means no date; getValue then yields an empty string and the summary is blank.
     */
    private Date mValue;

    public FilterDatePreference(Context context) {
        super(context);
        // Seeds the row with the current moment, so the filter has a value before any click.
        setFilterValue(new Date(System.currentTimeMillis()));
    }

    /**
     * Restore path for the saved string: an empty string, or one that fails to parse, sets the
     * value to null rather than keeping the old date.
     */
    private void setFilterValue(String date) {
        Date value = null;
        if (!TextUtils.isEmpty(date)) {
            try {
                // the saved value is written with DATE_FORMAT, so read it back the same way
                value = new SimpleDateFormat(DATE_FORMAT).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        setFilterValue(value);
    }

    private void showDatePickDailog(Date date) {
        // A null value opens the picker on the current day.
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        // Date.getYear counts from 1900 and getMonth is zero-based; DatePickerDialog also takes a
        // zero-based month, so only the year needs shifting.
        int year = date.getYear() + 1900;
        int monthOfYear = date.getMonth();
        int dayOfMonth = date.getDate();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Converts back with the same offsets; this deprecated Date constructor gives
                // local midnight of the chosen day.
                mValue = new Date(year - 1900, monthOfYear, dayOfMonth);
                setFilterValue(mValue);
            }
        }, year, monthOfYear, dayOfMonth);
        datePickerDialog.show();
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
        return 0;
    }

    @Override
    public FilterValue getFilterValue() {
        FilterValue filterValue = new FilterValue();
        filterValue.key = getKey();
        filterValue.name = getTitle().toString();
        filterValue.type = getFilterType();
        // A single slot holding the formatted date, or an empty string when no date is set.
        filterValue.value = new String[]{getValue()};
        return filterValue;
    }

    public String getValue() {
        // Only the day is formatted, so the time part that the constructor's current moment
        // carries never appears in the output.
        return (mValue != null ? DateFormat.format(DATE_FORMAT, mValue).toString() : "");
    }

    @Override
    protected void onClick() {
        showDatePickDailog(mValue);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            setFilterValue(myState.savedValue);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final SavedState myState = new SavedState(superState);
        // Saves the formatted string, not the Date, so restore goes through the string parser and
        // only the day survives.
        myState.savedValue = getValue();
        return myState;
    }

    @Override
    public void setFilterDefaultValue(String value) {
    }

    /**
     * Public setter that also refreshes the summary; passing null clears both.
     */
    public void setFilterValue(Date value) {
        mValue = value;
        setSummary(getValue());
    }

    private static class SavedState extends BaseSavedState {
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

        /**
         * Holds the yyyy-MM-dd text, or an empty string when no date was set.
         */
        String savedValue;

        public SavedState(Parcel source) {
            super(source);
            savedValue = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(savedValue);
        }
    }
}
