/*
 * Serves as the base for contact entities, holding an id, a primary id, a name, an avatar and a
 * string map of extra fields. Kryo bindings on the fields choose the serializer for each value.
 * Subclasses supply createDesc.
 */
package com.hyphenate.chatuidemo.db.entity;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;

import java.util.HashMap;
import java.util.Map;

public abstract class ContactsBaseEntity {
    /**
     * Each binding sets the Kryo serializer for its field, so the field's declared type must stay
     * in step with the bound serializer.
     */
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    protected Long id;
    /**
     * 主要ID字段，用于用户自己的业务逻辑主键
     */
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    protected String primaryId;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    protected String name;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    protected String avatar;
    /**
     * Kryo rejects null keys in this map but accepts null values.
     */
    @MapSerializer.BindMap(valueSerializer = DefaultSerializers.StringSerializer.class, valueClass = String.class, keySerializer = DefaultSerializers.StringSerializer.class, keyClass = String.class, keysCanBeNull = false, valuesCanBeNull = true)
    protected final Map<String, String> fields = new HashMap<>();

    /**
     * A null id is reported as 0, so 0 also covers an entity with no id set.
     */
    public long getId() {
        return id == null ? 0 : id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns "" when no avatar has been set, so callers get a non-null string.
     */
    public String getAvatar() {
        return avatar == null ? "" : this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public abstract CharSequence createDesc();

    /**
     * A repeated key overwrites the old value. getField returns null both for a missing key and
     * for a stored null.
     */
    public void putField(String key, String value) {
        fields.put(key, value);
    }
    public String getField(String key) {
        return fields.get(key);
    }
}
