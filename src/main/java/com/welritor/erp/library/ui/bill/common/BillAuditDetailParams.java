/*
 * Carries a string-to-string map across Android parcels, such as Intent extras or fragment
 * arguments. getValue reads one entry, writeToParcel writes the whole map, and CREATOR rebuilds an
 * instance by reading that map back.
 */
package com.welritor.erp.library.ui.bill.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.welritor.erp.library.utils.MapUtils;

import java.util.HashMap;

public class BillAuditDetailParams implements Parcelable {
    /**
     * Starts empty, so getValue returns null for any key that has not been filled in.
     */
    private HashMap<String, String> values = MapUtils.newHashMap();

    public String getValue(String key) {
        return values.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(values);
    }

    public static final Parcelable.Creator<BillAuditDetailParams> CREATOR = new Parcelable.Creator<BillAuditDetailParams>() {
        public BillAuditDetailParams createParams(Parcel in) {
            BillAuditDetailParams params = new BillAuditDetailParams();
            // Replaces the initial empty map with the map read back, using the same single-map
            // layout that writeToParcel writes.
            params.values = in.readHashMap(HashMap.class.getClassLoader());
            return params;
        }

        public BillAuditDetailParams[] emptyArray(int size) {
            return null;
        }

        @Override
        public BillAuditDetailParams createFromParcel(Parcel in) {
            return createParams(in);
        }

        @Override
        public BillAuditDetailParams[] newArray(int size) {
            return emptyArray(size);
        }
    };
}
