/*
 * Plain RecyclerView.ViewHolder that wraps any item view and adds no state.
 */
package com.hyphenate.chatuidemo.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class Holder extends RecyclerView.ViewHolder {
    public Holder(View view) {
        super(view);
    }
}
