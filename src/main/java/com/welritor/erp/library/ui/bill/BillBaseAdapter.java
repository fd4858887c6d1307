/*
 * Base RecyclerView adapter for bill screens. It keeps a BillDataTable built from an RCPDataTable
 * and a list of column-name lines that subclasses fill. It maps view types to four abstract holder
 * factories, and subclasses choose the view type for each position in getItemViewType and do the
 * binding.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

public abstract class BillBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Each entry is an array of column names that makes up one layout line; subclasses fill it,
     * because the base setTable never touches it.
     */
    protected final List<String[]> rows = new ArrayList<>();
    protected BillDataTable billTable;

    public BillBaseAdapter(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Replaces the wrapper with one built on the new table and refreshes every item; a null table
     * gives an empty wrapper with no rows.
     */
    public void setTable(RCPDataTable table) {
        billTable = new BillDataTable(table);
        notifyDataSetChanged();
    }

    public BillDataTable getBillTable() {
        return billTable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0 is the tip, 1 a detail row and 2 a total row; any other value falls through
        // to the placeholder factory.
        if (viewType == 0) {
            holder = createTipHolder(parent, viewType);
        } else if (viewType == 2) {
            holder = createTotalHolder(parent, viewType);
        } else if (viewType == 1) {
            holder = createDetailHolder(parent, viewType);
        } else {
            holder = createPlaceholderHolder(parent, viewType);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder createTipHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createTotalHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createDetailHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createPlaceholderHolder(ViewGroup parent, int viewType);

}
