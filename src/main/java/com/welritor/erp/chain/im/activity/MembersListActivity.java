/*
 * Shows the shop's exclusive members in a lettered, sectioned list with a search mode, and lets
 * the user open a member's profile or, when started for selection, return the chosen member to the
 * caller. Members are read from local storage by loadCachedMembers; syncMembers fetches them from
 * the server and hands them to MessageController, and the list is re-read whenever the
 * membersDataChanged notification arrives. Two adapters share one ListView: the section adapter
 * normally and the search adapter once a non-empty query is typed. The searchExpanded and
 * searching flags record which adapter the click handler should read. onCreate registers the
 * notification observer that onDestroy removes.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LetterSectionsListView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.im.adapter.MemberSearchAdapter;
import com.welritor.erp.chain.im.adapter.MemberSectionAdapter;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements NotificationCenterDelegate to hear membersDataChanged, and IConnectClient so
 * syncMembers can pass this activity to SimpleRxConnectManager.request.
 */
public class MembersListActivity extends BaseActionBarActivityWithAnalytics implements NotificationCenter.NotificationCenterDelegate, SimpleRxConnectManager.IConnectClient {

    private LetterSectionsListView listView;

    private TextView emptyView;

    private MemberSearchAdapter searchAdapter;
    private MemberSectionAdapter sectionAdapter;

    private boolean syncPending = false;

    /**
     * searching becomes true only after a non-empty query is typed and stays true until the search
     * field collapses, while searchExpanded is set as soon as the field opens; the click handler
     * reads the search adapter only when both are true.
     */
    private boolean searching;
    private boolean searchExpanded;
    private ActionBarMenuItem searchItem;

    /**
     * Read from the is_drugremind_select extra with default 0; the value 10 makes a picked member
     * come back as a drug-reminder result instead of opening a profile.
     */
    private int selectType;
    /**
     * From the is_chat_select extra; when true, picking a member returns its primary id, and this
     * check comes before selectType.
     */
    private boolean chatSelect = false;

