/*
 * Holds one goods item built from a JSON node, with Kryo annotations fixing the serializer used
 * for each field. jsonToEntity copies top-level JSON values into typed members and puts three more
 * values into a string map that getProperty reads back by key.
 */
package com.welritor.erp.chain.db.entity;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Hashtable;
import java.util.Map;

public class PrimeGoodsEntity {

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String guid;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String name;

    @FieldSerializer.Bind(DefaultSerializers.DoubleSerializer.class)
    private double marketPrice;

    @FieldSerializer.Bind(DefaultSerializers.DoubleSerializer.class)
    private double userPrice;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String iconUrl;

    /**
     * Hashtable rejects null keys and values, so addProperty with a null value and getProperty
     * with a null key both throw NullPointerException.
     */
    @FieldSerializer.Bind(MapSerializer.class)
    private Map<String, String> properties;

    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long updated;

    /**
     * The map is created here so addProperty works on a fresh instance; jsonToEntity relies on
     * this for its three properties.
     */
    public PrimeGoodsEntity() {
        properties = new Hashtable<>();
    }

    /**
     * Every name read below must be present, because JsonNode.get returns null for a missing field
     * and the chained asText, asDouble or asLong call then throws NullPointerException. The item
     * guid comes from GOODSGUID, the JSON GUID is kept as the PRIMARYGUID property, and updated is
     * read from CREATETIME.
     */
    public static PrimeGoodsEntity jsonToEntity(JsonNode jsonNode) {
        PrimeGoodsEntity entity = new PrimeGoodsEntity();
        entity.setGuid(jsonNode.get("GOODSGUID").asText());
        entity.setName(jsonNode.get("NAME").asText());
        entity.setIconUrl(jsonNode.get("ICON").asText());
        // asDouble parses numeric text and yields 0.0 when the value cannot be read as a number.
        entity.setMarketPrice(jsonNode.get("MARKETPRICE").asDouble());
        entity.setUserPrice(jsonNode.get("USERPRICE").asDouble());
        entity.setUpdated(jsonNode.get("CREATETIME").asLong());
        entity.addProperty("PZWH", jsonNode.get("PZWH").asText());
        entity.addProperty("PRIMARYGUID", jsonNode.get("GUID").asText());
        entity.addProperty("SHARE", jsonNode.get("GOODSURL").asText());
        return entity;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getGuid() {
        return guid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public String getName() {
        return name;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public Long getUpdated() {
        return updated;
    }

    public double getUserPrice() {
        return userPrice;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public void setUserPrice(double userPrice) {
        this.userPrice = userPrice;
    }
}
