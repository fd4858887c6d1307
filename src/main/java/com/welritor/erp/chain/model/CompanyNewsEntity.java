/*
 * Data holder for a company news item, stored with Kryo through per-field serializer bindings.
 * Besides plain getters and setters, it keeps an end Calendar that can be set from millis, from a
 * formatted string or from another Calendar. isEnd and isSameYear compare that Calendar with the
 * current time. The endDate string is a separate field: setting it never touches endTime, and
 * setting endTime never touches endDate.
 */
package com.welritor.erp.chain.model;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.welritor.android.time.FastDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CompanyNewsEntity {
    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)
    private int weight;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long updated;
    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)
    private int type;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String guid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String caption;

    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)
    private int isRead;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String createDate;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String endDate;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String value;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String urlLink;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String imageUrl;
    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)
    private int shareType;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String shareDesc = "";

    /**
     * Defaults to 0, whereas updated starts null, so getUpdated can return null but gethUpdated
     * cannot unless it is set to null.
     */
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long hUpdated = 0L;

    /**
     * Starts at the moment the entity is created, so isEnd already returns true before any
     * setEndTime call.
     */
    @FieldSerializer.Bind(DefaultSerializers.CalendarSerializer.class)
    private Calendar endTime = Calendar.getInstance();

    public String getCaption() {
        return caption;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Returns the stored instance itself, so changing it changes this entity's end time.
     */
    public Calendar getEndCalendar() {
        return endTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public Long getEndTime() {
        return endTime.getTimeInMillis();
    }

    public String getGuid() {
        return guid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public int getShareType() {
        return shareType;
    }

    public int getType() {
        return type;
    }

    public Long getUpdated() {
        return updated;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public String getValue() {
        return value;
    }

    public int getWeight() {
        return weight;
    }

    public Long gethUpdated() {
        return hUpdated;
    }

    /**
     * The end time is inclusive: an end exactly equal to the current millisecond counts as ended.
     */
    public boolean isEnd() {
        Calendar cl = Calendar.getInstance();
        return cl.getTimeInMillis() >= endTime.getTimeInMillis();
    }

    public boolean isSameYear() {
        // Only the YEAR fields are compared; month and day are ignored.
        Calendar cl = Calendar.getInstance();
        return cl.get(Calendar.YEAR) == endTime.get(Calendar.YEAR);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Unboxing a null Long throws NullPointerException here.
     */
    public void setEndTime(Long endTime) {
        this.endTime = Calendar.getInstance();
        this.endTime.setTimeInMillis(endTime);
    }

    /**
     * The end is reset to now before parsing, so an empty or unparseable string leaves it at the
     * current time instead of keeping the previous end, and isEnd turns true. The string must
     * match yyyy-MM-dd HH:mm:ss.
     */
    public void setEndTime(String endTime) {
        this.endTime = Calendar.getInstance();
        if (!TextUtils.isEmpty(endTime)) {
            FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = fastDateFormat.parse(endTime);
                this.endTime.setTime(date);
            } catch (ParseException e) {
                //do nothing
            }
        }
    }

    /**
     * Stores the caller's Calendar without copying it, so later changes to that Calendar show
     * through; a null makes getEndTime and isEnd throw.
     */
    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void sethUpdated(Long hUpdated) {
        this.hUpdated = hUpdated;
    }
}
