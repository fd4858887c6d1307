/*
 * Holds the column layout as a list of children, each naming a data set by label, with a position,
 * a shown flag and a fixed flag. GridChart builds and reads it, sorting it by position before use,
 * and the layout can travel in a Parcel.
 */
package com.welritor.extend.chart.charts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The grid's column layout, saved per report: each column by name with its place, whether it shows
 * and whether it is fixed at the left.
 */
public class GridChartTemplate implements Parcelable {

    /**
     * The list is in position order only after sort; addChild appends children as given.
     */
    private ArrayList<Child> childes = new ArrayList<>();

    public GridChartTemplate() {
    }

    void addChild(Child child) {
        childes.add(child);
    }

    public Child getChild(int index) {
        return childes.get(index);
    }

    public int getChildesCount() {
        return childes.size();
    }

    public void sort() {
        // Collections.sort is stable, so children with equal positions keep their order.
        Collections.sort(childes, new Comparator<Child>() {
            @Override
            public int compare(Child a, Child b) {
                return a.position < b.position ? -1 : a.position == b.position ? 0 : 1;
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each child is written by Child.writeToParcel and read back through Child.CREATOR in the
        // same order.
        dest.writeTypedList(childes);
    }

    public static final Creator<GridChartTemplate> CREATOR = new Creator<GridChartTemplate>() {
        @Override
        public GridChartTemplate createFromParcel(Parcel in) {
            GridChartTemplate template = new GridChartTemplate();
            // Reads straight into the new template's own list.
            in.readTypedList(template.childes, Child.CREATOR);
            return template;
        }

        @Override
        public GridChartTemplate[] newArray(int size) {
            return new GridChartTemplate[size];
        }
    };

    public static class Child implements Parcelable {
        public String name;
        /**
         * Sort key; GridChart numbers the shown columns first, from 0.
         */
        public int position;
        public boolean enableDisplay = true;
        public boolean isFix;

        Child(String name, int position, boolean enableDisplay, boolean isFix) {
            this.name = name;
            this.position = position;
            this.enableDisplay = enableDisplay;
            this.isFix = isFix;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(position);
            // Booleans are written as 1 and 0; any other value reads back as false.
            dest.writeInt(enableDisplay ? 1 : 0);
            dest.writeInt(isFix ? 1 : 0);
        }

        public static final Creator<Child> CREATOR = new Creator<Child>() {
            @Override
            public Child createFromParcel(Parcel in) {
                // Arguments are evaluated left to right, so the reads follow the write order:
                // name, position, shown flag, fixed flag.
                return new Child(in.readString(), in.readInt(), in.readInt() == 1, in.readInt() == 1);
            }

            @Override
            public Child[] newArray(int size) {
                return new Child[size];
            }
        };
    }
}
