/*
 * Carries one RCPDataTable through a Parcel using the generic writeValue and readValue pair. The
 * table therefore has to be a type Parcel.writeValue accepts, such as Parcelable or Serializable,
 * or writing throws a runtime exception.
 */
package com.welritor.erp.library.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import com.welritor.rcp.RCPDataTable;

public class RCPDataTableParcelable implements Parcelable {
    private RCPDataTable table;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null table is written as a null marker and reads back as null.
        dest.writeValue(this.table);
    }

    public static final Creator<RCPDataTableParcelable> CREATOR = new Creator<RCPDataTableParcelable>() {
        @Override
        public RCPDataTableParcelable createFromParcel(Parcel source) {
            RCPDataTableParcelable object = new RCPDataTableParcelable();
            //noinspection ResourceType
            object.table = (RCPDataTable) source.readValue(RCPDataTable.class.getClassLoader());
            return object;
        }

        @Override
        public RCPDataTableParcelable[] newArray(int size) {
            return null;
        }
    };
}
