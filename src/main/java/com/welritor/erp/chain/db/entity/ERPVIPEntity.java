/*
 * Carries one member's guid, code, name, id card, address, phone, points and discount as strings,
 * plus an "other" Bundle of extra values. An entity can be built in three ways: from a Bundle
 * written by toBundle, from one row of an RCPDataTable, or through Builder. toBundle and the
 * Bundle constructor use the same "member_*" keys, so an entity survives a round trip through an
 * Android Bundle.
 */
package com.welritor.erp.chain.db.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableColumns;
import com.welritor.erp.library.utils.StringUtils;

public class ERPVIPEntity {
    public String guid;
    public String code;
    public String name;
    public String idCard;
    public String address;
    public String phone;
    public String points;
    public String discount;
    /**
     * Final and created with the instance, so every constructor path only copies entries into it
     * and none ever replaces it.
     */
    public final Bundle other = new Bundle();

    /**
     * Only Builder uses this constructor, which leaves every string field null until build assigns
     * them.
     */
    private ERPVIPEntity() {
    }

    /**
     * Reads back exactly the keys that toBundle writes, so address survives the round trip here
     * even though Builder never sets it.
     */
    public ERPVIPEntity(Bundle bundle) {
        guid = bundle.getString("member_guid");
        code = bundle.getString("member_code");
        name = bundle.getString("member_name");
        address = bundle.getString("member_address");
        phone = bundle.getString("member_phone");
        idCard = bundle.getString("member_idCard");
        points = bundle.getString("member_points");
        discount = bundle.getString("member_discount");

        // Copies the entries of the nested "member_other" bundle into this entity's own Bundle
        // instead of keeping the passed bundle.
        other.putAll(bundle.getBundle("member_other"));
    }

    /**
     * Reads row index of the table through CellFormatter.getTypedValue, looking each value up by a
     * column header given as Unicode escapes.
     */
    public ERPVIPEntity(RCPDataTable table, int index) {
        guid = CellFormatter.getTypedValue(table, index, "GUID");
        code = CellFormatter.getTypedValue(table, index, "\u4ee3\u7801");
        name = CellFormatter.getTypedValue(table, index, "\u540d\u79f0");
        address = CellFormatter.getTypedValue(table, index, "\u5730\u5740");
        // Phone comes from the first of two alternative columns that the table has; if it has
        // neither, phone is set to "" without any lookup.
        if (TableColumns.hasColumn(table, "\u624b\u673a\u53f7")) {
            phone = CellFormatter.getTypedValue(table, index, "\u624b\u673a\u53f7");
        } else if (TableColumns.hasColumn(table, "\u7535\u8bdd")) {
            phone = CellFormatter.getTypedValue(table, index, "\u7535\u8bdd");
        } else {
            phone = "";
        }

        idCard = CellFormatter.getTypedValue(table, index, "\u8eab\u4efd\u8bc1\u53f7");
        points = CellFormatter.getTypedValue(table, index, "\u79ef\u5206");
        discount = CellFormatter.getTypedValue(table, index, "\u4f1a\u5458\u6298\u6263");

        // Every column of the row, including those already mapped above, is also copied into other
        // under its header name.
        for (String column : table.ColumnNames) {
            other.putString(column, CellFormatter.getTypedValue(table, index, column));
        }
    }

    /**
     * Fluent builder. Guid, code, name, phone and id card go through StringUtils.nullToEmpty,
     * points default to "0" when null or empty, and discount is kept as given. Each of these
     * happens only when the matching with-method is called; fields that are never set stay null.
     * Address has no setter, so every built entity has a null address.
     */
    public static class Builder {
        private String guid;
        private String code;
        private String name;
        private String phone;
        private String idCard;
        private String points;
        private String discount;
        private Bundle other;

        public Builder(String guid) {
            this.guid = StringUtils.nullToEmpty(guid);
        }

        public ERPVIPEntity build() {
            ERPVIPEntity vip = new ERPVIPEntity();
            vip.guid = this.guid;
            vip.code = this.code;
            vip.name = this.name;
            vip.phone = this.phone;
            vip.points = this.points;
            vip.discount = this.discount;
            vip.idCard = this.idCard;

            // other is optional. When it is set, its entries are copied in, so keys added to the
            // passed Bundle later do not reach the built entity.
            if (other != null) {
                vip.other.putAll(other);
            }

            return vip;
        }

        public Builder withDiscount(String discount) {
            this.discount = discount;
            return this;
        }

        public Builder withIDCard(String idcard) {
            this.idCard = StringUtils.nullToEmpty(idcard);
            return this;
        }

        public Builder withCode(String code) {
            this.code = StringUtils.nullToEmpty(code);
            return this;
        }

        public Builder withName(String name) {
            this.name = StringUtils.nullToEmpty(name);
            return this;
        }

        public Builder withOther(Bundle other) {
            this.other = other;

            return this;
        }

        public Builder withPhone(String phone) {
            this.phone = StringUtils.nullToEmpty(phone);
            return this;
        }

        public Builder withPoints(String points) {
            // Example: withPoints(null) or withPoints("") stores "0", and withPoints("12") stores
            // "12".
            this.points = TextUtils.isEmpty(points) ? "0" : points;
            return this;
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("member_guid", this.guid);
        bundle.putString("member_code", this.code);
        bundle.putString("member_name", this.name);
        bundle.putString("member_phone", this.phone);
        bundle.putString("member_idCard", this.idCard);
        bundle.putString("member_address", this.address);
        bundle.putString("member_points", this.points);
        bundle.putString("member_discount", this.discount);
        // Puts the entity's own other Bundle under "member_other", not a copy of it.
        bundle.putBundle("member_other", this.other);
        return bundle;
    }
}
