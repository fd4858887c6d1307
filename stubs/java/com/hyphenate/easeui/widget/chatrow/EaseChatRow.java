// Stand-in for EaseUI (not served): a chat list row showing one message; the subclass builds its views in onSetUpView.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRow extends LinearLayout {
    protected final EMMessage message;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        // Ignores position and adapter, and calls onSetUpView from this constructor, so the
        // override runs before the subclass's own field initializers.
        onSetUpView();
    }

    protected abstract void onSetUpView();
}
