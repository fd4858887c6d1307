/*
 * Holds one task with its list of targets and computes a status color from today's date and the
 * task's date range.
 */
package com.welritor.erp.chain.db.entity;

import com.welritor.android.time.FastDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CRMTaskEntity {
    /**
     * targetIds and targetEntities stay parallel, because addTarget appends to both or to neither;
     * targetIds serves as the duplicate check.
     */
    public final List<String> targetIds = new ArrayList<>();
    public final List<CRMTaskTargetEntity> targetEntities = new ArrayList<>();
    public String tarskId;
    public String taskNo;
    public int adjustmentMemoNum;
    public String taskName;
    public String startTime;
    public String endTime;
    public String statusKey;
    public String status;

    public void addTarget(CRMTaskTargetEntity entity) {
        if (!targetIds.contains(entity.targetId)) {
            targetIds.add(entity.targetId);
            targetEntities.add(entity);
        }
    }

    /**
     * Compares today at midnight with startTime and endTime, each parsed as yyyy-MM-dd at
     * midnight. Before the start gives the first alternative color, after the end gives the
     * default, and anything else gives the third. On the end day itself, today equals end, so the
     * task still counts as in range. A date that fails to parse returns the default color.
     */
    public int getDotColor() {
        int borderColor = 0xFFBDBDBD;
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date today = calendar.getTime();
            Date start = FastDateFormat.getInstance("yyyy-MM-dd").parse(startTime);
            Date end = FastDateFormat.getInstance("yyyy-MM-dd").parse(endTime);
            if (today.compareTo(start) < 0) {
                borderColor = 0xFFFFA726;
            } else if (today.compareTo(end) > 0) {
                borderColor = 0xFFBDBDBD;
            } else {
                borderColor = 0xFF2BAF2B;
            }
        } catch (ParseException e) {

        }
        return borderColor;
    }

    public List<CRMTaskTargetEntity> getTargetEntities() {
        return targetEntities;
    }
}
