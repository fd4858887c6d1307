/*
 * Shows a contact panel and follow-up message history for one member, whose id arrives as the
 * "user_id" extra and is looked up in local storage. onCreate builds the action bar, the list and
 * its adapter, registers for the vipMessageSync notification and starts syncMessages. syncMessages
 * asks the server for messages newer than the newest stored one, merges them into the local table
 * on a background thread, then rereads the member's messages and shows them on the main thread.
 * rebuildRows maps fixed contact rows, an optional loading row, an optional empty-history row and
 * the message rows onto the adapter's positions. The observer added in onCreate is removed in
 * onDestroy.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.VipPushMessageDao;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.VipPushMessageEntity;
import com.welritor.erp.chain.im.activity.PSTNCallActivity;
import com.welritor.erp.chain.ui.cells.EmptyCell;
import com.welritor.erp.chain.ui.cells.HeaderCell;
import com.welritor.erp.chain.ui.cells.TextInfoCell;
import com.welritor.erp.chain.ui.cells.VIPCareForMessageCell;
import com.welritor.erp.chain.ui.components.VipAvatarContainer;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VipCareforActivity extends LibDarkActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Parses each server SENDTIME string into epoch milliseconds; it is used inside parseMessages,
     * which runs on the computation scheduler.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats a stored send time for display in each message row, using a 12-hour clock and no
     * year.
     */
    private SimpleDateFormat shortTimeFormat = new SimpleDateFormat("MM-dd hh:mm");
    private RecyclerView recyclerView;
    private VipAvatarContainer avatarContainer;
    private MessageAdapter adapter;

    /**
     * Row positions are recomputed by rebuildRows on every change; a position of -1 marks a row
     * that is hidden and so never matches an adapter position.
     */
    private int contactHeaderRow;

    private int phoneCallRow;
    private int pstnCallRow;
    private int phoneNoticeRow;
    private int smsRow;
    private int wxRow;
    private int wxNoticeRow;
    private int footerRow;

    private int historyHeaderRow;

    private int loadingRow;
    private int emptyHistoryRow;
    private boolean loading = false;

    /**
     * Total number of adapter positions; getItemCount returns it directly.
     */
    private int rowCount;

    private String userId;
    private MemberEntity member;
    /**
     * Messages shown in the history section, newest send time first as returned by saveMessages;
     * they occupy the last positions of the list.
     */
    private final List<VipPushMessageEntity> messages = new ArrayList<>();

    /**
     * Every loading change rebuilds the rows, so the loading row appears or disappears
     * immediately.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        rebuildRows();
    }

    /**
     * Positions 0 to 8 are always the contact header, the four contact channels with their two
     * notices, the footer and the history header. Then come the loading row if loading, the empty
     * row if there are no messages, and the messages. Example: loading with 0 messages gives
     * loading 9, empty 10 and rowCount 11; not loading with 3 messages gives messages at 9 to 11
     * and rowCount 12. The adapter must already exist, because the method notifies it.
     */
    private void rebuildRows() {
        rowCount = 0;
        contactHeaderRow = rowCount++;
        phoneCallRow = rowCount++;
        pstnCallRow = rowCount++;
        phoneNoticeRow = rowCount++;
        smsRow = rowCount++;
        wxRow = rowCount++;
        wxNoticeRow = rowCount++;
        footerRow = rowCount++;

        historyHeaderRow = rowCount++;

        // -1 hides the row; since positions are never negative, getItemViewType cannot map any
        // position to it.
        loadingRow = loading ? rowCount++ : -1;
        // The empty row is counted only when no messages are held, so it and the message rows
        // never appear together.
        emptyHistoryRow = messages.size() > 0 ? -1 : rowCount++;
        rowCount += messages.size();
        adapter.notifyDataSetChanged();
    }


    /**
     * Builds one entity per array element from the ID, SENDTIME, FROMWHOGUID, TOWHOGUID,
     * MESSAGECONTENT and UPDATE fields, then hands the batch to saveMessages. The return value is
     * therefore the full stored list for this member, not just the parsed batch.
     */
    public List<VipPushMessageEntity> parseMessages(JsonNode jsonArray) {
        List<VipPushMessageEntity> syncMessages = new ArrayList<>();
        for (int i = 0, size = jsonArray.size(); i < size; i++) {
            VipPushMessageEntity entity = new VipPushMessageEntity();
            entity.setId(jsonArray.get(i).get("ID").asLong());
            try {
                entity.setSendTime(timestampFormat.parse(jsonArray.get(i).get("SENDTIME").asText()).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            entity.setFromWhoGuid(jsonArray.get(i).get("FROMWHOGUID").asText());
            entity.setToWhoGuid(jsonArray.get(i).get("TOWHOGUID").asText());
            entity.setMessageContent(jsonArray.get(i).get("MESSAGECONTENT").asText());
            entity.setUpdated(jsonArray.get(i).get("UPDATE").asLong());
            syncMessages.add(entity);
        }
        return saveMessages(syncMessages);
    }

    /**
     * Drives one sync cycle and is also rerun whenever the vipMessageSync notification arrives.
     * The loading row is shown first; both the success and the error path hide it again.
     */
    public void syncMessages() {
        setLoading(true);
        Map<String, Object> params = new HashMap<>();
        // Only messages updated after the newest stored UPDATE value are requested; with an empty
        // table this is 0.
        params.put("LASTTIME", queryLastUpdateTime());
        SimpleRxConnectManager.request(this, VipCareforActivity.class, new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "SyncVipMessage", params).withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> pairsBufferObservable) {
                // Parsing and database writes run on the computation scheduler; results switch
                // back to the main thread before any row or adapter change.
                pairsBufferObservable
                        .observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, List<VipPushMessageEntity>>() {
                            @Override
                            public List<VipPushMessageEntity> call(Pair<Message, Message> handle) {
                                // A non-null second message marks a failed request; throwing here
                                // routes it to the error subscriber below.
                                if (handle.second != null) {
                                    throw new RxException(handle.second.msg);
                                }
                                JsonNode node = (JsonNode) ((ResponseProtocol) handle.first.protocol).getResponse();
                                List<VipPushMessageEntity> empty = new ArrayList<>();
                                // A null response is treated as no new messages; the stored
                                // list is still read and shown.
                                return node != null ? parseMessages(node) : saveMessages(empty);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<VipPushMessageEntity>>() {
                            @Override
                            public void call(List<VipPushMessageEntity> vipPushMessageEntities) {
                                // Clearing the loading flag first and then replacing the messages
                                // leaves the list with no loading row and the fresh history.
                                setLoading(false);
                                showMessages(vipPushMessageEntities);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure the previously shown messages are kept; only the
                                // loading row is removed and a toast is shown.
                                setLoading(false);
                                ToastCell.show(VipCareforActivity.this, "同步消息异常...");
                            }
                        });
            }
        });
    }

    /**
     * Replaces the shown history with the given list; null or empty input leaves the list empty,
     * so rebuildRows adds the empty-history row.
     */
    public void showMessages(List<VipPushMessageEntity> vipPushMessages) {
        messages.clear();
        if (vipPushMessages != null && vipPushMessages.size() > 0) {
            messages.addAll(vipPushMessages);
        }
        rebuildRows();
    }

    /**
     * Takes the single row with the highest Updated value across the whole table, without
     * filtering by recipient, and returns its value or 0 when the table has no rows.
     */
    public long queryLastUpdateTime() {
        MessagesStorage cacheStorage = MessagesStorage.getInstance();
        VipPushMessageEntity entity = cacheStorage.openWritableDb().getVipPushMessageDao().queryBuilder().orderDesc(VipPushMessageDao.Properties.Updated).limit(1).unique();
        return entity != null ? entity.getUpdated() : 0;
    }

    /**
     * Writes the batch and then rereads every stored message whose ToWhoGuid equals the member's
     * phone, ordered by send time, newest first.
     */
    public List<VipPushMessageEntity> saveMessages(List<VipPushMessageEntity> vipPushMessageEntities) {
        MessagesStorage cacheStorage = MessagesStorage.getInstance();
        final VipPushMessageDao dao = cacheStorage.openWritableDb().getVipPushMessageDao();
        // Entities whose id already exists are replaced, so a message the server resends with a
        // newer UPDATE value overwrites the stored copy instead of duplicating it.
        dao.insertOrReplaceInTx(vipPushMessageEntities);
        return dao.queryBuilder().where(VipPushMessageDao.Properties.ToWhoGuid.eq(member.getPhone())).orderDesc(VipPushMessageDao.Properties.SendTime).list();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only vipMessageSync triggers a resync; other ids are ignored.
        if (id == NotificationCenter2.vipMessageSync) {
            syncMessages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The member lookup below depends on this id; the rest of the screen reads member fields
        // directly.
        userId = getIntent().getStringExtra("user_id");
        member = MessagesStorage.getInstance().findMemberWithHXId(userId);

        // Paired with the removal in onDestroy so the notification stops reaching this activity
        // once it is destroyed.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.vipMessageSync);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        container.setBackgroundColor(0xfff0f0f0);
        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 is handled as the back button and closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        avatarContainer = new VipAvatarContainer(this);
        avatarContainer.setBackgroundResource(R.drawable.list_selector);
        avatarContainer.setAvatarImageView(member.getName(), member.getAvatar());
        avatarContainer.setTitleTextView(member.getName());
        avatarContainer.setSubtitleTextView(member.getPhone());
        // Inserted at index 0 with 56 left and 40 right margins, so the avatar and name sit in the
        // bar's title area.
        actionBar.addView(avatarContainer, 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 56, 0, 40, 0));

        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned here before syncMessages runs, since setLoading calls
        // rebuildRows, which notifies the adapter.
        recyclerView.setAdapter(adapter = new MessageAdapter());
        container.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));
        syncMessages();
    }


    /**
     * Maps positions to seven view types: 0 message, 1 header, 2 notice, 3 contact channel, 4
     * loading, 5 empty history and 6 footer spacer.
     */
    class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run against the indices rebuildRows computed most recently, so the adapter
            // must be notified after every recomputation.
            if (position == contactHeaderRow || position == historyHeaderRow) {
                return 1;
            } else if (position == phoneNoticeRow || position == wxNoticeRow) {
                return 2;
            } else if (position == phoneCallRow || position == pstnCallRow || position == smsRow || position == wxRow) {
                return 3;
            } else if (position == loadingRow) {
                return 4;
            } else if (position == emptyHistoryRow) {
                return 5;
            } else if (position == footerRow) {
                return 6;
            } else {
                // Any position not matched above lies in the trailing message block and uses the
                // message cell.
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            Context context = VipCareforActivity.this;
            if (viewType == 0) {
                VIPCareForMessageCell messageCell = new VIPCareForMessageCell(context);
                messageCell.setBackgroundColor(0xffffffff);
                messageCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                viewHolder = new VipMessageViewHolder(messageCell);
            } else if (viewType == 1) {
                HeaderCell headerCell = new HeaderCell(context);
                headerCell.setBackgroundColor(0xffffffff);
                headerCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                viewHolder = new VipMessageViewHolder(headerCell);
            } else if (viewType == 2) {
                TextInfoPrivacyCell privacyCell = new TextInfoPrivacyCell(context);
                privacyCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                viewHolder = new VipMessageViewHolder(privacyCell);
            } else if (viewType == 3) {
                TextSettingsCell settingsCell = new TextSettingsCell(context);
                settingsCell.setBackgroundColor(0xffffffff);
                settingsCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                viewHolder = new VipMessageViewHolder(settingsCell);
            } else if (viewType == 4) {
                LoadingCell loadingCell = new LoadingCell(context);
                loadingCell.setBackgroundColor(0xffffffff);
                loadingCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                viewHolder = new VipMessageViewHolder(loadingCell);
            } else if (viewType == 5) {
                TextInfoCell infoCell = new TextInfoCell(context);
                infoCell.setBackgroundColor(0xffffffff);
                infoCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                viewHolder = new VipMessageViewHolder(infoCell);
            } else if (viewType == 6) {
                EmptyCell emptyCell = new EmptyCell(context);
                // The footer is a blank 16-unit spacer between the contact section and the history
                // header.
                emptyCell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 16));
                viewHolder = new VipMessageViewHolder(emptyCell);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is recomputed from the position, so the cast below matches the cell
            // created for that type.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                VIPCareForMessageCell messageCell = (VIPCareForMessageCell) holder.itemView;
                // With no user id the recycled cell keeps whatever it showed before.
                if (!TextUtils.isEmpty(userId)) {
                    // message rows are the last rows of the list
                    VipPushMessageEntity entity = messages.get(position - (rowCount - messages.size()));
                    AvatarDrawable drawable = new AvatarDrawable();
                    drawable.setInfo(0, member.getName());
                    drawable.setColor(0xfff0f0f0);
                    messageCell.setCloudImageView(drawable, member.getAvatar());
                    messageCell.setValue(member.getName(), entity.getMessageContent(), shortTimeFormat.format(new Date(entity.getSendTime())));
                }
            } else if (viewType == 1) {
                HeaderCell headerCell = (HeaderCell) holder.itemView;
                if (position == contactHeaderRow) {
                    headerCell.setValue("您可以通过以下方式与会员沟通");
                } else if (position == historyHeaderRow) {
                    headerCell.setValue("回访记录");
                }
            } else if (viewType == 2) {
                TextInfoPrivacyCell privacyCell = (TextInfoPrivacyCell) holder.itemView;
                if (position == phoneNoticeRow) {
                    privacyCell.setText("通过企业电话进行双向回拨电话，不会产生任何通信费用");
                } else if (position == wxNoticeRow) {
                    privacyCell.setText("该会员必须关注企业公众号才能接收到相关信息");
                }
            } else if (viewType == 3) {
                TextSettingsCell settingsCell = (TextSettingsCell) holder.itemView;
                // Holders are recycled, so the color is reset on every bind; otherwise a
                // greyed-out value from a disabled row could carry over to an enabled one.
                settingsCell.setValueTextColor(ThemeColors.backgroundColor);
                settingsCell.setClickable(true);
                if (position == phoneCallRow) {
                    if (!member.hasPhone()) {
                        // A semi-transparent value color marks the channel as unavailable when the
                        // member has no phone.
                        settingsCell.setValueTextColor(0x60000000);
                        settingsCell.setTextAndValue("通过本机电话", "会员未维护手机号码", true);
                        // The listener is cleared explicitly because a recycled cell may still
                        // hold one from an enabled row.
                        settingsCell.setOnClickListener(null);
                    } else {
                        settingsCell.setTextAndValue("通过本机电话", "点击拨号", true);
                        settingsCell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调本地拨号程序
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + member.getPhone()));
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer with the number filled in.
                                startActivity(intent);
                            }
                        });
                    }
                } else if (position == pstnCallRow) {
                    if (!member.hasPhone()) {
                        settingsCell.setValueTextColor(0x60000000);
                        settingsCell.setTextAndValue("通过企业电话渠道", "会员未维护手机号码", true);
                        settingsCell.setOnClickListener(null);
                    } else {
                        settingsCell.setTextAndValue("通过企业电话渠道", "点击拨号", true);
                        settingsCell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The company-line call screen receives only the user id and
                                // resolves the member itself.
                                Intent intent = new Intent(VipCareforActivity.this, PSTNCallActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("user_id", userId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                } else if (position == smsRow) {
                    if (!member.hasPhone()) {
                        settingsCell.setValueTextColor(0x60000000);
                        settingsCell.setTextAndValue("通过企业短信渠道", "会员未维护手机号码", true);
                        settingsCell.setOnClickListener(null);
                    } else {
                        settingsCell.setTextAndValue("通过企业短信渠道", "点击编写", true);
                        settingsCell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VipCareforActivity.this, SendMsgOrWxActivity.class);
                                // The value of the "wx_message_push" extra selects SMS mode in the
                                // shared compose screen; the WeChat row below sends the other
                                // value.
                                intent.putExtra("wx_message_push", "sms_message_push");
                                intent.putExtra("vip_phone", member.getPhone());
                                intent.putExtra("name", member.getName());
                                startActivity(intent);
                            }
                        });
                    }
                } else if (position == wxRow) {
                    // Unlike the three phone-based channels, this row is always clickable, even
                    // when the member has no phone.
                    settingsCell.setTextAndValue("通过企业微信渠道", "点击编写", true);
                    settingsCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VipCareforActivity.this, SendMsgOrWxActivity.class);
                            intent.putExtra("wx_message_push", "wx_message_push");
                            intent.putExtra("vip_phone", member.getPhone());
                            intent.putExtra("name", member.getName());
                            startActivity(intent);
                        }
                    });
                }
            } else if (viewType == 5) {
                TextInfoCell infoCell = (TextInfoCell) holder.itemView;
                if (position == emptyHistoryRow) {
                    // Binding is skipped for the loading and footer types because their cells show
                    // fixed content.
                    infoCell.setValue("暂无回访记录", true);
                }
            }
        }
    }

    /**
     * A plain holder shared by all view types; it adds no fields.
     */
    static class VipMessageViewHolder extends RecyclerView.ViewHolder {

        public VipMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the notification center would keep this activity registered and
        // could call syncMessages after it is gone.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.vipMessageSync);
    }
}
