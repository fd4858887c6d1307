/*
 * Wraps any cell view so a RecyclerView adapter can hold and recycle it.
 */
package com.welritor.erp.library.ui.cells;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CellViewHolder extends RecyclerView.ViewHolder {
    public CellViewHolder(View itemView) {
        super(itemView);
    }
}
