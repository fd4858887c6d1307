/*
 * Base row for chat messages. It is a vertical layout in which subclasses may first add views
 * through onCreateChatContentBefore, followed by the chatContent box that they fill in init and
 * bindMessage.
 */
package com.hyphenate.chatuidemo.ui.message.cell;

import android.content.Context;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.message.MessageBaseObject;
import com.welritor.android.ui.Components.LayoutHelper;

public abstract class ChatMessageCell<M extends MessageBaseObject> extends MessageCell<M> {

    /**
     * 聊天内容节点,子类通过添加内容项来完成消息的展示
     */
    protected LinearLayout chatContent;

    public ChatMessageCell(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // This runs from the constructor before chatContent exists and before any subclass
        // constructor body or field initializer. An override therefore must not touch chatContent.
        // Any subclass field it sets must have no initializer, or that initializer would overwrite
        // the value afterwards.
        onCreateChatContentBefore(context);
        chatContent = new LinearLayout(context);
        addView(chatContent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }


    /**
     * 聊天内容节点前绘制内容(同一日期提示,系统公告等)
     *
     * @param context
     */
    protected void onCreateChatContentBefore(Context context) {

    }

    /**
     * 初始化
     *
     * @param context
     * @param showTime 是否需要显示时间
     */
    public abstract void init(Context context, boolean showTime);


    public void ignoreMessage(M messageObject) {
        // Only chatContent is passed along with the message's needIgnore flag, not the views added
        // before it.
        ignoreMessage(chatContent, messageObject.needIgnore());
    }

    /**
     * 更新头像是否显示
     *
     * @param hasAvatar
     */
    public abstract void updateAvatar(boolean hasAvatar);
}
