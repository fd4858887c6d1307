/*
 * Wraps the IM client's one-time setup and its login behind one shared instance. init must run
 * first, because it is the only place the client gets its app key; it also readies the notifier
 * and registers whatever connection and message listeners the provider supplies. login then works
 * on that same client. The notifier is owned here, and its texts and sound come from whatever is
 * set through setEaseNotificationInfoProvider, for which DefaultEaseNotificationInfoProvider is
 * one ready-made choice.
 */
package com.hyphenate.chatuidemo;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;

/**
 * Sets up the IM client for the app: the app key, the app's connection and message listeners, the
 * new-message notifier and its texts, and the login of the company's IM account.
 */
public class IMHelper {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final IMHelper instance = new IMHelper();
    private final EaseNotifier notifier = new EaseNotifier();

    public interface MessageListenerProvider {
        EMConnectionListener onCreateCustomConnectionListener();

        EMMessageListener onCreateCustomMessageListener();
    }

    public static IMHelper getInstance() {
        return instance;
    }

    /**
     * The listeners the provider returns (null for none) stay registered for the app's lifetime.
     */
    public void init(Context context, String appKey, MessageListenerProvider provider) {
        // The client is set up before any listener is added to it. provider must not be null,
        // because both of its methods are called.
        EMClient.getInstance().init(context, appKey);
        notifier.init(context);
        EMConnectionListener connectionListener = provider.onCreateCustomConnectionListener();
        if (connectionListener != null) {
            EMClient.getInstance().addConnectionListener(connectionListener);
        }
        EMMessageListener messageListener = provider.onCreateCustomMessageListener();
        if (messageListener != null) {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        }
    }

    public void setEaseNotificationInfoProvider(EaseNotifier.EaseNotificationInfoProvider provider) {
        notifier.setNotificationInfoProvider(provider);
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    /**
     * The IM account names the server hands out are unique across companies; a different account
     * logged in before (another company or user) is logged out first.
     */
    public void login(String companyCode, String userName, String password, EMCallBack callback) {
        EMClient client = EMClient.getInstance();
        // Only a stored session for a different user name is logged out. The same user logging in
        // again keeps the session, and with no earlier login the call goes straight to login,
        // whose result reaches callback.
        if (client.isLoggedInBefore() && !TextUtils.equals(client.getCurrentUser(), userName)) {
            client.logout(false);
        }
        client.login(userName, password, callback);
    }

    /**
     * Notification text "sender: digest" and the system notification sound.
     */
    public static class DefaultEaseNotificationInfoProvider implements EaseNotifier.EaseNotificationInfoProvider {
        protected final Context currContext;

        public DefaultEaseNotificationInfoProvider(Context context) {
            currContext = context;
        }

        @Override
        public String getDisplayedText(EMMessage message) {
            // For example, a message from "u1" whose digest is "hi" shows "u1: hi".
            return message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, currContext);
        }

        @Override
        public Uri getRingtoneUri(EMMessage message) {
            // Every message gets the same system notification sound.
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }
}
