/*
 * Wraps a raw Map so it can travel in a Parcel. writeToParcel writes it with writeMap, and CREATOR
 * reads it back with readHashMap using this class's class loader.
 */
package com.welritor.erp.library.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class MapParcelable implements Parcelable {
    /**
     * Set only by CREATOR when the object is read from a Parcel.
     */
    private Map data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(data);
    }

    public static final Creator<MapParcelable> CREATOR =
            new Creator<MapParcelable>() {
                @Override
                public MapParcelable createFromParcel(Parcel source) {
                    MapParcelable m = new MapParcelable();
                    // The restored map is always a HashMap, whatever Map type was written.
                    m.data = source.readHashMap(MapParcelable.class.getClassLoader());
                    return m;
                }

                @Override
                public MapParcelable[] newArray(int size) {
                    return null;
                }
            };
}
