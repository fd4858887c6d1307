/*
 * Chat screen built on CustomChatFragment that supplies app-specific pieces: the message listener,
 * contact lookup through MessagesStorage, wrapping of messages in O2OMessageObject, long-press
 * menus, extend-menu actions, and custom rows for call messages. Item ids from
 * onExtendMenuItemClick double as request codes, so 11 (image grid) and 12 (file pick) come back
 * through onActivityResult, while 13 and 14 start calls directly. In onActivityResult, request
 * code 14 is instead read as a context-menu result, where resultCode holds the chosen action. On
 * creation the fragment registers its chat id with MessageStateHelper as the current chat.
 */
package com.welritor.erp.chain.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.db.entity.IChatUser;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.ui.ImageGridActivity;
import com.hyphenate.chatuidemo.ui.VideoCallActivity;
import com.hyphenate.chatuidemo.ui.VoiceCallActivity;
import com.hyphenate.chatuidemo.ui.message.CustomChatFragment;
import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.widget.ChatRowVoiceCall;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.PathUtil;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.im.ChatMessageListener;
import com.welritor.erp.chain.im.MessageStateHelper;
import com.welritor.erp.chain.im.O2OMessageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ChatFragment extends CustomChatFragment implements CustomChatFragment.EaseChatFragmentHelper {
    /**
     * When true, onSetMessageAttributes adds the em_robot_message attribute to each message passed
     * to it.
     */
    private boolean robotMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the base fragment is created, this chat's id is recorded as the current chat in
        // MessageStateHelper.
        MessageStateHelper.setCurrentChat(getCurrChatId());
    }

    @Override
    protected String getCurrUserIdForMySelf() {
        // The local user's id is the constant "user001".
        return "user001";
    }

    @Override
    protected EMMessageListener initEMMessageListener() {
        // The base fragment receives its message events through a new ChatMessageListener tied to
        // the host activity.
        return new ChatMessageListener(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // The attribute is only added when the flag is set, so other messages carry no
        // em_robot_message key at all.
        if (robotMessage) {
            message.setAttribute("em_robot_message", robotMessage);
        }
    }

    @Override
    protected boolean enableAutoMakeMessageReaded() {
        IChatUser user = getChatUser();
        // If no contact is found for this chat, messages default to being marked read
        // automatically.
        return user != null ? user.enableAutoMakeReaded() : true;
    }

    @Override
    protected MessageObject convertEMMessage(EMMessage ext, EMMessage attach) {
        return buildMessage(ext, attach);
    }

    /**
     * Wraps ext in an O2OMessageObject and lets it compare itself against attach. Subclasses can
     * override this to return their own variant.
     */
    protected O2OMessageObject buildMessage(EMMessage ext, EMMessage attach) {
        O2OMessageObject messageObject = new O2OMessageObject(ext);
        messageObject.compareMessage(attach);
        return messageObject;
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
        //头像点击事件
    }

    @Override
    public void onAvatarLongClick(String username) {
        //头像长按事件
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        //消息框长按
        String[] items;
        // Copy is offered only for text messages, because the copy branch casts the body to
        // EMTextMessageBody.
        if (message.getType() == EMMessage.Type.TXT) {
            items = new String[]{"删除", "复制"};
        } else {
            items = new String[]{"删除"};
        }
        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the tapped index in items: 0 deletes and 1 copies. Index 1
                        // exists only in the two-item text menu.
                        if (which == 0) {
                            getCurrConversation().removeMessage(message.getMsgId());
                            // The list is refreshed with true after removal, the same call used
                            // for the delete result in onActivityResult.
                            refreshMessageList(true);
                        } else if (which == 1) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // This copies the smiley-rendered text through the older setText API,
                            // whereas the copy result in onActivityResult stores the raw body text
                            // as a plain-text clip.
                            clipboard.setText(EaseSmileUtils.getSmiledText(getActivity(), ((EMTextMessageBody) message.getBody()).getMessage()));
                        }
                    }
                })
                .create().show();
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Item ids 11 and 12 are reused as request codes, so their results arrive in the matching
        // cases of onActivityResult.
        switch (itemId) {
            case 11:
                Intent imgIntent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(imgIntent, 11);
                break;
            case 12:
                pickFile();
                break;
            case 13:
                startVoiceCall();
                break;
            case 14:
                startVideoCall();
                break;
            default:
                break;
        }
        // Returns false for every item id, including those it handled.
        return false;
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    protected void onMessageStateChanged() {
        // Any message state change re-renders the list with refreshMessageList(false), unlike
        // deletions, which pass true.
        refreshMessageList(false);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
            final String action = cmdMsgBody.action();//获取自定义action
        }
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base fragment handles the result first, before the request codes below are checked.
        super.onActivityResult(requestCode, resultCode, data);
        // 14: result of the message context menu
        if (requestCode == 14) {
            // Here resultCode carries the chosen menu action (1 copy, 2 delete, 3 forward), not a
            // success flag. contextMenuMessage and clipboard are not declared in this class.
            switch (resultCode) {
                case 1: // 复制消息
                    EMTextMessageBody txtBody = (EMTextMessageBody) contextMenuMessage.getBody();
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, txtBody.getMessage()));
                    break;
                case 2: // 删除消息
                    getCurrConversation().removeMessage(contextMenuMessage.getMsgId());
                    refreshMessageList(true);
                    break;

                case 3: // 转发消息
                    Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                    // The forward screen receives only the message id, under the "forward_msg_id"
                    // extra.
                    intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
        // This check runs independently of the block above. RESULT_OK is -1, so it never matches
        // the 1–3 menu codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                    if (data != null) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        // The thumbnail is named "thvideo" followed by the current time in
                        // milliseconds and stored under the image path, so results arriving in
                        // different milliseconds get distinct files.
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo"
                                + System.currentTimeMillis());
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            // A null result or a write error throws inside the try and is only
                            // logged.
                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                            // The frame is written as JPEG at quality 100.
                            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;

                case 12:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                        }
                    }
                    break;
                case 15:
                    if (data != null) {
                        String username = data.getStringExtra("username");
                    }

                    break;
                default:
                    break;
            }
        }

    }

    protected void pickFile() {//选择文件
        Intent intent;

        // Below API 19, any openable file of any MIME type can be chosen. From 19 up, ACTION_PICK
        // on the external images store limits the choice to images.
        if (Build.VERSION.SDK_INT < 19) { // 19以下
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
            intent.setType("*/*");// 查看类型
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Request code 12 is matched by case 12 in onActivityResult.
        startActivityForResult(intent, 12);

    }

    protected void startVoiceCall() {
        // The call screen opens only while EMClient reports a connection. Otherwise a short toast
        // is shown.
        if (!EMClient.getInstance().isConnected()) {
            Toast.makeText(getActivity(), com.welritor.erp.chain.R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            // The chat id is sent as both username and nickName, and isComingCall false marks the
            // call as outgoing.
            startActivity(new Intent(getActivity(), VoiceCallActivity.class)
                    .putExtra("username", getCurrChatId())
                    .putExtra("nickName", getCurrChatId())
                    .putExtra("isComingCall", false));
        }
    }

    /**
     * Follows the same connection check and extras as startVoiceCall, but opens VideoCallActivity.
     */
    protected void startVideoCall() {
        if (!EMClient.getInstance().isConnected()) {
            Toast.makeText(getActivity(), com.welritor.erp.chain.R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class)
                    .putExtra("username", getCurrChatId())
                    .putExtra("nickName", getCurrChatId())
                    .putExtra("isComingCall", false));
        }
    }

    @Override
    protected IChatUser getUser(String chatId) {
        // enableAutoMakeMessageReaded treats a null result from this lookup as auto-read enabled.
        return MessagesStorage.getInstance().getContactByKey(chatId);
    }

    @Override
    protected void onReceiveCardMessageActionPost(MessageObject.MessageAction action, String params, String currUserId) {
        // Card message actions are handed to MessageStateHelper along with the fragment's context.
        MessageStateHelper.handleAction(getContext(), action, params, currUserId);
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new ChatRowProvider();
    }

    /**
     * Gives text messages flagged as voice or video calls their own row types. Both kinds are
     * drawn with ChatRowVoiceCall.
     */
    private final class ChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            if (message.getType() == EMMessage.Type.TXT) {
                // 语音通话消息
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);
                }
                // 视频通话消息
                else if (message.getBooleanAttribute("is_video_call", false)) {
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);
                }
            }
            // Returns null for every message that is neither a voice nor a video call.
            return null;
        }

        @Override
        public int getCustomChatRowTypeCount() {
            // Declares 12 custom types, of which getCustomChatRowType returns only 0 through 4.
            return 12;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            if (message.getType() == EMMessage.Type.TXT) {
                // 语音通话类型
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    // Type numbers split by direction: voice calls get 2 when received and 1 when
                    // sent, and video calls get 4 and 3. For example, an outgoing video-call text
                    // message gets 3, and any other message gets 0.
                    return message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
                }
                // 视频通话类型
                else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
                }
            }
            return 0;
        }

    }

}
