/*
 * Holds the signed-in user's profile for Kryo serialization. The field annotations fix each
 * field's serializer, and params may hold null values but not null keys. The map constructor takes
 * userId from the app_server facade's token and the other fields from a server data map, copying
 * only four ERP keys into params; getBranchName and getUserName read from params.
 */
package com.welritor.erp.chain.model;

import android.util.Pair;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class ClientUserEntity {
    private static final String ERP_PARAMS_KEY_ERPCODE = "ERPCODE";
    private static final String ERP_PARAMS_KEY_XM = "XM";
    private static final String ERP_PARAMS_KEY_BRANCHGUID = "BRANCHGUID";
    private static final String ERP_PARAMS_KEY_BRANCHNAME = "BRANCHNAME";

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String userId;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String userName;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String userGUID;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String avatarUrl;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String nick;
    @MapSerializer.BindMap(valueSerializer = DefaultSerializers.StringSerializer.class, valuesCanBeNull = true, keySerializer = DefaultSerializers.StringSerializer.class, keysCanBeNull = false, keyClass = String.class, valueClass = String.class)
    public HashMap<String, String> params = new HashMap<>();

    /**
     * Leaves every field null and params empty.
     */
    public ClientUserEntity() {

    }

    public ClientUserEntity(Map<String, String> dataMap) {

        FacadesEntity appFacade = SessionManager.getInstance().getFacade("app_server");
        // Without an app_server facade, or when handleToken returns null, userId stays null;
        // otherwise it is the token pair's first element cast to String.
        if (appFacade == null) {
            userId = null;
        } else {
            Pair token = appFacade.handleToken();
            userId = (token == null) ? null : (String) token.first;
        }
        if (dataMap != null && dataMap.size() > 0) {
            userGUID = dataMap.get("USERGUID");
            avatarUrl = dataMap.get("AVATARURL");
            nick = dataMap.get("USERNICK");
            userName = dataMap.get("USERNAME");
            tryInsertParam(ERP_PARAMS_KEY_ERPCODE, dataMap);
            tryInsertParam(ERP_PARAMS_KEY_XM, dataMap);
            tryInsertParam(ERP_PARAMS_KEY_BRANCHGUID, dataMap);
            tryInsertParam(ERP_PARAMS_KEY_BRANCHNAME, dataMap);
        } else {
            userGUID = null;
            avatarUrl = null;
            nick = null;
            userName = null;
        }
    }

    private void tryInsertParam(String key, Map<String, String> dataMap) {
        // containsKey decides, not a null check: a key that is present with a null value is stored
        // as null, and an absent key is left out of params.
        if (dataMap.containsKey(key)) {
            params.put(key, dataMap.get(key));
        }
    }

    /**
     * Returns "" only when BRANCHNAME was absent from the data map; a key that was present with a
     * null value yields null.
     */
    public String getBranchName() {
        if (params.containsKey(ERP_PARAMS_KEY_BRANCHNAME)) {
            return params.get(ERP_PARAMS_KEY_BRANCHNAME);
        } else {
            return "";
        }
    }

    /**
     * Reads the XM param, not the userName field. It returns "" only when XM is absent, and null
     * if XM was present with a null value.
     */
    public String getUserName() {
        if (params.containsKey(ERP_PARAMS_KEY_XM)) {
            return params.get(ERP_PARAMS_KEY_XM);
        } else {
            return "";
        }
    }
}
