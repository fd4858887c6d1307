/*
 * Groups the column layout record, the group type and the selection callback used between the
 * report grid and its host into one non-instantiable holder.
 */
package com.welritor.erp.library.ui.report;

/**
 * Types shared by the report grid and its host screen.
 */
public final class ReportGrid {
    /**
     * The private constructor keeps the holder from being instantiated, so it serves only as a
     * namespace for the nested types.
     */
    private ReportGrid() {
    }

    /** Layout of one grid column as a report template stores it. */
    public static class ColumnProperty {
        public int colIndex;
        public String colName;
        public boolean isHidden;
        public boolean isFix;
        public float width;
        public int position;
    }

    /** A row group of the grid. */
    public static class Group {
    }

    /**
     * The host implements this interface to learn which row group the user picked.
     */
    public interface Delegate {
        void onGroupSelected(Group group);
    }
}
