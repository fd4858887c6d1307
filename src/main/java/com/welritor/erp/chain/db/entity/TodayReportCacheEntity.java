/*
 * Holds a named byte payload with creation and update times, with Kryo bindings fixing each
 * field's serializer. Instances come either from the no-argument constructor plus setters, or from
 * Builder, whose chained calls collect values and whose build copies them onto a new entity.
 */
package com.welritor.erp.chain.db.entity;

import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

public class TodayReportCacheEntity {
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String guid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String name;
    /**
     * setData and Builder both store the array reference, so later writes to the caller's array
     * show up here.
     */
    @FieldSerializer.Bind(DefaultArraySerializers.ByteArraySerializer.class)
    public byte[] data;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    public Long createDate;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    public Long updateDate;

    public TodayReportCacheEntity() {
    }

    public Long getCreateDate() {
        return createDate;
    }

    public byte[] getData() {
        return data;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Dates are held as primitive long, so build always gives non-null dates, 0 when the matching
     * call was skipped, while guid, name and data stay null if unset.
     */
    public static class Builder {
        private String guid;
        private String name;
        private byte[] data;
        private long createdate;
        private long updatedate;

        public Builder() {
        }

        /**
         * Each call makes a new entity from the current values, so one builder can produce several
         * entities, all sharing the same data array.
         */
        public TodayReportCacheEntity build() {
            TodayReportCacheEntity entity = new TodayReportCacheEntity();
            entity.setGuid(guid);
            entity.setName(name);
            entity.setData(data);
            entity.setCreateDate(createdate);
            entity.setUpdateDate(updatedate);
            return entity;
        }

        /**
         * Unboxing a null Long here throws NullPointerException.
         */
        public Builder buildCreate(Long createDate) {
            this.createdate = createDate;
            return this;
        }

        public Builder buildData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder buildGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder buildName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Same unboxing rule as buildCreate: a null argument throws NullPointerException.
         */
        public Builder buildUpdate(Long updateDate) {
            this.updatedate = updateDate;
            return this;
        }
    }
}
