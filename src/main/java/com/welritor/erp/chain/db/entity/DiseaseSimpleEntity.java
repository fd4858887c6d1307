/*
 * Holds five string fields, each bound to Kryo's StringSerializer so that a Kryo FieldSerializer
 * writes them as strings. Every setter passes its value through DBHelper.string before storing it,
 * while the getters return the stored value unchanged.
 */
package com.welritor.erp.chain.db.entity;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.welritor.android.helper.DBHelper;

/**
 * 常见疾病
 */
public class DiseaseSimpleEntity {
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String guid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String parentGuid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String property1;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String subTitle;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String title;
    /**
     * An explicit no-arg constructor, which Kryo's default instantiation uses to create the
     * instance it then fills while reading.
     */
    public DiseaseSimpleEntity(){

    }

    public String getGuid() {
        return guid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public String getProperty1() {
        return property1;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setGuid(String guid) {
        // All five setters share this pattern, so a getter returns whatever DBHelper.string
        // produced, which is not necessarily the raw argument.
        this.guid = DBHelper.string(guid);
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = DBHelper.string(parentGuid);
    }

    public void setProperty1(String property1) {
        this.property1 = DBHelper.string(property1);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = DBHelper.string(subTitle);
    }

    public void setTitle(String title) {
        this.title = DBHelper.string(title);
    }


}
