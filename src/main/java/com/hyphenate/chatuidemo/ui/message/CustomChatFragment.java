/*
 * Builds an abstract chat screen for single, group or chat-room conversations on top of the
 * EMClient chat SDK. onCreate reads the chat type and id from the arguments, opens the
 * conversation, registers one view provider per message kind, and subscribes to
 * notification-center and RxBus events. onCreateView builds the whole view tree in code, with a
 * custom-measured frame that fits the message list, the empty and progress views and the input
 * popups above the keyboard or emoji panel. Every data change goes through refreshMessageList,
 * which rebuilds the shared messages list off the main thread and hands it to the adapter.
 * Subclasses supply the SDK listener, user lookup and own id; the listener is added in onResume
 * and removed in onStop, and observers are removed in onDestroy.
 */
package com.hyphenate.chatuidemo.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.core.ChatNotificationCenter;
import com.hyphenate.chatuidemo.core.RxBusCenter;
import com.hyphenate.chatuidemo.core.VoicePlayController;
import com.hyphenate.chatuidemo.db.entity.ChatAttachMenu;
import com.hyphenate.chatuidemo.db.entity.IChatUser;
import com.hyphenate.chatuidemo.event.MessageActionEvent;
import com.hyphenate.chatuidemo.event.MessageStateChangedEvent;
import com.hyphenate.chatuidemo.event.NewMessageEvent;
import com.hyphenate.chatuidemo.ui.message.components.ChatAttachLayout;
import com.hyphenate.chatuidemo.ui.message.components.ChatInputEnterView;
import com.hyphenate.chatuidemo.ui.message.components.NoReplyChatCell;
import com.hyphenate.chatuidemo.ui.message.components.SizeNotifierFrameLayout;
import com.hyphenate.chatuidemo.ui.message.components.VoiceSendingCell;
import com.hyphenate.chatuidemo.ui.message.provider.EaseCardMessageForReceiveProvider;
import com.hyphenate.chatuidemo.ui.message.provider.EaseImageMessageForReceiveProvider;
import com.hyphenate.chatuidemo.ui.message.provider.EaseImageMessageForSendProvider;
import com.hyphenate.chatuidemo.ui.message.provider.EaseTextMessageForReceiveProvider;
import com.hyphenate.chatuidemo.ui.message.provider.EaseTextMessageForSendProvider;
import com.hyphenate.chatuidemo.ui.message.provider.EaseVoiceMessageForReceiveProvider;
import com.hyphenate.chatuidemo.ui.message.provider.EaseVoiceMessageForSendProvider;
import com.hyphenate.chatuidemo.ui.message.provider.MessageProvider;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.PathUtil;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.v2.MultiTypePool;
import me.drakeet.multitype.v2.TypePool;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclasses must implement initEMMessageListener, getUser and getCurrUserIdForMySelf. All three
 * are called from onCreate, before any view exists, so they cannot rely on the views built in
 * onCreateView.
 */
public abstract class CustomChatFragment extends Fragment implements EMMessageListener, NotificationCenter.NotificationCenterDelegate {

    protected static final String TAG = "CustomChatFragment";

    /**
     * Item id given to the overflow action-bar entry created in onCreateView;
     * handleActionBarMenuClick compares against it to toggle the attach panel in the input view.
     */
    private static final int chat_menu_attach = 14;

    /**
     * Values read from the "key_chat_type" argument, which defaults to single. Each one picks the
     * EMConversation type, the EMMessage chat type set on outgoing messages, and the extra setup
     * done at the end of onCreate.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    protected ClipboardManager clipboard;
    protected InputMethodManager inputManager;

    private int chatType;
    private EMConversation conversation;
    protected EaseChatFragmentHelper chatFragmentHelper;
    //user or group id
    private String chatId;
    /**
     * Changed only when the arguments contain "NEED_AVATAR". It is passed to the receive-side
     * providers alone, because send-side providers are registered without it.
     */
    private boolean needAvatar = true;
    private String userIdForMySelf;
    /**
     * Set on every long press so later context actions know which message was pressed; nothing
     * here clears it.
     */
    protected EMMessage contextMenuMessage;

    private IMMessageAdapter chatAdapter;

    private ChatMessageList chatListView;
    private FrameLayout progressView;
    private FrameLayout livePLayLayout;

    private FrameLayout emptyViewContainer;
    private VoiceSendingCell voiceSendingCell;

    protected static final int REQUEST_CODE_PICTURE = 2;
    protected static final int REQUEST_CODE_CAMERA = 1;

    private String currentPicturePath;

    private File cameraFile;

    /**
     * Paging guards for older history. loading blocks overlapping loads from rapid scroll
     * callbacks, and hasMore turns false once a load returns fewer than pagesize messages.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private boolean hasNewMsg = false;
    /**
     * Page size used by both the initial preload in onConversationInit and the scroll-triggered
     * loads; a page shorter than this means the database has no older messages.
     */
    private static final int pagesize = 30;
    private EMMessageListener messageListener;

	private ActionBar actionBar;
    private SizeNotifierFrameLayout fragmentView;
    private ChatInputEnterView chatEnterView;
    private ActionBarMenuItem menuItem;
    private ChatAttachLayout chatAttachAlert;
    private EMGroup chatGroup;
    private IChatUser chatUser;
    private IChatUser chatUserForMySelf;

    private FrameLayout bottomOverlay;
    private FrameLayout bottomOverlayChat;
    private TextView bottomOverlayText;
    private TextView bottomOverlayChatText;

    /**
     * Becomes true the first time refreshMessageList delivers a result on the main thread.
     */
    private boolean isFinish;

    /**
     * The single list instance the adapter was built with. refreshMessageList replaces its
     * contents in place with clear and addAll, so the adapter sees new data without being rebuilt.
     */
    private final List<MessageObject> messages = new ArrayList<>();

    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;

