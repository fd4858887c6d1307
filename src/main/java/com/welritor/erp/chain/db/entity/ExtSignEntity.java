/*
 * Holds one record with a type, a status, a longitude and latitude, an address, a remark and a
 * creation time kept as epoch milliseconds, with a Kryo serializer bound on every field. Builder
 * turns the raw strings it receives into these typed values: it parses date and time text into a
 * Calendar and "lon:lat" text into two doubles, and build copies everything across. The getters
 * format the stored milliseconds in several patterns using the default time zone. Builder does not
 * set updated, which stays 0 until setUpdated is called.
 */
package com.welritor.erp.chain.db.entity;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExtSignEntity {
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String guid;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private long createDateTime;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String type;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String typeName;
    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)
    private int status;
    @FieldSerializer.Bind(DefaultSerializers.DoubleSerializer.class)
    private double lon;
    @FieldSerializer.Bind(DefaultSerializers.DoubleSerializer.class)
    private double lat;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String address;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String remark;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private long updated;

    public static class Builder {
        private String guid;
        private String type;
        private String typeName;
        private Calendar calendar;
        private int status;
        private double lon;
        private double lat;
        private String address;
        private String remark;

        public Builder(String guid) {
            this.guid = guid;
        }

        public Builder withType(String type, String typeName) {
            this.type = type;
            this.typeName = typeName;
            return this;
        }

        /**
         * Joins the trimmed date and the trimmed time with one space and parses the result as
         * "yyyy-MM-dd HH:mm:ss" in the default time zone. On a parse failure the stack trace is
         * printed and calendar keeps its previous value, which is null if no earlier call
         * succeeded.
         */
        public Builder withDate(String date, String time) {
            try {
                String dateTime = String.format("%s %s", date.trim(), time.trim());
                Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
                calendar = Calendar.getInstance();
                calendar.setTime(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Integer.parseInt throws NumberFormatException for null or non-numeric text, and nothing
         * here catches it.
         */
        public Builder withStatus(String status) {
            this.status = Integer.parseInt(status);
            return this;
        }

        /**
         * Expects "lon:lat"; for example, "1.5:2.5" sets lon 1.5 and lat 2.5. Empty text, a part
         * count other than two, or a number that fails to parse all end with both values at 0. If
         * only the latitude fails, the longitude that was already parsed is reset to 0 as well.
         */
        public Builder withLocation(String location) {
            if (!TextUtils.isEmpty(location)) {
                String[] locations = TextUtils.split(location, ":");
                try {
                    if (locations.length == 2) {
                        this.lon = Double.parseDouble(locations[0]);
                        this.lat = Double.parseDouble(locations[1]);
                        return this;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            this.lon = 0;
            this.lat = 0;
            return this;
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder withRemark(String remark) {
            this.remark = remark;
            return this;
        }

        /**
         * build reads the calendar that withDate sets, so a successful withDate call must come
         * first. updated is not copied and starts at 0.
         */
        public ExtSignEntity build() {
            ExtSignEntity entity = new ExtSignEntity();
            entity.guid = this.guid;
            entity.type = this.type;
            entity.typeName = this.typeName;
            entity.createDateTime = this.calendar.getTimeInMillis();
            entity.status = this.status;
            entity.lon = this.lon;
            entity.lat = this.lat;
            entity.address = this.address;
            entity.remark = this.remark;
            return entity;
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns a new Calendar on each call, so changes to it do not alter the stored time.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.createDateTime);
        return calendar;
    }

    /**
     * Formats only the date part, as "yyyy-MM-dd". getCreateDateTimeSecond gives "MM-dd HH:mm" and
     * getTime gives "HH:mm" from the same milliseconds.
     */
    public String getCreateDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(this.createDateTime));
    }

    public String getCreateDateTimeSecond() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(new Date(this.createDateTime));
    }

    public String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(this.createDateTime));
    }

    /**
     * The day of the month, from 1 to 31, of the creation time in the default time zone.
     */
    public int getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.createDateTime);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getGuid() {
        return guid;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The raw epoch milliseconds behind all the formatted getters.
     */
    public long getTimestamp() {
        return this.createDateTime;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * True only for type "2" or "3"; null or any other type gives false.
     */
    public boolean isWorkOutside() {
        return TextUtils.equals("2", this.type) || TextUtils.equals("3", this.type);
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
