/*
 * RecyclerView holder with no fields of its own; it only wraps the item view it is given.
 */
package com.welritor.erp.chain.ui.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DashboardViewHolder extends RecyclerView.ViewHolder {
    public DashboardViewHolder(View itemView) {
        super(itemView);
    }
}