    /**
     * One id groups all RxBus subscriptions made by this fragment, so a single RxBusCenter.remove
     * call in unSubscribeEvent drops every one of them together.
     */
    private final int eventClassGuid = RxBusCenter.generateClassGuid();

    /**
     * Passed to every registered provider, so all cell clicks, long clicks and avatar taps from
     * the list arrive here.
     */
    private MessageProvider.ChatDelegate chatDelegate = new MessageProvider.ChatDelegate() {
        @Override
        public void onCellClick(EMMessage message) {
            if (message.getType() == EMMessage.Type.IMAGE) {

                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                Intent intent = new Intent(getActivity(), EaseShowBigImageActivity.class);
                // A local file means the image is already on disk and the viewer gets its URI.
                // Otherwise the viewer gets the message id and the expected local path so it can
                // fetch the image itself.
                File file = new File(imgBody.getLocalUrl());
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra("uri", uri);
                } else {
                    // 消息还没下载过
                    intent.putExtra("messageId", message.getMsgId());
                    intent.putExtra("localUrl", imgBody.getLocalUrl());
                }
                // A read receipt is sent only for received single-chat messages that are not yet
                // acked. Failures are printed and swallowed so the viewer still opens.
                if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
                        && message.getChatType() == EMMessage.ChatType.Chat) {
                    try {
                        EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startActivity(intent);
            }
            // The helper runs for every clicked message, including images after the viewer has
            // been launched, and its boolean result is not consulted.
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onMessageBubbleClick(message);
            }
        }

