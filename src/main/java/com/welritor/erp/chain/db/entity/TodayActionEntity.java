/*
 * Stores an action item with Kryo serializer bindings per field and turns it into a NewsEntity
 * that opens in a web page. openWebContent converts the entity through createNewsEntity, then
 * builds the page URL from the server address and the news id and passes it with the news content
 * to WebActivityLauncher.
 */
package com.welritor.erp.chain.db.entity;

import android.content.Context;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.welritor.erp.chain.model.NewsEntity;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.library.config.ServerAddress;

public class TodayActionEntity {
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String guid;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String caption;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String picter;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String state;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String title;

    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long updated;

    public TodayActionEntity() {
    }

    public static void openWebContent(Context context, TodayActionEntity entity) {
        openWebContent(context, entity.createNewsEntity());
    }

    /**
     * String.format joins the server URL and Activity directly, so any separator must already end
     * the server URL; the id goes into the query as is, with no URL encoding.
     */
    public static void openWebContent(Context context, NewsEntity newsEntity) {
        String url = String.format("%sActivity?GUID=%s", ServerAddress.getServerUrl(), newsEntity.id);
        WebActivityLauncher.startWebActivity(context, url, newsEntity.content, null);
    }

    /**
     * Passes guid, caption, picter and state in that order, with an empty string last; title and
     * updated are not passed.
     */
    public NewsEntity createNewsEntity() {
        return new NewsEntity(guid, caption, picter, state, "");
    }

    public String getCaption() {
        return caption;
    }

    public String getGuid() {
        return guid;
    }

    public String getPicter() {
        return picter;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPicter(String picter) {
        this.picter = picter;
    }

    /**
     * A null state is stored as "0", so getState returns non-null after this setter runs, though
     * the field is still null on a fresh instance.
     */
    public void setState(String state) {
        this.state = state == null ? "0" : state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }
}
