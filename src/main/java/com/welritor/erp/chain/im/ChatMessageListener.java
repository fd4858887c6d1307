/*
 * Receives messages from the Hyphenate SDK and fans them out to notifications, order reminders and
 * the app's RxBus. A normal message gets a status-bar notification when no activity is in the
 * foreground, and an O2O custom message also adds an order reminder. Every message is then posted
 * as a NewMessageEvent. Command messages are posted too, with an extra flag, and the read,
 * delivery and change callbacks do nothing.
 */
package com.welritor.erp.chain.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.IMHelper;
import com.hyphenate.chatuidemo.event.NewMessageEvent;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.NotificationModel;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.erp.chain.action.AppModuleManager;

import java.util.List;

public class ChatMessageListener implements EMMessageListener {

    private BroadcastReceiver connectReceiver = null;
    private Context context;

    public ChatMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // in background, do not refresh UI, notify it in notification bar
            if (!EaseUI.getInstance().hasForegroundActivies()) {
                // Tapping the notification fires the ACTION_CHAT intent, with the sender's id as
                // key_chat_id.
                Intent chatIntent = new Intent("ACTION_CHAT");
                chatIntent.putExtra("key_chat_id", message.getFrom());
                chatIntent.putExtra("NEED_AVATAR", false);

                NotificationModel model;
                model = new NotificationModel.Builder().buildIntent(chatIntent).build();
                IMHelper.getInstance().getNotifier().onNewMsg(message, model);
            }
            // Custom-data parsing and reminder creation sit in a try block, so an exception is
            // printed and the message is still posted to the bus below, and later messages in the
            // list are still handled.
            try {
                MessageObject.CustomMessageData customMessageData = new MessageObject.CustomMessageData(message);
                if (TextUtils.equals(customMessageData.customMessageType, "O2O")) {
                    // O2O messages also ring while the app is in the foreground
                    if (EaseUI.getInstance().hasForegroundActivies()) {
                        IMHelper.getInstance().getNotifier().onRingNewMessage(message);
                    }
                    // The ORDERID extension value of the O2O message is what gets passed to
                    // addReminder.
                    String orderId = customMessageData.getMessageExtend("ORDERID");
                    AppModuleManager.getInstance().addReminder(orderId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted for every message, whatever the foreground state or custom type.
            RxBus.getDefault().post(new NewMessageEvent(message));
        }

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Command messages are expected to carry an EMCmdMessageBody; the cast fails for any
            // other body type.
            EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
            final String action = cmdMsgBody.action();
            if (EaseUI.getInstance().hasForegroundActivies()) {
            } else {
            }

            // Only this action gives visible feedback: a long toast showing the em_apns_ext string
            // attribute, or "conference call" when that attribute is absent.
            if (action.equals("__Call_ReqP2P_ConferencePattern")) {
                String title = message.getStringAttribute("em_apns_ext", "conference call");
                Toast.makeText(context, title, Toast.LENGTH_LONG).show();
            }
            // Unlike normal messages, each command message is posted with the extra true argument,
            // whatever its action.
            RxBus.getDefault().post(new NewMessageEvent(message, true));
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
