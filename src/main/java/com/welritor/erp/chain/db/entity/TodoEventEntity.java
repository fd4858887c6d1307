/*
 * Models a to-do event that can be created locally, read from JSON or passed between Android
 * components as a Parcelable. Begin and end dates are stored as raw longs and, when set through
 * their setters, are also split into year, month and day fields in the default time zone. Raw
 * values under 10,000,000,000 are treated as seconds and scaled to milliseconds, both for those
 * fields and for the timestamp getters. writeToParcel and the private Parcel constructor have to
 * handle the fields in the same order and with the same types.
 */
package com.welritor.erp.chain.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.erp.chain.auth.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class TodoEventEntity implements Parcelable {

    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    public static final String TYPE_VIP_BIRTHDAY = "VIP_BIRTHDAY";

    public String guid;
    public String eventType;
    public String contentUrl;
    public long createDate;
    /**
     * Private so they change only through the setters, which also refresh the year, month and day
     * fields below.
     */
    private long eventBeginDate;
    private long eventEndDate;

    /**
     * Derived from the dates with a 1-based month; being public, they can be overwritten and then
     * no longer match the dates.
     */
    public int eventBeginYear;
    public int eventBeginMonth;
    public int eventBeginDay;
    public int eventEndYear;
    public int eventEndMonth;
    public int eventEndDay;
    public String eventAction;
    public String event;
    public String eventExtend;
    public long updated;
    public int status;
    public int userself;


    public TodoEventEntity() {
    }

    /**
     * Reads back in exactly the order writeToParcel writes; the derived date fields come from the
     * parcel rather than being recomputed.
     */
    private TodoEventEntity(Parcel in) {
        this.guid = in.readString();
        this.eventType = in.readString();
        this.contentUrl = in.readString();
        this.createDate = in.readLong();
        this.eventBeginDate = in.readLong();
        this.eventEndDate = in.readLong();

        this.eventBeginYear = in.readInt();
        this.eventBeginMonth = in.readInt();
        this.eventBeginDay = in.readInt();
        this.eventEndYear = in.readInt();
        this.eventEndMonth = in.readInt();
        this.eventEndDay = in.readInt();

        this.eventAction = in.readString();
        this.event = in.readString();
        this.eventExtend = in.readString();
        this.updated = in.readLong();
        this.status = in.readInt();
        this.userself = in.readInt();
    }

    /**
     * Begin and end are both local midnight today in milliseconds, text fields are empty strings
     * rather than null, and userself is 1, where JSON input defaults it to 0.
     */
    public static final TodoEventEntity createTodoEntity() {
        TodoEventEntity entity = new TodoEventEntity();
        entity.guid = UUID.randomUUID().toString();
        entity.eventType = "";
        entity.contentUrl = "";
        entity.createDate = System.currentTimeMillis();
        entity.setEventBeginDate(getTodayZero());
        entity.setEventEndDate(getTodayZero());
        entity.eventAction = "个人事项";
        entity.event = "";
        entity.eventExtend = "";
        entity.updated = 0;
        entity.status = 0;
        entity.userself = 1;
        return entity;
    }

    /**
     * Each of the twelve names must exist, because JsonNode.get returns null for a missing field;
     * the defaults in asText("") and asLong(0) cover a JSON null or an unreadable value, not an
     * absent one. EVENTDATE feeds the begin date and STATE feeds status.
     */
    public static final TodoEventEntity jsonToEntity(JsonNode jsonNode) {
        TodoEventEntity entity = new TodoEventEntity();
        entity.guid = jsonNode.get("GUID").asText("");
        entity.eventType = jsonNode.get("EVENTTYPE").asText("");
        entity.contentUrl = jsonNode.get("CONTENT").asText("");
        entity.createDate = jsonNode.get("CREATEDATE").asLong(0);
        entity.setEventBeginDate(jsonNode.get("EVENTDATE").asLong(0));
        entity.setEventEndDate(jsonNode.get("EVENTENDDATE").asLong(0));
        entity.eventAction = jsonNode.get("EVENTACTION").asText("");
        entity.event = jsonNode.get("EVENT").asText("");
        entity.eventExtend = jsonNode.get("EVENTEXTEND").asText("");
        entity.updated = jsonNode.get("UPDATED").asLong(0);
        entity.status = jsonNode.get("STATE").asInt(0);
        entity.userself = jsonNode.get("USERSELF").asInt(0);
        return entity;
    }

    private static long getTodayZero() {
        Date date = new Date();
        // Midnight at the start of today in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public CharSequence getDetail() {
        // TextUtils.equals accepts a null eventType, which gives the empty string.
        if (TextUtils.equals(TYPE_VIP_BIRTHDAY, eventType)) {
            return "会员生日提醒";
        }
        return "";
    }

    public String getEvent() {
        return event;
    }

    public String getEventAction() {
        return eventAction;
    }

    public long getEventBeginDate() {
        return eventBeginDate;
    }

    public long getEventBeginDateTimestamp() {
        // Example: 1,700,000,000 is below the limit and becomes 1,700,000,000,000 ms, while a
        // value already in milliseconds passes through unchanged.
        return eventBeginDate < 10000000000L ? eventBeginDate * 1000 : eventBeginDate;
    }

    public int getEventBeginDay() {
        return eventBeginDay;
    }

    public int getEventBeginMonth() {
        return eventBeginMonth;
    }

    public int getEventBeginYear() {
        return eventBeginYear;
    }

    public long getEventEndDate() {
        return eventEndDate;
    }

    public long getEventEndDateTimestamp() {
        return eventEndDate < 10000000000L ? eventEndDate * 1000 : eventEndDate;
    }

    public int getEventEndDay() {
        return eventEndDay;
    }

    public int getEventEndMonth() {
        return eventEndMonth;
    }

    public int getEventEndYear() {
        return eventEndYear;
    }

    public int getEventTagColor() {
        // Returns the same value for every event, whatever its type.
        return ThemeColors.primaryColor;
    }

    public String getEventType() {
        return eventType;
    }

    public CharSequence getSubTitle() {
        return event;
    }

    /**
     * Title and subtitle both return the event text.
     */
    public CharSequence getTitle() {
        return event;
    }

    public void setContentUrl(String url) {
        this.contentUrl = url;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public void setEventBeginDate(long beginDate) {
        this.eventBeginDate = beginDate;

        // Same seconds-to-milliseconds rule as getEventBeginDateTimestamp; 0 stays 0 and so gives
        // the year, month and day of the epoch in the default time zone.
        long eventTimesp = beginDate < 10000000000L ? beginDate * 1000 : beginDate;
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.clear();
        beginCalendar.setTimeInMillis(eventTimesp);
        eventBeginYear = beginCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        eventBeginMonth = beginCalendar.get(Calendar.MONTH) + 1;
        eventBeginDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setEventEndDate(long endDate) {
        this.eventEndDate = endDate;

        // Mirrors setEventBeginDate for the end fields, including the seconds rule and the 1-based
        // month.
        long eventTimesp = endDate < 10000000000L ? endDate * 1000 : endDate;
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.clear();
        endCalendar.setTimeInMillis(eventTimesp);
        eventEndYear = endCalendar.get(Calendar.YEAR);
        eventEndMonth = endCalendar.get(Calendar.MONTH) + 1;
        eventEndDay = endCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match the Parcel constructor field for field; a new field has to be
        // added to both at the same position.
        dest.writeString(this.guid);
        dest.writeString(this.eventType);
        dest.writeString(this.contentUrl);
        dest.writeLong(this.createDate);
        dest.writeLong(this.eventBeginDate);
        dest.writeLong(this.eventEndDate);

        dest.writeInt(this.eventBeginYear);
        dest.writeInt(this.eventBeginMonth);
        dest.writeInt(this.eventBeginDay);

        dest.writeInt(this.eventEndYear);
        dest.writeInt(this.eventEndMonth);
        dest.writeInt(this.eventEndDay);

        dest.writeString(this.eventAction);
        dest.writeString(this.event);
        dest.writeString(this.eventExtend);
        dest.writeLong(this.updated);
        dest.writeInt(this.status);
        dest.writeInt(this.userself);
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel through the private constructor and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<TodoEventEntity> CREATOR = new Parcelable.Creator<TodoEventEntity>() {
        @Override
        public TodoEventEntity createFromParcel(Parcel source) {
            return new TodoEventEntity(source);
        }

        @Override
        public TodoEventEntity[] newArray(int size) {
            return new TodoEventEntity[size];
        }
    };
}
