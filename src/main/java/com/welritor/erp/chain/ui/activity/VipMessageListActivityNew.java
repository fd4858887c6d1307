/*
 * Shows the locally stored care messages at once, then syncs new ones and redraws from the
 * database. The sync sends the largest stored Updated value as LASTTIME. It parses and stores the
 * returned rows on a computation thread, then rebuilds the list on the main thread. A sync is
 * started on creation, on pull-to-refresh and whenever NotificationCenter2 posts vipMessageSync.
 * The observer and the connection client are released in onDestroy. Recipients are shown by the
 * cached member's name and avatar when one matches, otherwise by the raw recipient value.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.VipPushMessageDao;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.VipPushMessageEntity;
import com.welritor.erp.chain.ui.cells.VIPCareForMessageCell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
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

/**
 * The care messages sent to all members, newest first: the stored ones at once, then the new ones
 * synced from the app server (SyncVipMessage since the newest stored update). A message to a known
 * member opens that member's care screen.
 */
public class VipMessageListActivityNew extends LibDarkActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Parses the server's SENDTIME text; it is used only in saveMessages.
     */
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats the send time of each row for display.
     */
    private final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private final List<VipPushMessageEntity> messages = new ArrayList<>();
    /**
     * Keyed by member phone number, but looked up with a message's ToWhoGuid. A message resolves
     * to a member only when that value equals the member's phone.
     */
    private final Map<String, MemberEntity> membersByPhone = new HashMap<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.Adapter adapter;
    private TextView emptyView;

    /**
     * Fetches the DAO from the shared storage on every call instead of caching it.
     */
    private VipPushMessageDao messageDao() {
        return MessagesStorage.getInstance().openWritableDb().getVipPushMessageDao();
    }

    /**
     * Rebuilds the member map and the message list from scratch, newest SendTime first. Members
     * without a phone are skipped. When two members share a phone, the later one in the cache
     * wins.
     */
    private void showMessages() {
        membersByPhone.clear();
        for (MemberEntity member : MessagesStorage.getInstance().loadAllMembersFromCache()) {
            if (member.hasPhone()) {
                membersByPhone.put(member.getPhone(), member);
            }
        }
        messages.clear();
        messages.addAll(messageDao().queryBuilder().orderDesc(VipPushMessageDao.Properties.SendTime).list());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts each row of the response array into an entity, then writes them all in one
     * transaction. Rows whose ID is already stored are replaced rather than duplicated, so a row
     * synced twice appears once.
     */
    private void saveMessages(JsonNode rows) {
        List<VipPushMessageEntity> entities = new ArrayList<>();
        for (int i = 0, size = rows.size(); i < size; i++) {
            JsonNode row = rows.get(i);
            VipPushMessageEntity entity = new VipPushMessageEntity();
            entity.setId(row.get("ID").asLong());
            try {
                // Unparseable SENDTIME text falls back to 0, which sorts the message last. A
                // missing SENDTIME field is not caught here.
                entity.setSendTime(timestampFormat.parse(row.get("SENDTIME").asText()).getTime());
            } catch (ParseException e) {
                entity.setSendTime(0L);
            }
            entity.setFromWhoGuid(row.get("FROMWHOGUID").asText());
            entity.setToWhoGuid(row.get("TOWHOGUID").asText());
            entity.setMessageContent(row.get("MESSAGECONTENT").asText());
            entity.setUpdated(row.get("UPDATE").asLong());
            entities.add(entity);
        }
        messageDao().insertOrReplaceInTx(entities);
    }

    /**
     * Passes the largest stored Updated value as LASTTIME, or 0 when nothing is stored. For
     * example, with stored Updated values 1200 and 1500, LASTTIME is 1500.
     */
    private void syncMessages() {
        refreshLayout.setRefreshing(true);
        VipPushMessageEntity newest = messageDao().queryBuilder().orderDesc(VipPushMessageDao.Properties.Updated).limit(1).unique();
        Map<String, Object> params = new HashMap<>();
        params.put("LASTTIME", newest != null ? newest.getUpdated() : 0L);
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "SyncVipMessage", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        // Registered under this class as initiator, matching the onConnectClientDestroy call in
        // onDestroy.
        SimpleRxConnectManager.request(this, VipMessageListActivityNew.class, protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // Parsing and the database write run off the main thread; only the finishing
                // actions return to it.
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, Boolean>() {
                            @Override
                            public Boolean call(Pair<Message, Message> pair) {
                                // A non-null second message carries the failure. Throwing turns it
                                // into the error branch below, so nothing is stored.
                                if (pair.second != null) {
                                    throw new RxException(pair.second.msg);
                                }
                                // The response is expected to be an array of rows; a null response
                                // stores nothing but still counts as success.
                                JsonNode rows = (JsonNode) ((ResponseProtocol) pair.first.protocol).getResponse();
                                if (rows != null) {
                                    saveMessages(rows);
                                }
                                return true;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean saved) {
                                // Both branches stop the spinner, so a failed sync never leaves it
                                // running.
                                refreshLayout.setRefreshing(false);
                                // Reloads everything from the database rather than merging, so the
                                // order and member matches are always recomputed.
                                showMessages();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                refreshLayout.setRefreshing(false);
                                ToastCell.show(VipMessageListActivityNew.this, "同步消息异常...");
                            }
                        });
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.vipMessageSync) {
            syncMessages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(0xfff0f0f0);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        actionBar.setTitle("我的提醒");

        FrameLayout content = new FrameLayout(this);
        root.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncMessages();
            }
        });
        content.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before showMessages runs, because that method calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new MessageAdapter());
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(this);
        emptyView.setText("暂无提醒记录");
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(16);
        content.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        // Paired with removeObserver in onDestroy; without it a closed screen would keep receiving
        // sync requests.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.vipMessageSync);
        // Stored messages appear immediately, and syncMessages then redraws once the server
        // replies.
        showMessages();
        syncMessages();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.vipMessageSync);
        SimpleRxConnectManager.onConnectClientDestroy(VipMessageListActivityNew.class);
        super.onDestroy();
    }

    class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VIPCareForMessageCell cell = new VIPCareForMessageCell(VipMessageListActivityNew.this);
            cell.setBackgroundResource(com.welritor.erp.chain.R.drawable.list_selector_white);
            cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VIPCareForMessageCell cell = (VIPCareForMessageCell) holder.itemView;
            VipPushMessageEntity entity = messages.get(position);
            // The recipient value doubles as the fallback name when no cached member matches it.
            final MemberEntity member = membersByPhone.get(entity.getToWhoGuid());
            String name = member != null ? member.getName() : entity.getToWhoGuid();
            AvatarDrawable drawable = new AvatarDrawable();
            // The placeholder avatar is drawn from the name, shown until or instead of the
            // member's image.
            drawable.setInfo(0, name);
            drawable.setColor(0xfff0f0f0);
            cell.setCloudImageView(drawable, member != null ? member.getAvatar() : null);
            cell.setValue(name, entity.getMessageContent(), shortTimeFormat.format(new Date(entity.getSendTime())));
            // Unknown recipients get a null listener. This clears a listener left on a recycled
            // cell, which would otherwise open the previous member's screen.
            cell.setOnClickListener(member == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VipMessageListActivityNew.this, VipCareforActivity.class);
                    intent.putExtra("user_id", member.getPrimaryId());
                    startActivity(intent);
                }
            });
        }
    }
}
