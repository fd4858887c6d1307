/*
 * Reads the GUID, NAME and HELPCODE strings of one org.json object, in that order, and exposes
 * them read-only through getters.
 */
package com.welritor.erp.chain.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugdetailsEntity {
    private String guid;
    private String name;
    private String helpcode;
    public DrugdetailsEntity(JSONObject jsonObject) {
        try {
            guid = jsonObject.getString("GUID");
            name = jsonObject.getString("NAME");
            helpcode = jsonObject.getString("HELPCODE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getGuid() {
        return guid;
    }

    public String getHelpcode() {
        return helpcode;
    }

    public String getName() {
        return name;
    }

}