        @Override
        public void onCellLongClick(EMMessage message) {
            contextMenuMessage = message;
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onMessageBubbleLongClick(message);
            }
        }

        @Override
        public void onActionBtnClick(EMMessage message) {

        }

        @Override
        public void onAvatarClick(EMMessage message) {
            if (chatFragmentHelper != null) {
                // Received messages report the sender's id and sent ones report the user's own id.
                chatFragmentHelper.onAvatarClick(message.direct() == EMMessage.Direct.RECEIVE ? message.getFrom() : userIdForMySelf);
            }
        }
    };

    private Rect scrollRect = new Rect();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below depends on the arguments. The conversation, adapter, observers and
        // subscriptions are set up only when a bundle was supplied.
        Bundle bundle = getArguments();
        if (bundle != null) {
            chatType = bundle.getInt("key_chat_type", CHATTYPE_SINGLE);
            chatId = bundle.getString("key_chat_id");
            if (bundle.containsKey("NEED_AVATAR")) {
                needAvatar = bundle.getBoolean("NEED_AVATAR", true);
            }
            userIdForMySelf = getCurrUserIdForMySelf();
            chatUserForMySelf = getUser(userIdForMySelf);
            // The final true asks the SDK to create the conversation when none exists yet. Group
            // and chat-room ids map to their own conversation types.
            if (chatType == CHATTYPE_SINGLE) { // 单聊
                conversation = EMClient.getInstance().chatManager().getConversation(chatId, EMConversation.EMConversationType.Chat, true);
            } else {
                if (chatType == CHATTYPE_GROUP) {
                    conversation = EMClient.getInstance().chatManager().getConversation(chatId, EMConversation.EMConversationType.GroupChat, true);
                } else if (chatType == CHATTYPE_CHATROOM) {
                    conversation = EMClient.getInstance().chatManager().getConversation(chatId, EMConversation.EMConversationType.ChatRoom, true);
                }
            }

            // Seven providers are registered, each under a MessageObject multitype key: text,
            // image and voice for both directions, and card for the receive side only. The adapter
            // picks a provider per item by that key.
            TypePool typePool = new MultiTypePool();
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_TEXT_RECEIVE,
                    new EaseTextMessageForReceiveProvider(false, chatDelegate).needAvatar(needAvatar)
            );
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_TEXT_SEND,
                    new EaseTextMessageForSendProvider(false, chatDelegate)
            );
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_IMAGE_RECEIVE,
                    new EaseImageMessageForReceiveProvider(false, chatDelegate).needAvatar(needAvatar)
            );
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_IMAGE_SEND,
                    new EaseImageMessageForSendProvider(false, chatDelegate)
            );
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_CARD_RECEIVE,
                    new EaseCardMessageForReceiveProvider(false, chatDelegate).needAvatar(needAvatar)
            );
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_VOICE_SEND,
                    new EaseVoiceMessageForSendProvider(false, chatDelegate)
            );
            typePool.register(
                    MessageObject.MULTITYPE_MESSAGE_VOICE_RECEIVE,
                    new EaseVoiceMessageForReceiveProvider(false, chatDelegate).needAvatar(needAvatar)
            );

            // The adapter wraps the messages field itself, which is why refreshMessageList edits
            // that list instead of assigning a new one.
            chatAdapter = new IMMessageAdapter(messages, typePool);

            // Fourteen observer registrations, mirrored one for one in onDestroy.
            // didReceivedNotification reacts to new messages, profile changes and the four
            // voice-recording events.
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.onMessageChanged);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.updateInterfaces);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.didReceivedNewMessages);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.messagesRead);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.messagesDeleted);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.messageReceivedByServer);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.messageReceivedByAck);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.userProfileChanged);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.userBeerChanged);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.updateChatView);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.showVoice);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.prepareCancelVoice);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.resumeVoice);
            ChatNotificationCenter.getInstance().addObserver(this, ChatNotificationCenter.hideVoice);
            subscribeEvent();

            // getActivity is non-null here because onCreate runs after the fragment is attached.
            inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            // The subclass listener is kept here and only added to the chat manager in onResume,
            // so it receives SDK callbacks while the fragment is started.
            messageListener = initEMMessageListener();
            // For single chats the peer user is resolved now, because enableChat and updateTitle
            // read chatUser later without a null check. Groups load the cached group; chat rooms
            // join the room.
            if (chatType == CHATTYPE_SINGLE) {
                chatUser = getUser(chatId);
            } else {
                if (chatType == CHATTYPE_GROUP) {
                    onGroupChatCreation();
                } else {
                    onRoomChatCreation();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();

        // A vertical container holds the action bar, an optional 36dp strip shown through
        // ifShowLivPlayLayout, and the size-aware chat frame that fills the rest.
        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(context);

        actionBar = new ActionBar(context);
        contentView.addView(actionBar, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        actionBar.setTitleColor(Color.WHITE);
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white_24dp);
        livePLayLayout = new FrameLayout(getActivity());
        livePLayLayout.setBackgroundColor(0xffeeeeee);
        livePLayLayout.setMinimumHeight(AndroidUtilities.dp(36));
        livePLayLayout.setVisibility(View.GONE);

        contentView.addView(livePLayLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Overrides measurement and layout so the list, the empty badge and the input popups are
        // sized and placed against the space left above the soft keyboard or the emoji panel,
        // rather than the full frame height.
        this.fragmentView = new SizeNotifierFrameLayout(context) {
            // Filled in onMeasure with the input bar height and read in onLayout to lift the empty
            // badge, so onMeasure must run before onLayout in each pass.
            int inputFieldHeight = 0;

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                final int count = getChildCount();

                // A keyboard height of 20dp or less is treated as closed, and the emoji panel
                // padding becomes the bottom inset. With the keyboard closed and a 250px emoji
                // panel, the inset is 250.
                int keyboardSize = getKeyboardHeight();
                if (keyboardSize <= AndroidUtilities.dp(20)) {
                    keyboardSize = chatEnterView.getEmojiPadding();
                }
                setBottomClip(keyboardSize);


                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();
                    int childLeft;
                    int childTop;

                    // A gravity of -1 means none was set, so the child falls back to top-left
                    // placement.
                    int gravity = lp.gravity;
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.LEFT;
                    }

                    final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                    // Centering uses the free horizontal space plus the margin difference. With
                    // r-l = 1080, width 200 and no margins, childLeft = 440.
                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = r - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = lp.leftMargin;
                    }

                    // Vertical positions are computed inside the height minus the keyboard inset,
                    // so bottom-gravity children sit on top of the keyboard or emoji panel. With
                    // b-t = 1800, inset 600, height 150 and no margin, childTop = 1050.
                    switch (verticalGravity) {
                        case Gravity.TOP:
                            childTop = lp.topMargin + getPaddingTop();
                            break;
                        case Gravity.CENTER_VERTICAL:
                            childTop = ((b - keyboardSize - t) - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = ((b - keyboardSize - t) - height) - lp.bottomMargin;
                            break;
                        default:
                            childTop = lp.topMargin;
                    }

                    // The empty badge moves up by half the input height so it centers in the area
                    // above the input. Popup views start at the input bar's bottom edge and fill
                    // the inset area below it.
                    if (child == emptyViewContainer) {
                        childTop -= inputFieldHeight / 2;
                    } else if (chatEnterView.isPopupView(child)) {
                        childTop = chatEnterView.getBottom();
                    }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }

                // Called after every child is placed so listeners of the size-notifying frame
                // learn the current keyboard height.
                notifyHeightChanged();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                // The frame always takes its full spec size. Only the height given to children has
                // the top padding and the keyboard or emoji inset removed.
                setMeasuredDimension(widthSize, heightSize);
                heightSize -= getPaddingTop();

                int keyboardSize = getKeyboardHeight();
                int listHeight;
                if (keyboardSize <= AndroidUtilities.dp(20)) {
                    listHeight = heightSize - chatEnterView.getEmojiPadding();
                } else {
                    listHeight = heightSize - keyboardSize;
                }

                int count = getChildCount();

                // The input bar is measured first because its height is subtracted from the list
                // height, and the loop below then skips it.
                measureChildWithMargins(chatEnterView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                inputFieldHeight = chatEnterView.getMeasuredHeight();

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    if (child == chatEnterView) {
                        continue;
                    }
                    try {

                        // The list and progress view get the space above the input plus 2dp, never
                        // under 10dp. At density 3 with listHeight 1500 and an input of 120, the
                        // height is 1500 - 120 + 6 = 1386.
                        if (child == chatListView || child == progressView) {
                            int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                            int contentHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(AndroidUtilities.dp(10), listHeight - inputFieldHeight + AndroidUtilities.dp(2)), MeasureSpec.EXACTLY);
                            child.measure(contentWidthSpec, contentHeightSpec);
                        } else if (child == emptyViewContainer) {
                            int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                            int contentHeightSpec = MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY);
                            child.measure(contentWidthSpec, contentHeightSpec);
                        } else if (chatEnterView.isPopupView(child)) {
                            child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
                        } else {
                            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        }
                    } catch (Exception e) {
                        FileLog.e("tmessages", e);
                    }
                }
            }
        };

        contentView.addView(fragmentView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button and goes through finishChat, so open popups close
                // before the activity ends. Id 1 is ignored, and any other id goes to
                // handleActionBarMenuClick.
                if (id == -1) {
                    finishChat();
                } else if (id == 1) {

                } else {
                    handleActionBarMenuClick(id);
                }
            }
        });

        // The overflow item created here is later handed to the input view through
        // addToAttachLayout, which ties the action-bar button to the attach panel.
        ActionBarMenu actionMode = actionBar.createMenu();
        // 选项菜单

        menuItem = actionMode.addItem(chat_menu_attach, R.drawable.ic_msg_more).setAllowCloseAnimation(false);
        // The empty badge container has 48dp of bottom padding and consumes every touch it
        // receives. It starts invisible until updateEmpty decides.
        emptyViewContainer = new FrameLayout(context);
        emptyViewContainer.setPadding(0, 0, 0, AndroidUtilities.dp(48));
        emptyViewContainer.setVisibility(View.INVISIBLE);
        fragmentView.addView(emptyViewContainer, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView textView = new TextView(context);
        textView.setText("无消息");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.system_black);
        textView.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(1), AndroidUtilities.dp(7), AndroidUtilities.dp(1));
        emptyViewContainer.addView(textView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // initLayoutManager must run before bindAdapter and the scroll listener, which read
        // chatListView.layoutManager. With clipToPadding off, items scroll into the small top and
        // bottom padding.
        chatListView = new ChatMessageList(context);
        chatListView.initLayoutManager();
        chatListView.setClipToPadding(false);
        chatListView.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(3));
        fragmentView.setBackgroundColor(0xfff0f0f0);
        fragmentView.addView(chatListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));
        chatListView.bindAdapter(chatAdapter);
        chatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (chatEnterView != null) {
                }
                // State 1 is RecyclerView's dragging state. When the user starts dragging, the
                // keyboard, emoji popup and voice popup are all dismissed.
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(getActivity().getCurrentFocus());
                    chatEnterView.hideEmojiPopup();
                    chatEnterView.hideVoicePopup();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = chatListView.layoutManager.findFirstVisibleItemPosition();
                // NO_POSITION yields a count of 0, so an empty or unlaid list never starts a
                // history load.
                int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(chatListView.layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                if (visibleItemCount > 0) {
                    int totalItemCount = chatAdapter.getItemCount();
                    // A load starts once the first visible item is within 10 positions of the top.
                    // Its start value is the first item's getDialogId, or null when the list is
                    // empty, and the database read runs on the IO scheduler.
                    if (firstVisibleItem <= 10 && hasMore && !loading) {
                        loading = true;
                        RxObservable.just(messages.size() != 0 ? messages.get(0).getDialogId() : null)
                                .observeOn(Schedulers.io())
                                .map(new Func1<String, Boolean>() {
                                    @Override
                                    public Boolean call(String s) {
                                        List<EMMessage> _messages;
                                        try {
                                            if (chatType == CHATTYPE_SINGLE) {
                                                _messages = conversation.loadMoreMsgFromDB(s, pagesize);
                                            } else {
                                                _messages = conversation.loadMoreMsgFromDB(s, pagesize);
                                            }
                                        } catch (Exception e) {
                                            return false;
                                        }
                                        // A full page of 30 leaves hasMore true for another load.
                                        // A page of 12, or an empty result, sets hasMore false;
                                        // both of these paths clear loading.
                                        if (_messages.size() > 0) {
                                            if (_messages.size() != pagesize) {
                                                hasMore = false;
                                            }
                                            loading = false;
                                            return true;
                                        } else {
                                            hasMore = false;
                                            loading = false;
                                        }
                                        return false;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        // The rebuilt list now contains the older messages, and
                                        // jumpToLast is false so the list is not scrolled to the
                                        // end.
                                        if (aBoolean) {
                                            refreshMessageList(false);
                                        }
                                    }
                                });

                    }
                    updateMessagesVisisblePart();
                }
            }
        });

        // A 130dp centered indicator for voice recording, hidden until changeSendVoice receives
        // code 0.
        voiceSendingCell = new VoiceSendingCell(context);
        voiceSendingCell.setVisibility(View.GONE);
        fragmentView.addView(voiceSendingCell, LayoutHelper.createFrame(130, 130, Gravity.CENTER));

        // Full-size overlay with a spinner. updateEmpty shows it only when asked for progress
        // while the list is still empty.
        progressView = new FrameLayout(context);
        progressView.setVisibility(View.INVISIBLE);
        fragmentView.addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        View view = new View(context);
        view.setBackgroundResource(R.drawable.system_loader2);
        progressView.addView(view, LayoutHelper.createFrame(36, 36, Gravity.CENTER));

        ProgressBar progressBar = new ProgressBar(context);
        try {
            progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_animation));
        } catch (Exception e) {

        }
        progressBar.setIndeterminate(true);
        AndroidUtilities.setProgressBarAnimationDuration(progressBar, 1500);
        progressView.addView(progressBar, LayoutHelper.createFrame(32, 32, Gravity.CENTER));

        // If the view is being recreated, the previous input view is torn down before the new one
        // replaces it.
        if (chatEnterView != null) {
            chatEnterView.onDestroy();
        }
        chatEnterView = new ChatInputEnterView(getActivity(), fragmentView, true, chatType);
        // Inserted just before the last child, the progress view, which keeps drawing above the
        // input. The children are then the empty badge, the list, the voice cell, the input and
        // the progress view.
        fragmentView.addView(chatEnterView, fragmentView.getChildCount() - 1, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        // When the subclass disables chatting, the input stays in the tree but is hidden, and a
        // no-reply cell is inserted in the same slot before the progress view.
        if (!enableChat()) {
            chatEnterView.setVisibility(View.GONE);
            NoReplyChatCell chatCell = new NoReplyChatCell(context);
            fragmentView.addView(chatCell, fragmentView.getChildCount() - 1, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        }

        // Wires the attach button, chat id and attach entries into the input. getAttachMenu is
        // overridable, but processSelectedAttach only acts on ids 100 and 101.
        chatEnterView.addToAttachLayout(menuItem);
        chatEnterView.setDialogId(chatId);
        chatEnterView.setAttachValue(getAttachMenu());
        chatEnterView.setDelegate(new ChatInputEnterView.ChatActivityEnterViewDelegate() {
            @Override
            public void onMessageSend(String message) {
                // Typed text goes to sendMessageForText, which ignores an empty string.
                sendMessageForText(message);
            }

            @Override
            public void needSendTyping() {

            }

            @Override
            public void onTextChanged(CharSequence text, boolean bigChange) {

            }

            @Override
            public void onAttachButtonHidden() {

            }

            @Override
            public void onAttachButtonShow() {

            }

            @Override
            public void onWindowSizeChanged(int size) {

            }

            @Override
            public void didPressedAttachButton(ChatAttachMenu value) {
                // Attach entries picked in the panel are dispatched by id in
                // processSelectedAttach.
                processSelectedAttach(value);
            }

            @Override
            public void needClearVoicePlay() {
                VoicePlayController.getInstance().stopPlayVoice();
            }

            @Override
            public void onVoiceMessageSend(final String path, final String toId, final int duration, final boolean needEncrypt) {
                // The voice file check and the send run on the IO scheduler. The message goes to
                // chatId and stays a single-chat message unless the chat type is group or room.
                // The list refreshes and jumps to the end only if the send was issued without an
                // exception.
                RxObservable.just(new Pair<String, Integer>(path, duration))
                        .observeOn(Schedulers.io())
                        .map(new Func1<Pair<String, Integer>, Boolean>() {
                            @Override
                            public Boolean call(Pair<String, Integer> args) {
                                File file = new File(args.first);
                                if (!file.exists()) {
                                    return false;
                                }
                                try {
                                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                                    if (CustomChatFragment.this.chatType == CHATTYPE_GROUP) {
                                        message.setChatType(EMMessage.ChatType.GroupChat);
                                    } else if (CustomChatFragment.this.chatType == CHATTYPE_CHATROOM) {
                                        message.setChatType(EMMessage.ChatType.ChatRoom);
                                    }
                                    message.setTo(chatId);
                                    EMVoiceMessageBody body = new EMVoiceMessageBody(new File(args.first), args.second);
                                    message.addBody(body);
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                    return true;
                                } catch (Exception e) {
                                    return false;
                                }
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    refreshMessageList(true);
                                }
                            }
                        });
            }

        });

        // A clickable 48dp strip added above the input's edit area.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setClickable(true);

        chatEnterView.addTopView(frameLayout, AndroidUtilities.dp(48));

        // White 48dp bar placed over the input area. Being focusable and clickable, it takes taps
        // itself whenever it is made visible.
        bottomOverlay = new FrameLayout(context);
        bottomOverlay.setBackgroundColor(0xffffffff);
        bottomOverlay.setVisibility(View.INVISIBLE);
        bottomOverlay.setFocusable(true);
        bottomOverlay.setFocusableInTouchMode(true);
        bottomOverlay.setClickable(true);
        fragmentView.addView(bottomOverlay, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM));

        bottomOverlayText = new TextView(context);
        bottomOverlayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bottomOverlayText.setTextColor(0xff7f7f7f);
        bottomOverlay.addView(bottomOverlayText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Second bottom bar; updateBottomOverlay keeps it invisible.
        bottomOverlayChat = new FrameLayout(context);
        bottomOverlayChat.setBackgroundColor(0xfffbfcfd);
        bottomOverlayChat.setVisibility(View.INVISIBLE);
        fragmentView.addView(bottomOverlayChat, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM));
        bottomOverlayChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        bottomOverlayChatText = new TextView(context);
        bottomOverlayChatText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        bottomOverlayChatText.setTextColor(0xff3e6fa1);
        bottomOverlayChat.addView(bottomOverlayChatText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Runs before any messages have loaded, so updateEmpty(false) shows the empty badge until
        // the first refresh fills the list.
        updateContactStatus();
        updateBottomOverlay();
        updateEmpty(false);
        return contentView;
    }

    public FrameLayout getLivPlayLayout() {
        return livePLayLayout;
    }

    /**
     * Guarded because the strip exists only after onCreateView has run.
     */
    public void ifShowLivPlayLayout(boolean showLivePLayLayout) {
        if (livePLayLayout != null) {
            livePLayLayout.setVisibility(showLivePLayLayout ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chat rooms skip the read marking, preload, title and menu setup here; their messages
        // first appear through the refresh in onResume.
        if (chatType != CHATTYPE_CHATROOM) {
            onConversationInit();
        }
    }

    /**
     * Called once in onCreate. The returned listener may be null, in which case onResume and
     * onStop skip SDK registration.
     */
    protected abstract EMMessageListener initEMMessageListener();

    protected void onConversationInit() {
        // The unread count is read before markAllMessagesAsRead runs; in the other order hasNewMsg
        // would always end up false.
        if (conversation.getUnreadMsgCount() > 0) {
            hasNewMsg = true;
        } else {
            hasNewMsg = false;
        }
        if (enableAutoMakeMessageReaded()) {
            conversation.markAllMessagesAsRead();
        }
        final List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // A preload happens only when memory holds fewer messages than the database and fewer than
        // a page. With 5 in memory and 200 stored, 30 more are loaded starting from the first
        // in-memory id; with 40 in memory, nothing is loaded.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            if (chatType == CHATTYPE_SINGLE) {
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            } else {
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            }
        }
        updateTitle();
        checkActionBarMenu();
        refreshMessageList(false);
    }

    /**
     * Entries 100 and 101 are the ones processSelectedAttach maps to the camera and the gallery.
     */
    protected List<ChatAttachMenu> getAttachMenu() {
        List<ChatAttachMenu> value = new ArrayList<>();
        value.add(new ChatAttachMenu(100, "拍照", R.drawable.ease_chat_takepic_selector, -1));
        value.add(new ChatAttachMenu(101, "相册", R.drawable.ease_chat_image_selector, -1));

        return value;
    }

    protected boolean enableAutoMakeMessageReaded() {
        return true;
    }

    /**
     * Only single chats can be disabled, through the peer's own flag. This is evaluated in
     * onCreateView, so chatUser must already be set from onCreate.
     */
    protected boolean enableChat() {
        if (chatType == CHATTYPE_SINGLE) {
            return chatUser.enableChat();
        }
        return true;
    }

    /**
     * Used for both the current user and, in single chats, the peer; enableChat and updateTitle
     * use the result without checking for null.
     */
    protected abstract IChatUser getUser(String id);

    protected abstract String getCurrUserIdForMySelf();

    private void handleEmptyHistory() {
        new AlertDialog.Builder(getActivity())
                .setTitle("是否清除聊天记录?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除消息
                        EMClient.getInstance().chatManager().deleteConversation(chatId, true);
                        refreshMessageList(false);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();

    }

    /**
     * Makes the overflow item visible and then updates the title.
     */
    private void checkActionBarMenu() {
        if (menuItem != null) {
            menuItem.setVisibility(View.VISIBLE);
        }
        updateChatAvatarContainer();

    }

    private void updateChatAvatarContainer() {
        if (chatType == CHATTYPE_GROUP) {

        }
        updateTitle();
    }

    public IChatUser getChatUser() {
        return chatUser;
    }

    private void createChatAttachView() {
        // Created on first use and reused afterwards.
        if (chatAttachAlert == null) {
            chatAttachAlert = new ChatAttachLayout(getActivity());
        }
    }

    private void processSelectedAttach(ChatAttachMenu value) {
        // The voice popup is closed before the camera or gallery activity is launched over it.
        chatEnterView.hideVoicePopup();
        if (value.id == 100) {
            selectPicFromCamera();
        } else if (value.id == 101) {
            selectPicFromLocal();
        }
    }


    private void handleActionBarMenuClick(int id) {
        if (id == 0) {
            openProfileActivity();
        } else if (id == chat_menu_attach) {
            chatEnterView.updateAttchView();
        }
    }

    private void finishChat() {
        // The activity finishes only when onBackPressed had nothing left to dismiss.
        if (onBackPressed()) {
            getActivity().finish();
        }
    }

    private void refreshUI() {
        // Needs the adapter because it exists only when the fragment got arguments.
        if (chatAdapter != null) {
            refreshMessageList(false);
        }
    }

    private void refreshUIWithNewMessage() {
        if (chatAdapter != null) {
            refreshMessageList(true);
        }
    }

    private void scrollMessageFooter() {
        // The last index is taken when the call is made, and the scroll is posted to the main
        // thread; an empty list gives -1 and is ignored.
        RxObservable.just(messages.size() - 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (chatListView == null || integer < 0) {
                            return;
                        }
                        chatListView.layoutManager.scrollToPosition(integer);
                    }
                });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == ChatNotificationCenter.didReceivedNewMessages) {
            refreshUIWithNewMessage();
        } else if (id == ChatNotificationCenter.userProfileChanged) {
            // args[0] is turned into a string and compared with chatId, so profile changes for
            // other users are ignored.
            String tId = String.valueOf(args[0]);
            if (TextUtils.equals(tId, chatId)) {
                onUserProfileChanged(tId);
            }
        } else if (id == ChatNotificationCenter.showVoice) {
            // The four voice notifications map to codes 0 show, 1 prepare-cancel, 2 resume and -1
            // hide for changeSendVoice.
            changeSendVoice(0);
        } else if (id == ChatNotificationCenter.prepareCancelVoice) {
            changeSendVoice(1);
        } else if (id == ChatNotificationCenter.resumeVoice) {
            changeSendVoice(2);
        } else if (id == ChatNotificationCenter.hideVoice) {
            changeSendVoice(-1);
        } else if (id == ChatNotificationCenter.updateChatView) {
        }
    }

    /**
     * Any code other than 0, 1 or 2 releases the indicator and hides it.
     */
    public void changeSendVoice(int t) {
        if (t == 0) {
            voiceSendingCell.setVisibility(View.VISIBLE);
            voiceSendingCell.showRecording();
        } else if (t == 1) {
            voiceSendingCell.prepareCancel();
        } else if (t == 2) {
            voiceSendingCell.resumeRecording();
        } else {
            voiceSendingCell.release();
            voiceSendingCell.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses, in order, the action mode, the emoji popup and the voice popup; each step
     * consumes the press by returning false. It returns true only when none of them was showing.
     */
    public boolean onBackPressed() {
        if (actionBar.isActionModeShowed()) {
            actionBar.hideActionMode();
            return false;
        } else if (chatEnterView.isEmojiShowing()) {
            chatEnterView.hideEmojiPopup();
            return false;
        } else if (chatEnterView.isVoicePopupShowing()) {
            chatEnterView.hideVoicePopup();
            return false;
        }
        return true;
    }


    /**
     * Hook run on the main thread when a MessageStateChangedEvent arrives for this chat id.
     */
    protected void onMessageStateChanged() {

    }

    private void onUserProfileChanged(String tId) {
        updateChatAvatarContainer();
    }

    private void onGroupProfileChanged() {
        // Re-reads the cached group before updating the title, so a renamed group shows its new
        // name.
        chatGroup = EMClient.getInstance().groupManager().getGroup(chatId);
        updateChatAvatarContainer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The input is paused and unfocused, and voice playback is shut down when the screen loses
        // focus.
        if (chatEnterView != null) {
            chatEnterView.onPause();
            chatEnterView.setFieldFocused(false);
        }
        if (chatAttachAlert != null) {
        }
        VoicePlayController.getInstance().onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets pan mode so the window shifts instead of resizing when the keyboard opens. The
        // custom frame then sizes its children from the reported keyboard height.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        chatEnterView.onResume();
        // 把此activity 放入stack中
        EaseUI.getInstance().pushActivity(getActivity());
        // register the message receiver
        if (messageListener != null) {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        }

        // Rebuilds the list on every resume, so messages that arrived while paused appear, without
        // jumping to the end.
        if (chatAdapter != null) {
            refreshMessageList(false);
        }

    }

    @Override
    public void onStop() {

        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        EaseUI.getInstance().popActivity(getActivity());
        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Removes the same fourteen observers added in onCreate, then drops the RxBus
        // subscriptions.
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.onMessageChanged);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.updateInterfaces);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.didReceivedNewMessages);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.messagesRead);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.messagesDeleted);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.messageReceivedByServer);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.messageReceivedByAck);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.userProfileChanged);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.userBeerChanged);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.updateChatView);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.showVoice);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.prepareCancelVoice);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.resumeVoice);
        ChatNotificationCenter.getInstance().removeObserver(this, ChatNotificationCenter.hideVoice);
        unSubscribeEvent();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The camera result carries no data here; the photo is read from cameraFile, which
            // selectPicFromCamera set before launching. A gallery pick arrives as a content URI in
            // the result data.
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (cameraFile != null && cameraFile.exists()) {
                    sendMessageForPhotoPath(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_PICTURE) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendMessageForPhotoUri(selectedImage);
                    }

                }
            }
        }
    }

    private void sendMessageForPhotoPath(String path) {
        // false asks the SDK not to send the original full-size image. The chat type stays single
        // unless the chat is a group or room.
        EMMessage emMessage = EMMessage.createImageSendMessage(path, false, chatId);
        if (chatType == CHATTYPE_GROUP) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        refreshMessageList(true);
    }

    private void sendMessageForPhotoUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Resolves the content URI to a file path through the media DATA column. Without a cursor,
        // the URI's own path is tried as a file.
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // Both a null value and the literal text "null" are treated as a missing path, and a
            // toast is shown instead of sending.
            if (picturePath == null || picturePath.equals("null")) {
                Toast.makeText(getActivity(), "图片路径不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            sendMessageForPhotoPath(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast.makeText(getActivity(), "图片路径不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            sendMessageForPhotoPath(file.getAbsolutePath());
        }
    }

    protected void selectPicFromCamera() {
        if (!EaseCommonUtils.isSdcardExist()) {
            Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name joins the current user id, the current time in milliseconds and ".jpg".
        // Its parent folder is created before the camera is asked to write the photo there.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser()
                + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image content picker is used; from 19 on, a pick from external
        // media images.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_PICTURE);
    }

    private void subscribeEvent() {
        // Removes any existing subscriptions first, so re-entering from an error handler never
        // duplicates subscribers. An error in any one of the three streams removes all of them and
        // subscribes all three again.
        unSubscribeEvent();
        RxBusCenter.add(eventClassGuid,
                RxBus.getDefault().toObservable(MessageActionEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MessageActionEvent>() {
                                       @Override
                                       public void call(MessageActionEvent args) {
                                           // Card actions for every message id are forwarded with
                                           // this fragment's chat id to the overridable hook.
                                           onReceiveCardMessageActionPost(args.action, chatId, args.messageId);
                                       }
                                   }
                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable ex) {
                                        Log.d("MessageAction", "exec error:" + ex.getMessage());
                                        subscribeEvent();
                                    }
                                })
        );

        RxBusCenter.add(eventClassGuid,
                RxBus.getDefault().toObservable(MessageStateChangedEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MessageStateChangedEvent>() {
                                       @Override
                                       public void call(MessageStateChangedEvent args) {
                                           // Ignores state changes that belong to other
                                           // conversations.
                                           if (TextUtils.equals(args.chatId, chatId)) {
                                               onMessageStateChanged();
                                           }
                                       }
                                   }
                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable ex) {
                                        subscribeEvent();
                                    }
                                })
        );

        RxBusCenter.add(eventClassGuid,
                RxBus.getDefault().toObservable(NewMessageEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<NewMessageEvent>() {
                                       @Override
                                       public void call(NewMessageEvent args) {
                                           // Refreshes and jumps to the end only when the new
                                           // message's sender equals chatId.
                                           if (TextUtils.equals(args.emMessage.getFrom(), chatId)) {
                                               refreshUIWithNewMessage();
                                           }
                                       }
                                   }
                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable ex) {
                                        subscribeEvent();
                                    }
                                })
        );
    }

    private void unSubscribeEvent() {
        RxBusCenter.remove(eventClassGuid);
    }

    /**
     * 卡片消息动作
     */
    protected void onReceiveCardMessageActionPost(MessageObject.MessageAction action, String chatId, String messageId) {

    }

    public int getPrintingStringsTypes() {
        return 0;
    }

    private void updateContactStatus() {

    }

    private void updateBottomOverlay() {
        // Keeps the second bottom bar hidden each time it is called.
        bottomOverlayChat.setVisibility(View.INVISIBLE);
    }

    private void updateTitle() {
        // Single chats use the peer's name when chatId is set, groups use the cached group name,
        // and chat rooms have no name source. Any empty result falls back to showing chatId
        // itself.
        CharSequence title = null;
        if (chatType == CHATTYPE_SINGLE) {
            if (!TextUtils.isEmpty(chatId)) {
                title = chatUser.getUserName();
            }
        } else if (chatType == CHATTYPE_GROUP) {
            if (chatGroup != null) {
                title = chatGroup.getGroupName();
            }
        } else if (chatType == CHATTYPE_CHATROOM) {
        }

        if (TextUtils.isEmpty(title)) {
            actionBar.setTitle(chatId);
        } else {
            actionBar.setTitle(title);
        }
    }

    private void updateAdapter() {
        // Notifies the adapter of the whole list, then re-evaluates whether the empty badge should
        // show.
        chatAdapter.notifyDataSetChanged();
        updateEmpty(false);
    }

    private void updateEmpty(boolean progress) {
        // The spinner shows only when progress is requested and nothing is loaded yet. Otherwise
        // the spinner hides and the badge follows whether the list is empty.
        if (progress && messages.isEmpty()) {
            progressView.setVisibility(View.VISIBLE);
            emptyViewContainer.setVisibility(View.INVISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            emptyViewContainer.setVisibility(messages.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateMessagesVisisblePart() {
    }

    private void sendReadMsg(MessageObject messageObject) {
    }

    private void sendMessageForText(String textContent) {
        // Empty text is ignored. Sending adds the message to the conversation, and the refresh
        // jumps to it.
        if (textContent.length() > 0) {
            EMMessage emMessage = EMMessage.createTxtSendMessage(textContent, chatId);
            if (chatType == CHATTYPE_GROUP) {
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
            } else if (chatType == CHATTYPE_CHATROOM) {
                emMessage.setChatType(EMMessage.ChatType.ChatRoom);
            }

            EMClient.getInstance().chatManager().sendMessage(emMessage);
            refreshMessageList(true);
        }
    }

    private void sendLocationMsg(double latitude, double longitude, String address) {
        // Same pattern as text: build for chatId, set the group or room type, send, then refresh
        // to the end.
        EMMessage emMessage = EMMessage.createLocationSendMessage(latitude, longitude, address, chatId);
        if (chatType == CHATTYPE_GROUP) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        refreshMessageList(true);
    }

    private void sendRobotMsg() {
        // Builds a fixed text message whose sender is the current user and whose direction is set
        // to receive before it is handed to the send call.
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP) {
            emMessage.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMTextMessageBody body = new EMTextMessageBody("测试");
        emMessage.addBody(body);
        emMessage.setFrom(getCurrUserIdForMySelf());
        emMessage.setDirection(EMMessage.Direct.RECEIVE);
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        refreshMessageList(true);
    }

    public void resendMessage(int position, String messageId) {
        // The false argument fetches the message without marking it read. Its status goes back to
        // CREATE before it is passed to sendMessage again, and the adapter is notified without
        // rebuilding the list.
        EMMessage message = conversation.getMessage(messageId, false);
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().sendMessage(message);
        chatAdapter.notifyDataSetChanged();
    }

    protected String getCurrChatId() {
        return chatId;
    }

    protected boolean isSingleChat() {
        return chatType == CHATTYPE_SINGLE;
    }

    protected EMConversation getCurrConversation() {
        return conversation;
    }

    public EMConversation getCurrentChat() {
        return conversation;
    }

    /*************************************************************************
     *                              环信事件
     *************************************************************************/
    protected void onGroupChatCreation() {
        // Reads the group from the SDK's local cache; updateTitle uses it and shows chatId while
        // it is null.
        chatGroup = EMClient.getInstance().groupManager().getGroup(chatId);
    }

    protected void onRoomChatCreation() {
        // Joining is asynchronous, and neither callback changes any state here.
        EMClient.getInstance().chatroomManager().joinChatRoom(chatId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom emChatRoom) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * set property
     */
    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        // May stay null; every call site checks for null before using it.
        this.chatFragmentHelper = chatFragmentHelper;
    }

    public void openProfileActivity() {
        if (!TextUtils.isEmpty(chatId)) {
        }
    }

    private void openPhotoView(String path) {
    }


    /**
     * Host callbacks installed through setChatFragmentListener. The cell delegate calls the bubble
     * click, bubble long-click and avatar click methods.
     */
    public interface EaseChatFragmentHelper {
        /**
         * set message attribute
         */
        void onSetMessageAttributes(EMMessage message);

        /**
         * enter to chat details
         */
        void onEnterToChatDetails();

        /**
         * on avatar clicked
         */
        void onAvatarClick(String username);

        /**
         * on avatar long pressed
         */
        void onAvatarLongClick(String username);

        /**
         * on message bubble clicked
         */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * on message bubble long pressed
         */
        void onMessageBubbleLongClick(EMMessage message);

        /**
         * on extend menu item clicked, return true if you want to override
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * on set custom chat row provider
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /**
     * The first message is compared with null. The result of compareMessage is what the list
     * stores, so overrides can change how each item relates to the previous one.
     */
    protected MessageObject convertEMMessage(EMMessage message, EMMessage prevMessage) {
        MessageObject o = new MessageObject(message);
        return o.compareMessage(prevMessage);
    }

    protected void refreshMessageList(final boolean jumpToLast) {
        // Runs on a new thread and walks every message the conversation holds in memory. Fetching
        // each by id with true marks it as read, and each MessageObject is built against its
        // predecessor.
        RxObservable.create(new Observable.OnSubscribe<List<MessageObject>>() {
            @Override
            public void call(Subscriber<? super List<MessageObject>> subscriber) {
                EMMessage prevMsg = null;
                List<MessageObject> _messages = new ArrayList<>();
                for (EMMessage msg : conversation.getAllMessages()) {
                    conversation.getMessage(msg.getMsgId(), true);
                    _messages.add(convertEMMessage(msg, prevMsg));
                    prevMsg = msg;
                }
                // Emits one list and no completion, so the subscriber's single call below does all
                // the work.
                subscriber.onNext(_messages);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageObject>>() {
                    @Override
                    public void call(List<MessageObject> objects) {
                        isFinish = true;
                        // Runs on the main thread and replaces the shared list's contents before
                        // notifying the adapter, so the adapter never sees a half-built list.
                        messages.clear();
                        messages.addAll(objects);
                        updateAdapter();
                        if (jumpToLast && chatListView != null) {
                            // With 45 messages and jumpToLast set, the list scrolls to position
                            // 44; an empty list does not scroll.
                            int lastIndex = messages.size();
                            if (lastIndex > 0) {
                                chatListView.layoutManager.scrollToPosition(lastIndex - 1);
                            }
                        }
                    }
                });
    }


}