    /**
     * Reads every cached member from MessagesStorage. A non-empty list replaces the section
     * adapter's data; null or empty only makes emptyView visible, while the layout around it is
     * shown or hidden by the list's empty-view handling set up in onCreate. Called from onCreate,
     * onResume and on each membersDataChanged.
     */
    private void loadCachedMembers() {
        List<MemberEntity> memberEntities = MessagesStorage.getInstance().loadAllMembersFromCache();
        if (memberEntities != null && memberEntities.size() > 0) {
            sectionAdapter.setMembers(memberEntities);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the member list for the current shop org and session token, converts it off the main
     * thread and hands it to MessageController. This screen redraws only when membersDataChanged
     * leads to loadCachedMembers, not from this result directly. The progress shown first is
     * hidden on both the success and the error path.
     */
    private void syncMembers() {
        needShowProgress("正在同步会员列表...");
        Map<String, String> postParams = new HashMap<>();
        postParams.put("orgguid", CompanyPrefs.getShopOrgGuid());
        postParams.put("uid", ClientUserManager.getInstance().getSessionToken());
        SimpleRxConnectManager.request(this, new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "userlist", postParams).withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> retObservable) {
                retObservable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, List<MemberEntity>>() {
                            @Override
                            public List<MemberEntity> call(Pair<Message, Message> data) {
                                // Pair.second carries a failure message; throwing it here skips
                                // the conversion and routes to the error action below, which hides
                                // progress and shows a toast.
                                if (data.second != null) {
                                    throw new RxException(data.second.msg);
                                }
                                ResponseProtocol<JsonNode> protocol = (ResponseProtocol<JsonNode>) data.first.protocol;
                                JsonNode response = protocol.getResponse();
                                List<MemberEntity> list = new ArrayList<>();
                                if (response != null) {
                                    // One timestamp is taken before the loop so every entity in a
                                    // batch gets the same update time. For example, a response
                                    // array of three rows where jsonToEntity returns null for one
                                    // yields two entities with identical lastUpdateTime. A null
                                    // response yields an empty list, which is still passed on.
                                    long lastUpdateTime = Calendar.getInstance().getTimeInMillis();
                                    int count = response.size();
                                    for (int i = 0; i < count; i++) {
                                        JsonNode row = response.get(i);
                                        MemberEntity entity = MemberEntity.jsonToEntity(row, lastUpdateTime);
                                        if (entity != null) {
                                            list.add(entity);
                                        }
                                    }
                                }
                                return list;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<MemberEntity>>() {
                            @Override
                            public void call(List<MemberEntity> data) {
                                // Runs on the main thread because hiding progress and handing data
                                // on touch the UI side.
                                needHideProgress();
                                MessageController.getInstance().updateMembersData(data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                ToastCell.show(MembersListActivity.this, "同步会员发生异常...");
                            }
                        });
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only membersDataChanged is registered in onCreate; any post of it re-reads the cache,
        // which is how stored member changes reach the section list.
        if (id == NotificationCenter2.membersDataChanged) {
            loadCachedMembers();
        }
    }

    /**
     * Supplies this activity as the context for requests SimpleRxConnectManager runs for this
     * client.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return MembersListActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used when the add menu item starts ExclusiveVIPSearchActivity.
        // The list is re-synced only when that screen returns RESULT_OK with a RESULT extra; any
        // other result leaves the cache as it is.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data.hasExtra("RESULT")) {
                syncMembers();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActionBar actionBar = getMyActionBar();
        // Back first closes an open search field, and only a later press finishes the screen.
        if (actionBar.isSearchFieldVisible()) {
            actionBar.closeSearchField();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before anything else; onDestroy removes the same observer, so the two calls
        // must stay paired.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.membersDataChanged);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectType = extras.getInt("is_drugremind_select", 0);
            chatSelect = extras.getBoolean("is_chat_select", false);
        }

        searchExpanded = false;
        searching = false;

        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayout.addView(actionBar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        actionBar.setLayoutParams(layoutParams);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("专属会员管理");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back item; 1 is the add item created below, whose result comes back in
                // onActivityResult with request code 0.
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    Intent intent = new Intent(MembersListActivity.this, ExclusiveVIPSearchActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        // Item 0 is the search field; its listener switches the list between the two adapters.
        searchItem = menu.addItem(0, R.drawable.ic_ab_search).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchCollapse() {
                // Collapsing clears the query and both flags, then puts back the section adapter
                // with the always-visible fast scroller and hidden scrollbar that onCreate starts
                // with. The always-visible setting is only applied on API 11 and above.
                searchAdapter.setQuery(null);
                searchExpanded = false;
                searching = false;

                listView.setAdapter(sectionAdapter);
                sectionAdapter.notifyDataSetChanged();
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    listView.setFastScrollAlwaysVisible(true);
                }
                listView.setFastScrollEnabled(true);
                listView.setVerticalScrollBarEnabled(false);

                emptyView.setText("无专属会员");
            }

            @Override
            public void onSearchExpand() {
                // Opening the field alone does not switch adapters: searching stays false until
                // text is typed, so clicks still read the section adapter.
                searchExpanded = true;
                AndroidUtilities.showKeyboard(searchItem.getSearchField());
            }

            @Override
            public void onTextChanged(EditText editText) {
                if (searchAdapter != null) {
                    String query = editText.getText().toString();
                    // An empty query does not switch back. After typing "a" and then deleting it,
                    // the search adapter stays attached with searching true and receives an empty
                    // query until the field collapses.
                    if (query.length() != 0) {
                        searching = true;
                        if (listView != null) {
                            listView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                            if (Build.VERSION.SDK_INT >= 11) {
                                listView.setFastScrollAlwaysVisible(false);
                            }
                            listView.setFastScrollEnabled(false);
                            listView.setVerticalScrollBarEnabled(true);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("无搜索结果");
                        }
                    }
                    // Every change, empty or not, is forwarded to the search adapter.
                    searchAdapter.setQuery(query);
                }
            }
        });
        searchItem.getSearchField().setHint("搜索");

        menu.addItem(1, R.drawable.ic_add_white_24dp);

        // Both adapters exist before the list and the search callbacks can use them; onTextChanged
        // still checks searchAdapter and listView for null.
        searchAdapter = new MemberSearchAdapter(this, null);
        sectionAdapter = new MemberSectionAdapter(this);

        FrameLayout frameLayout = new FrameLayout(this);
        linearLayout.addView(frameLayout);
        layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        frameLayout.setLayoutParams(layoutParams);

        LinearLayout emptyTextLayout = new LinearLayout(this);
        // This layout becomes the list's empty view, so ListView shows it only while the attached
        // adapter has no rows.
        emptyTextLayout.setVisibility(View.INVISIBLE);
        emptyTextLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(emptyTextLayout);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) emptyTextLayout.getLayoutParams();
        layoutParams1.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.gravity = Gravity.TOP;
        emptyTextLayout.setLayoutParams(layoutParams1);
        // Consumes every touch so taps on the empty area go no further.
        emptyTextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The empty message inside that layout. Its text changes to the search or no-members
        // message as the mode changes, and loadCachedMembers makes it visible.
        emptyView = new TextView(this);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setText("暂无客户");
        emptyTextLayout.addView(emptyView);
        layoutParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // The text and the blank frame below it each take weight 0.5 of the vertical layout, so
        // the text is centered in the top half.
        layoutParams.weight = 0.5f;
        emptyView.setLayoutParams(layoutParams);

        FrameLayout emptyTextLayout1 = new FrameLayout(this);
        emptyTextLayout.addView(emptyTextLayout1);
        layoutParams = (LinearLayout.LayoutParams) emptyTextLayout1.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.weight = 0.5f;
        emptyTextLayout1.setLayoutParams(layoutParams);

        // Starts on the section adapter with the fast scroller on the right and the normal
        // scrollbar hidden, the same state onSearchCollapse restores.
        listView = new LetterSectionsListView(this);
        listView.setEmptyView(emptyTextLayout);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setAdapter(sectionAdapter);
        if (Build.VERSION.SDK_INT >= 11) {
            listView.setFastScrollAlwaysVisible(true);
            listView.setVerticalScrollbarPosition(LetterSectionsListView.SCROLLBAR_POSITION_RIGHT);
        }
        frameLayout.addView(listView);
        layoutParams1 = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams1.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = FrameLayout.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(layoutParams1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String targetId = null;
                // Both flags must be set for the position to index the search adapter; otherwise
                // it is a position in the sectioned list.
                if (searchExpanded && searching) {
                    MemberEntity memberEntity = searchAdapter.getMember(i);
                    if (memberEntity != null) {
                        targetId = memberEntity.getPrimaryId();
                        // In chat-select mode the member's id is returned as "userid" and the
                        // screen closes.
                        if (chatSelect) {
                            setResult(RESULT_OK, new Intent().putExtra("userid", targetId));
                            finish();
                        } else {
                            // Here userid carries the phone number, not the primary id used by the
                            // chat-select and profile branches. The intent names
                            // VIPDrugRemindActivity but is handed back to the caller through
                            // setResult, not started.
                            if (selectType == 10) {//member picked for a drug reminder
                                Intent intent = new Intent(MembersListActivity.this, VIPDrugRemindActivity.class);
                                Bundle data = new Bundle();
                                data.putInt("flag", 1);
                                data.putString("userid", memberEntity.getPhone());
                                data.putString("username", memberEntity.getName());
                                data.putString("userimage", memberEntity.getAvatar());
                                intent.putExtras(data);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // The default case opens the member's profile and keeps this list
                                // open underneath.
                                ActivityNavigator.openVipProfileById(MembersListActivity.this, targetId);
                            }
                        }
                    }

                } else {
                    // A flat list position is mapped to a section and a row within it. A negative
                    // value for either is treated as no item and the click is ignored, as is any
                    // item that is not a MemberEntity.
                    int section = sectionAdapter.getSectionForPosition(i);
                    int row = sectionAdapter.getPositionInSectionForPosition(i);
                    if (row < 0 || section < 0) {
                        return;
                    }
                    Object object = sectionAdapter.getItem(section, row);
                    if (object != null && object instanceof MemberEntity) {
                        MemberEntity memberEntity = (MemberEntity) object;
                        targetId = memberEntity.getPrimaryId();
                        if (chatSelect) {
                            setResult(RESULT_OK, new Intent().putExtra("userid", targetId));
                            finish();
                        } else {
                            if (selectType == 10) {//member picked for a drug reminder
                                Intent intent = new Intent(MembersListActivity.this, VIPDrugRemindActivity.class);
                                Bundle data = new Bundle();
                                data.putInt("flag", 1);
                                data.putString("userid", memberEntity.getPhone());
                                data.putString("username", memberEntity.getName());
                                data.putString("userimage", memberEntity.getAvatar());
                                intent.putExtras(data);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ActivityNavigator.openVipProfileById(MembersListActivity.this, targetId);
                            }
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The keyboard is hidden only when the user drags the list while a search is
                // active.
                if (i == SCROLL_STATE_TOUCH_SCROLL && searchExpanded && searching) {
                    AndroidUtilities.hideKeyboard(getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (absListView.isFastScrollEnabled()) {
                    AndroidUtilities.clearDrawableAnimation(absListView);
                }
            }
        });

        // The action bar is passed along with the layout. Cached members load only after the views
        // exist, because loadCachedMembers writes to sectionAdapter and emptyView.
        setContentView(linearLayout,actionBar);
        loadCachedMembers();

        // A server sync starts only when MessagesStorage reports the member cache as not valid;
        // otherwise the cached list is shown as loaded.
        if (!MessagesStorage.getInstance().validMemberCacheData()) {
            syncMembers();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer added in onCreate and tells SimpleRxConnectManager this client
        // is going away, before the superclass teardown.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.membersDataChanged);
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open search field is closed when the screen pauses, so it is not left open on
        // return.
        if (getMyActionBar() != null) {
            getMyActionBar().closeSearchField();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made on screens opened from here are shown on
        // return; on first start this repeats the load done in onCreate.
        loadCachedMembers();
    }

}
