/*
 * Plain RecyclerView holder that only wraps the cell AppIconProvider creates.
 */
package com.welritor.erp.chain.ui.appicon;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AppIconViewHolder extends RecyclerView.ViewHolder{

    public AppIconViewHolder(View itemView) {
        super(itemView);
    }
}
