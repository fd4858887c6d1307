/*
 * Date filter that keeps one date as "yyyy-MM-dd" text. setField resets it to today, and
 * restoreParams, setDate or setDateText replace it. getCalendar parses the text back into a
 * Calendar for the page and for getValue, while the display and the filter value use the raw text.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;
import com.welritor.erp.library.ui.input.erp.fields.InputField;
import com.welritor.erp.library.ui.input.erp.pages.DatePage2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateFilter extends BaseFilter<InputField, String> implements DatePage2 {
    /**
     * The same per-instance format is used to format in setDate and setField and to parse in
     * getCalendar, so text written by either method parses back.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String date;

    public DateFilter() {
    }

    @Override
    public int getType() {
        return 104;
    }

    @Override
    public void init(Context context, String pageTitle, String listTitle, String formName, String needValue, HashMap<String, String> defaultValues, ValueSelectListener listener) {
    }

    @Override
    public void restoreParams(Bundle params) {
        if (params != null && params.size() > 0) {
            String value = params.getString("RESULT_VALUE");
            setDateText(value);
        }
    }

    @Override
    public void setField(InputField field) {
        super.setField(field);
        // The field's default value is ignored. The date is set to the current date each time
        // setField runs.
        this.date = dateFormat.format(Calendar.getInstance().getTime());
    }

    public void setDateText(String value) {
        // The text is stored unchecked. Text that does not match the pattern is still shown and
        // sent, but getCalendar returns null for it.
        this.date = value;
    }

    public void setDate(Date value) {
        setDateText(dateFormat.format(value));
    }

    public Calendar getCalendar() {
        Calendar calendar = null;
        // Returns null when the text is empty or cannot be parsed, since the ParseException is
        // swallowed.
        if (!TextUtils.isEmpty(date)) {
            Date value = null;
            try {
                value = dateFormat.parse(date);
                calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(value);
            } catch (ParseException ignored) {

            }
        }
        return calendar;
    }

    @Override
    public CharSequence buildDisplayText() {
        return date;
    }

    @Override
    public FilterValue toFilterValue() {
        FilterValue obj = new FilterValue();
        obj.key = getKey();
        obj.name = getText().toString();
        // Sends the stored text as is. This is null if a restored bundle lacked RESULT_VALUE.
        obj.type = 0;
        obj.value = new String[]{this.date};
        return obj;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public SearchKeyGroup getConfig() {
        return null;
    }

    @Override
    public Object getValue() {
        return getCalendar();
    }
}
