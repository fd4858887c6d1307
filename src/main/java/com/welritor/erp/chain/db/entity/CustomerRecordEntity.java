/*
 * Captures one row of an RCPDataTable as a customer record. The constructor reads a fixed set of
 * labelled columns into final fields and also copies every column except FID into the values map,
 * so those named columns are held twice. Fields carrying FieldSerializer.Bind annotations are
 * written by Kryo with the named serializer.
 */
package com.welritor.erp.chain.db.entity;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CustomerRecordEntity {
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String recoId;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String storeCode;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String storeName;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String goodsCode;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String VIPCode;
    public final String gg;
    public final String cd;
    public final String pdw;
    @FieldSerializer.Bind(MapSerializer.class)
    public final Map<String, String> values = new HashMap<>();
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String billData;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String goodsName;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String goodsNum;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String goodsPrice;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public final String goodsAmount;

    /**
     * index selects the row in table. Each lookup goes through CellFormatter.getTypedValue, so the
     * stored strings are in whatever form that method returns.
     */
    public CustomerRecordEntity(RCPDataTable table, int index) {
        // A fresh random UUID is made on each construction, so two records built from the same row
        // still get different ids.
        recoId = UUID.randomUUID().toString();

        billData = CellFormatter.getTypedValue(table, index, "日期");
        storeCode = CellFormatter.getTypedValue(table, index, "门店编号");
        VIPCode = CellFormatter.getTypedValue(table, index, "会员编号");
        goodsCode = CellFormatter.getTypedValue(table, index, "货号");
        goodsName = CellFormatter.getTypedValue(table, index, "品名");
        goodsNum = CellFormatter.getTypedValue(table, index, "数量");
        storeName = CellFormatter.getTypedValue(table, index, "门店名称");
        goodsPrice = CellFormatter.getTypedValue(table, index, "单价");
        goodsAmount = CellFormatter.getTypedValue(table, index, "金额");
        gg = CellFormatter.getTypedValue(table, index, "规格");
        cd = CellFormatter.getTypedValue(table, index, "产地");
        pdw = CellFormatter.getTypedValue(table, index, "单位");

        for (String columnName : table.ColumnNames) {
            // FID is left out of the map. Every other column is copied, including those already
            // read into fields.
            if (!TextUtils.equals("FID", columnName)) {
                values.put(columnName, CellFormatter.getTypedValue(table, index, columnName));
            }
        }
    }

    public String getBillData() {
        return billData;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    /**
     * Reads the map entry under the same column label as goodsName rather than the field itself. A
     * change made to values through getValues therefore shows here but not in goodsName.
     */
    public String getGoodsName() {
        return values.get("品名");
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    /**
     * Like getGoodsName, this reads the map copy of the column that is also stored in goodsNum.
     */
    public String getNumber() {
        return values.get("数量");
    }

    public String getRecoId() {
        return recoId;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getVIPCode() {
        return VIPCode;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
