/*
 * Lists chat conversations from the EMClient chat manager that have messages and a stored contact,
 * under a fixed header item, in a pull-to-refresh RecyclerView. onCreate builds the shared item
 * list, the multitype adapter and the header; onCreateView builds the views; onViewCreated
 * attaches the adapter. Each reload reads conversations on an IO thread, then rebuilds the items
 * on the main thread and notifies the adapter. While the fragment is resumed it also reloads on a
 * NewMessageEvent and on a CloudMessageEvent with code 1, subscribing in onResume and
 * unsubscribing in onPause.
 */
package com.welritor.erp.chain.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.core.RxBusCenter;
import com.hyphenate.chatuidemo.event.NewMessageEvent;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.chain.event.CloudMessageEvent;
import com.welritor.erp.chain.im.CloudMessageManager;
import com.welritor.erp.chain.im.ContactConversation;
import com.welritor.erp.chain.im.article.ArticleSummary;
import com.welritor.erp.chain.im.article.ArticleText;
import com.welritor.erp.chain.im.provider.ConversationProvider;
import com.welritor.erp.chain.im.provider.IconMessageProvider;
import com.welritor.erp.chain.im.provider.TextInfoProvider;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.MultiTypePool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyMessageListFragment extends HomeBaseFragment {

    private SwipeRefreshLayout refresh;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    /**
     * Backing list handed to the adapter in onCreate; each load clears and refills it in place so
     * the adapter keeps holding the same list.
     */
    private final Items items = new Items();
    /**
     * Set once in onCreate, so every later load puts it at position 0, even when no conversation
     * qualifies.
     */
    private ArticleSummary headerItem;

    /**
     * Read from the FROM_ACTIVITY argument; when true the fragment builds no action bar of its
     * own.
     */
    private boolean fromActivity = false;

    /**
     * Key under which both event subscriptions are added to RxBusCenter, and the same key
     * unregisterEvents passes to RxBusCenter.remove.
     */
    private int classGuid3 = RxBusCenter.generateClassGuid();

    private void refresh() {
        loadConversations();
    }

    /**
     * Shows the spinner at once; the success and error callbacks both clear it, so each call ends
     * with the spinner hidden.
     */
    private void loadConversations() {
        refresh.setRefreshing(true);
        // The first observeOn moves the map below onto an IO thread so the chat-manager and
        // storage lookups do not block the UI; the second brings the result back to the main
        // thread before views and items are touched.
        RxObservable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, List<ContactConversation>>() {
            @Override
            public List<ContactConversation> call(Object o) {
                Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();

                List<ContactConversation> list = new ArrayList<>();
                for (Map.Entry<String, EMConversation> entry : conversationMap.entrySet()) {
                    EMConversation conversation = entry.getValue();
                    String contactCode = entry.getKey();

                    // A conversation is kept only if it has at least one message and its key
                    // matches a stored contact; a conversation with zero messages, or whose key
                    // has no contact, is skipped.
                    ContactEntity contact = MessagesStorage.getInstance().getContactByKey(contactCode);
                    if (conversation.getAllMsgCount() > 0 && contact != null) {
                        list.add(new ContactConversation(contact, conversation));
                    }
                }
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ContactConversation>>() {
            @Override
            public void call(List<ContactConversation> list) {
                refresh.setRefreshing(false);
                // Rebuilding from scratch drops conversations that no longer qualify since the
                // last load.
                items.clear();
                // Without a header an empty result shows a single text placeholder item; with the
                // header, the header alone stays when nothing qualifies. Since onCreate sets
                // headerItem before onResume can start a load, the header branch is the one taken.
                if (headerItem == null) {
                    if (list == null || list.size() <= 0) {
                        items.add(new ArticleText("暂无消息"));
                    } else {
                        items.addAll(list);
                    }
                } else {
                    items.add(headerItem);
                    if (list != null && list.size() > 0) {
                        items.addAll(list);
                    }
                }
                // Full rebind, because the whole list was replaced rather than changed item by
                // item.
                adapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the previous items stay on screen and only a toast is shown.
                refresh.setRefreshing(false);
                ToastCell.show(getActivity(), "更新消息列表发生问题!");
            }
        });
    }

    /**
     * Clears earlier registrations under the same key first, so repeated calls from onResume do
     * not stack a second listener per event type.
     */
    private void registerEvents() {
        unregisterEvents();
        RxBusCenter.add(classGuid3, RxBus.getDefault().toObservable(NewMessageEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewMessageEvent>() {
                                   @Override
                                   public void call(NewMessageEvent newMessageEvent) {
                                       refresh();
                                   }
                               },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // In RxJava 1 an error ends the subscription, so the handler
                                // registers again to keep receiving new-message events.
                                registerEvents();
                            }
                        }));
        //云消息通知更新
        RxBusCenter.add(classGuid3, RxBus.getDefault().toObservable(CloudMessageEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CloudMessageEvent>() {
                               @Override
                               public void call(CloudMessageEvent event) {
                                   // Any code other than 1 is ignored.
                                   if (event.code == 1) {
                                       refresh();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                registerEvents();
                            }
                        }));
    }

    private void unregisterEvents() {
        RxBusCenter.remove(classGuid3);
    }

    public MyMessageListFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays false when there are no arguments or the flag is absent.
            fromActivity = bundle.getBoolean("FROM_ACTIVITY", false);
        }

        // Maps each item class to the provider that binds it: text placeholder, conversation row
        // and header summary.
        MultiTypePool pool = new MultiTypePool();
        pool.register(ArticleText.class, new TextInfoProvider());
        pool.register(ContactConversation.class, new ConversationProvider(getActivity()));
        pool.register(ArticleSummary.class, new IconMessageProvider(getActivity()));
        adapter = new MultiTypeAdapter(items, pool);

        // Header object is created once here, before onResume can run the first load.
        headerItem = new ArticleSummary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        FragmentActivity parent = getActivity();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setBackgroundColor(0xffffffff);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Only when FROM_ACTIVITY was false does the fragment add its own titled action bar with a
        // back button above the list.
        if (!fromActivity) {
            ActionBar actionBar = new ActionBar(parent);
            linearLayout.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initActionBar(actionBar);
            setDefaultBackButton(actionBar);
            setActionBarTitle(actionBar, "消息");
            configureActionBar(actionBar, false);
        }


        // Assigned here and used by loadConversations, which runs from onResume after the view has
        // been created.
        refresh = new SwipeRefreshLayout(parent);
        RefreshLayoutHelper.setRefreshColors(refresh);
        linearLayout.addView(refresh, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView = new RecyclerView(parent);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The RecyclerView is the SwipeRefreshLayout's single child, which that layout needs for
        // its pull gesture to track the list.
        refresh.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return linearLayout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unsubscribes while paused so incoming events do not reload a list that is not visible.
        unregisterEvents();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Subscribes before the reload and the robot-contact sync so events posted meanwhile still
        // trigger a refresh; the reload itself picks up anything missed while paused.
        registerEvents();
        super.onResume();
        refresh();
        CloudMessageManager.getInstance().syncRobotContacts();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapter and items were built in onCreate, so they outlive view recreation and are only
        // reattached here.
        recyclerView.setAdapter(adapter);
    }

}
