/*
 * Loads and shows the users who read or shared one news item. loadReaders asks the server for the
 * list, parses the JSON array into Reader objects off the main thread, and stores them in readers
 * on the main thread. refreshItems turns the loading flag, tipText and readers into a row count
 * plus the positions of a loading row or message row. ReaderAdapter reads those fields to choose
 * and fill each row. onCreate creates the adapter before calling loadReaders, because every change
 * to the loading state refreshes through it.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.LightActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.erp.chain.ui.cells.NewsUserCell;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.ServerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewsUserReadActivity extends LightActionBarActivity {
    private String newsGuid;
    /**
     * Error message shown as the only row; null or empty means no message.
     */
    private String tipText;
    /**
     * The row count and the positions of the loading row and message row are computed only by
     * refreshItems; a position of -1 means that row is absent.
     */
    private int itemCount;
    private int loadingPosition;
    private int tipPosition;
    private boolean loading = false;
    private ReaderAdapter adapter;

    /**
     * Shows exactly one kind of content: the loading row while loading, otherwise the message row
     * if tipText is set, otherwise one row per reader. For example, loading gives itemCount 1 with
     * loadingPosition 0, while three readers and no message give itemCount 3 with both positions
     * at -1.
     */
    private void refreshItems() {
        itemCount = 0;
        loadingPosition = -1;
        tipPosition = -1;
        if (loading) {
            loadingPosition = itemCount++;
        } else if (!TextUtils.isEmpty(tipText)) {
            tipPosition = itemCount++;
        } else {
            itemCount = itemCount + readers.size();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only stores the text; the rows change on the next refreshItems call, which setLoading and
     * the request callbacks make.
     */
    private void setTipText(String text) {
        this.tipText = text;
    }

    /**
     * One entry of the server response, read from upper-case keys; the node must contain all six
     * keys.
     */
    class Reader {

        public final String userGuid;
        public final String userName;
        public final String isRead;
        public final String createDate;
        public final String shareType;
        public final String shareName;

        Reader(JsonNode node) {
            userGuid = node.get("USERGUID").asText();
            userName = node.get("USERNAME").asText();
            isRead = node.get("ISREAD").asText();
            createDate = node.get("CREATEDATE").asText();
            shareType = node.get("SHARETYPE").asText();
            shareName = node.get("SHARENAME").asText();
        }
    }

    private final List<Reader> readers = new ArrayList<>();

    /**
     * Clears any previous message and shows the loading row, then requests the list for newsGuid
     * with the cached auth header.
     */
    private void loadReaders() {
        setTipText(null);
        setLoading(true);
        Map<String, Object> args = new FacadeArgs.MapBuilder()
                .put("NEWSGUID", newsGuid)
                .build();

        SimpleRxConnectManager.request(this, NewsUserReadActivity.class,
                new FacadeProtocol(ServerAddress.getServerUrl(), "handle", "GetReadedNewsUserlists", args)
                        .withToken(AuthHeaderCache.getInstance().getHeader()),
                new RxAckDelegate() {

                    @Override
                    public void onResult(Observable<Pair<Message, Message>> ack) {
                        ack.observeOn(Schedulers.newThread())
                                .map(new Func1<Pair<Message, Message>, List<Reader>>() {
                                    @Override
                                    public List<Reader> call(Pair<Message, Message> responseProtocolMessagePair) {
                                        // A non-null second message is an error reply; throwing
                                        // here routes its text to the error callback below.
                                        if (responseProtocolMessagePair.second != null) {
                                            throw new RxException(responseProtocolMessagePair.second.msg);
                                        }
                                        JsonNode node = (JsonNode) ((ResponseProtocol) responseProtocolMessagePair.first.protocol).getResponse();
                                        List<Reader> list = new ArrayList<>();
                                        // A null response yields an empty list, which ends up as
                                        // zero rows.
                                        int count = node == null ? 0 : node.size();
                                        for (int i = 0; i < count; i++) {
                                            list.add(new Reader(node.get(i)));
                                        }
                                        return list;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<Reader>>() {

                                    @Override
                                    public void call(List<Reader> readerList) {
                                        // setLoading refreshes once with the old readers still in
                                        // place; the second refresh, after the swap, shows the new
                                        // ones.
                                        setLoading(false);
                                        readers.clear();
                                        if (readerList != null && readerList.size() > 0) {
                                            readers.addAll(readerList);
                                        }
                                        refreshItems();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        setLoading(false);
                                        // Server or parse failures replace the list with a single
                                        // message row. readers itself is left as it was, but it is
                                        // not shown while tipText is set.
                                        setTipText("获取文章查阅与分享记录异常!原因:" + throwable.getMessage());
                                        refreshItems();
                                    }
                                });
                    }
                }
        );
    }

    /**
     * Every loading change redraws the rows, so the adapter must exist before the first call.
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
        refreshItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsGuid = getIntent().getStringExtra("KEY_NEWS_GUID");

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(container, actionBar);
        setActionBarTitle(actionBar, "文章查阅与分享记录");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int position) {
                if (position == -1) {
                    finish();
                }
            }
        });

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        container.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        adapter = new ReaderAdapter();
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, so the loading row can be shown at once.
        loadReaders();
    }

    /**
     * Row types are 1 for loading, 2 for the message and 0 for a reader.
     */
    class ReaderAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // An absent row has position -1, which never equals a real position, so every row
            // falls through to type 0 while readers are shown.
            if (position == loadingPosition) {
                return 1;
            } else if (position == tipPosition) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 2) {
                TextInfoPrivacyCell privacyCell = (TextInfoPrivacyCell) holder.itemView;
                privacyCell.setText(tipText);
            } else if (type == 0) {
                NewsUserCell cell = (NewsUserCell) holder.itemView;
                // position is used directly as the reader index. This holds because reader rows
                // are shown only when no loading or message row occupies position 0.
                Reader reader = readers.get(position);
                cell.setData(reader.userName, reader.shareType, reader.shareName, true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            RecyclerView.ViewHolder holder;
            // Each type gets a fresh cell built in code and sized to full width.
            if (type == 1) {
                LoadingCell loadingCell = new LoadingCell(parent.getContext());
                loadingCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder = new ItemHolder(loadingCell);
            } else if (type == 2) {
                TextInfoPrivacyCell privacyCell = new TextInfoPrivacyCell(parent.getContext());
                privacyCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder = new ItemHolder(privacyCell);
            } else {
                NewsUserCell cell = new NewsUserCell(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder = new ItemHolder(cell);
            }
            return holder;
        }
    }

    /**
     * Plain holder with no state of its own; binding works on itemView directly.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
