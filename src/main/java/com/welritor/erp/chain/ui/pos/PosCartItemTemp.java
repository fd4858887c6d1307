/*
 * Parcelable holder that pairs a cart goods entity with an optional extras Bundle so both can
 * travel in an Intent, as in the monitor-code exchange.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;

public class PosCartItemTemp implements Parcelable {
    public final PosCartGoodsEntity goods;
    public final Bundle extras;

    public static final Creator<PosCartItemTemp> CREATOR = new Creator<PosCartItemTemp>() {
        @Override
        public PosCartItemTemp createFromParcel(Parcel source) {
            return new PosCartItemTemp(source);
        }

        @Override
        public PosCartItemTemp[] newArray(int size) {
            return new PosCartItemTemp[size];
        }
    };

    /**
     * Reads goods and then extras, the same order writeToParcel writes them; changing one order
     * without the other misreads the parcel.
     */
    private PosCartItemTemp(Parcel in) {
        this.goods = in.readParcelable(PosCartGoodsEntity.class.getClassLoader());
        this.extras = in.readBundle(PosCartItemTemp.class.getClassLoader());
    }

    public PosCartItemTemp(PosCartGoodsEntity goods, Bundle extras) {
        this.goods = goods;
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(goods, flags);
        dest.writeBundle(extras);
    }
}
