/*
 * Holds the rows' x values and one GridDataSet per column, matched by position in each set's cell
 * list. GridChart reads cells by x index and data set index, finds columns by label, and grows the
 * data page by page through append.
 */
package com.welritor.extend.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid's data: the row labels (x values, the row numbers "1", "2", …) and one data set per
 * column.
 */
public class GridData<T extends GridEntry<?>> {

    private final ArrayList<String> xVals;
    private final ArrayList<GridDataSet<T>> dataSets;

    public GridData(List<String> xVals, List<GridDataSet<T>> dataSets) {
        // Copies both lists; getDataSets still returns the live list.
        this.xVals = new ArrayList<>(xVals);
        this.dataSets = new ArrayList<>(dataSets);
    }

    public String getXVal(int index) {
        return xVals.get(index);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public GridDataSet<T> getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<GridDataSet<T>> getDataSets() {
        return dataSets;
    }

    /**
     * Returns the index of the first data set with that label, or -1.
     */
    public int getIndexOfDataSet(String label, boolean ignoreCase) {
        for (int i = 0; i < dataSets.size(); i++) {
            String name = dataSets.get(i).getLabel();
            if (ignoreCase ? label.equalsIgnoreCase(name) : label.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public GridDataSet<T> getDataSetByLabel(String label, boolean ignoreCase) {
        int index = getIndexOfDataSet(label, ignoreCase);
        return index < 0 ? null : dataSets.get(index);
    }

    /**
     * Adds the rows of a further page: its cells go to the columns of the same label, its rows are
     * numbered on from the last one.
     */
    public void append(GridData<T> page) {
        int start = xVals.size();
        for (int i = 0; i < page.getXValCount(); i++) {
            // The page's own x values are ignored: 20 rows plus a page of 10 adds "21" to "30".
            xVals.add(String.valueOf(start + i + 1));
        }
        for (GridDataSet<T> dataSet : page.dataSets) {
            GridDataSet<T> target = getDataSetByLabel(dataSet.getLabel(), false);
            if (target != null) {
                // Page columns with no matching label are dropped; columns the page lacks get no
                // cells, so their new rows read as empty text.
                target.addAll(dataSet.getYVals());
            }
        }
    }
}
