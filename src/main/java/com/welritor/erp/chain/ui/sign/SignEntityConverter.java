/*
 * Builds an ExtSignEntity from one server row given as a string map, passing GUID, creation date
 * and time, type code and name, state, GPS, address and remark to the builder. Absent keys pass
 * null, and the type-name key is the lowercase "typename".
 */
package com.welritor.erp.chain.ui.sign;

import com.welritor.erp.chain.db.entity.ExtSignEntity;

import java.util.HashMap;

public class SignEntityConverter implements Converter<HashMap<String, String>, ExtSignEntity> {
    @Override
    public ExtSignEntity convert(HashMap<String, String> rowMap) {
        ExtSignEntity entity = new ExtSignEntity.Builder(rowMap.get("GUID"))
                .withDate(rowMap.get("CREATEDATE"), rowMap.get("CREATETIME"))
                .withType(rowMap.get("TYPE"), rowMap.get("typename"))
                .withStatus(rowMap.get("STATE"))
                .withLocation(rowMap.get("GPS"))
                .withAddress(rowMap.get("ADDRESS"))
                .withRemark(rowMap.get("REMARK"))
                .build();
        return entity;
    }
}
