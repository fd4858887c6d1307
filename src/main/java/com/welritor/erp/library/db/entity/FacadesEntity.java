/*
 * Holds one saved server connection: host url, database number and name, an update stamp, an
 * encrypted credentials token, and a JSON string of extra attributes mirrored into a map.
 * buildToken packs an account and password into JSON, Base64-encodes it and AES-encrypts it with a
 * device fingerprint as the seed. handleToken reverses those steps to recover the pair.
 * setAttributes keeps the raw text and rebuilds the map from it, while putAttribute changes only
 * the map.
 */
package com.welritor.erp.library.db.entity;

import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.helper.AESHelper;
import com.welritor.android.helper.Base64Helper;
import com.welritor.android.helper.MD5Helper;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacadesEntity {

    public static interface Attribute {
        /**
         * 扩展数据:标志项目云客户号
         */
        final static String KEY_CLOUDAPPCODE = "CLOUDAPPCODE";
    }

    private String key;
    private String dbNumber;
    private String dbName;
    private String url;
    private String token;
    private long updated;
    private String attributesText;

    /**
     * Parsed form of attributesText; every setAttributes call clears it and fills it again.
     */
    private final Map<String, String> attributes = new HashMap<>();

    /**
     * Uses the second part of the device fingerprint. A token decrypts only where createSeed
     * returns the same value it had when the token was built.
     */
    private String createSeed() {
        Pair<String, String> pair = UniqueCode.createNewFingerID(ApplicationLoader.applicationContext);
        return pair.second;
    }

    /**
     * A null account or password becomes an empty string. On any failure the token is set to null
     * and false is returned, so an earlier token never survives a failed rebuild.
     */
    public boolean buildToken(String account, String password) {
        ObjectNode node = JacksonMapper.getInstance().createObjectNode();
        node.put("UserCode", account == null ? "" : account);
        node.put("Password", password == null ? "" : password);
        try {
            String data = Base64Helper.encrypt(node.toString().getBytes(Charset.forName("utf-8")));
            String seed = createSeed();
            token = AESHelper.encryptToHex(seed, data);
            return true;
        } catch (Exception error) {
            token = null;
            return false;
        }
    }

    @Override
    public FacadesEntity clone() {
        final FacadesEntity entity = new FacadesEntity();
        entity.setKey(key);
        entity.setUrl(url);
        entity.setDbNumber(dbNumber);
        entity.setDbName(dbName);
        entity.setUpdated(updated);
        entity.setToken(token);
        entity.setAttributes(attributesText);
        return entity;
    }

    public String getAttribute(String key) {
        return attributes.containsKey(key) ? attributes.get(key) : null;
    }

    public String getAttributes() {
        return attributesText == null ? "" : attributesText;
    }

    public String getDbName() {
        return dbName == null ? "" : dbName;
    }

    public String getDbNumber() {
        return dbNumber == null ? "" : dbNumber;
    }

    public String getKey() {
        return key;
    }

    public String getMd5() {
        return MD5Helper.createMD5Base64Str(String.format("%s|@%s", TextUtils.isEmpty(url) ? "" : url, TextUtils.isEmpty(dbNumber) ? "" : dbNumber));
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public long getUpdated() {
        return updated;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    /**
     * Returns null when the token is empty, when decryption or JSON parsing throws (the error is
     * logged), or when parsing yields no node. A missing UserCode or Password field makes get
     * return null, so asText throws and is caught the same way.
     */
    public Pair<String, String> handleToken() {
        if (!TextUtils.isEmpty(token)) {
            try {
                String seed = createSeed();
                byte[] data = Base64Helper.decrypt(AESHelper.decrypt(seed, token));
                JsonNode node = JacksonMapper.getInstance().readTree(data);
                if (node != null) {
                    String user = node.get("UserCode").asText();
                    String pass = node.get("Password").asText();
                    return new Pair<>(user, pass);
                }
            } catch (Exception error) {
                FileLog.e(error);
            }
        }
        return null;
    }

    public boolean hasAttribute(String key) {
        return attributes.containsKey(key);
    }

    /**
     * Updates only the map. attributesText, which getAttributes returns and clone copies, stays as
     * it was.
     */
    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * If the text is not valid JSON, the IOException is ignored: the map stays empty while
     * attributesText still holds the text. asText turns nested objects or arrays into empty
     * strings.
     */
    public void setAttributes(String attributesText) {
        this.attributesText = attributesText;
        attributes.clear();
        if (!TextUtils.isEmpty(attributesText)) {
            try {
                JsonNode node = JacksonMapper.getInstance().readTree(attributesText);

                if (node != null && node.size() > 0) {
                    for (Iterator<String> fieldNames = node.fieldNames(); fieldNames.hasNext(); ) {
                        String name = fieldNames.next();
                        attributes.put(name, node.get(name).asText());
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbNumber(String dbNumber) {
        this.dbNumber = dbNumber;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
