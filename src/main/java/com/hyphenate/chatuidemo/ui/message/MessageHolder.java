/*
 * ViewHolder generic over its item view type, so the constructor accepts only V.
 */
package com.hyphenate.chatuidemo.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MessageHolder<V extends View> extends RecyclerView.ViewHolder {

    public MessageHolder(V itemView) {
        super(itemView);
    }
}
