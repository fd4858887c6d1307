/*
 * A RecyclerView holder typed by its item view class, adding nothing to the base holder.
 */
package com.welritor.erp.library.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GenericViewHolder<V extends View> extends RecyclerView.ViewHolder {

    public GenericViewHolder(V itemView) {
        super(itemView);
    }

}
