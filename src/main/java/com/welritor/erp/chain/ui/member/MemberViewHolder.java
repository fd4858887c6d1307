/*
 * A plain RecyclerView holder that the member list providers use to carry their cell views.
 */
package com.welritor.erp.chain.ui.member;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MemberViewHolder extends RecyclerView.ViewHolder {
    public MemberViewHolder(View itemView) {
        super(itemView);
    }
}
