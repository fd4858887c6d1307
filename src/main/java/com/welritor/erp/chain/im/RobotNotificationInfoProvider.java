/*
 * Supplies the notification text and ringtone for incoming IM messages, building on IMHelper's
 * default provider. The text uses the sender's nickname from the local contacts store, and O2O
 * messages may get a per-sender ringtone from SoundResolver.
 */
package com.welritor.erp.chain.im;

import android.content.Context;
import android.net.Uri;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.IMHelper;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.ContactEntity;

/**
 * 消息展示内容提供者
 */
public class RobotNotificationInfoProvider extends IMHelper.DefaultEaseNotificationInfoProvider {

    public RobotNotificationInfoProvider(Context context) {
        super(context);
    }

    /**
     * 消息内容
     * 默认内容为  fromUsersNum: fromMessage
     */
    @Override
    public String getDisplayedText(EMMessage message) {
        String ticker = EaseCommonUtils.getMessageDigest(message, currContext);
        if (message.getType() == EMMessage.Type.TXT) {
            // Bracketed tokens of two or three characters are replaced, so "ok [abc]" becomes "ok
            // [表情]", while "[a]" and "[abcd]" stay as they are.
            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
        }

        // The sender id serves as the name when no contact is stored for it.
        String nickName = message.getFrom();
        ContactEntity contactEntity = MessagesStorage.getInstance().getContactByKey(message.getFrom());
        if (contactEntity != null) {
            nickName = contactEntity.getNickname();
        }

        // A message that mentions the current user uses the at_your_in_group format with the
        // nickname and leaves out the message text.
        if (EaseAtMessageHelper.get().isAtMeMsg(message)) {
            return String.format(currContext.getString(R.string.at_your_in_group), nickName);
        }

        return nickName + ": " + ticker;
    }

    @Override
    public Uri getRingtoneUri(EMMessage message) {
        Uri ringtoneUri;
        // O2O messages play a per-sender sound from SoundResolver; all others, and senders it has
        // no sound for, use the inherited ringtone.
        int soundResId = RobotMessageUtils.isO2OMessage(message) ? SoundResolver.getInstance().getResId(message.getFrom()) : 0;
        if (soundResId != 0) {
            ringtoneUri = EaseNotifier.createCustomRingtoneUri(currContext, soundResId);
        } else {
            ringtoneUri = super.getRingtoneUri(message);
        }
        return ringtoneUri;
    }
}
