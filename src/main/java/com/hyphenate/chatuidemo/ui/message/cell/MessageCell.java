/*
 * Base row view for chat messages. bindMessage keeps the bound message in messageObject for
 * subclasses to read. ignoreMessage dims a given view to half opacity or restores it to full
 * opacity.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.message.MessageBaseObject;
import com.welritor.android.ui.AnimationCompat.ViewProxy;

public abstract class MessageCell<M extends MessageBaseObject> extends LinearLayout {

    protected M messageObject;

    public MessageCell(Context context) {
        super(context);
    }

    public void bindMessage(M messageObject) {
        this.messageObject = messageObject;
    }

    public void ignoreMessage(View baseView, boolean isIgnore) {
        if (isIgnore) {
            ViewProxy.setAlpha(baseView, 0.5f);
        } else {
            ViewProxy.setAlpha(baseView, 1f);
        }
    }

    /**
     * Returns a fixed 16 for every caller; being static, it does not depend on any bound message.
     */
    public static int getMessageTextSize() {
        return 16;
    }
}
