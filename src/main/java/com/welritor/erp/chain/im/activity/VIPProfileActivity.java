/*
 * Shows a member's profile as a ListView whose rows are placed by index fields that refreshRows
 * recomputes. onCreate reads "user_id" from the intent and loads the member from MessagesStorage,
 * finishing when either is missing. It then builds the action bar, the list and four menu buttons,
 * and starts a server request for the member's details. While that request runs, a loading row
 * takes the place of the labels row. The result is copied into the member, stored and turned into
 * label spans. A matching memberUpdated notification reloads the member, and an OK result for
 * request code 100 rebuilds the labels.
 */
package com.welritor.erp.chain.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.PhoneFormat.PhoneFormat;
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
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.DividerCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextCell;
import com.welritor.android.ui.cells.TextDetailCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ErpPasswordGate;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ShopToken;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.db.entity.OrderEntity;
import com.welritor.erp.chain.im.cell.IMMemberProfileCell;
import com.welritor.erp.chain.im.cell.MemberLabelCell;
import com.welritor.erp.chain.model.MenuEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.SpanUtils;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.chain.ui.activity.VipCareforActivity;
import com.welritor.erp.chain.ui.cells.FunctionAttachView;
import com.welritor.erp.chain.ui.cells.MemberMenusCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VIPProfileActivity extends BaseActionBarActivityWithAnalytics implements NotificationCenter.NotificationCenterDelegate, SimpleRxConnectManager.IConnectClient {

    /**
     * Read from the "enable_chat" extra, defaulting to true.
     */
    private boolean chatEnabled = true;
    /**
     * Member id from the "user_id" extra. An empty or missing id closes the screen, and while it
     * is empty the adapter enables no row.
     */
    private String userId;

    private ListView listView;
    private MenuAdapter adapter;
    /**
     * rowCount is the number of list rows, and each ...Row field below is the position of its row;
     * all of them are assigned in refreshRows.
     */
    private int rowCount = 0;
    private int profileRow;

    private int memberMenusRow;
    private int shadowRow;
    private int phoneRow;
    private int loadingRow;
    private int labelsRow;
    private int dividerRow;
    private int careRow;

    /**
     * True while the details request runs; it makes the loading row appear in place of the labels
     * row.
     */
    private boolean loading = false;
    /**
     * Loaded from MessagesStorage in onCreate and again on memberUpdated; the server result is
     * written into this same object.
     */
    private MemberEntity member;

    private final List<OrderEntity> orders = new ArrayList<>();

    private Bundle bundle = new Bundle();
    /**
     * labelsText is a span built from labels, or "-" when the list is empty.
     */
    private List<String> labels = new ArrayList<>();
    private CharSequence labelsText;

    /**
     * Opens the tag editor with the member's primary id, ERP guid and label string; nothing
     * happens while member is null.
     */
    private void onLabelsRowClick() {
        if (member != null) {
            ActivityNavigator.openUserTagsForResult(this, member.getPrimaryId(), member.getERPGuid(), member.getLabelsStr());
        }
    }

    /**
     * Maps each position to a view type by comparing it with the row index fields, then builds or
     * reuses the matching cell. It also holds the buttons shown in the menus row.
     */
    private class MenuAdapter extends BaseFragmentAdapter {

        private Context context;

        private List<MenuEntity> menus = new ArrayList<>();

        public MenuAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the menu list; null or empty input leaves it empty, and the list is then told
         * to redraw.
         */
        public void setMenus(List<MenuEntity> menuEntities) {
            menus.clear();
            if (menuEntities != null && menuEntities.size() > 0) {
                menus.addAll(menuEntities);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int i) {
            // Only the phone, care and labels rows are clickable. While loading, labelsRow is -1,
            // which no position matches, so no labels row is enabled then.
            return !TextUtils.isEmpty(userId) && (i == phoneRow || i == careRow || i == labelsRow);
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions that match no field fall back to type 0, the profile cell.
            if (position == profileRow) {
                return 0;
            } else if (position == dividerRow) {
                return 1;
            } else if (position == phoneRow) {
                return 2;
            } else if (position == loadingRow) {
                return 3;
            } else if (position == shadowRow) {
                return 5;
            } else if (position == labelsRow) {
                return 6;
            } else if (position == careRow) {
                return 7;
            } else if (position == memberMenusRow) {
                return 10;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every returned type to be below this count; 11 covers the highest
            // type, 10, though types 4, 8 and 9 are never returned.
            return 11;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch creates its cell only when convertView is null, relying on the list to
            // hand back a view of the same type, and then binds that row's data.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new IMMemberProfileCell(context);
                }
                IMMemberProfileCell profileCell = (IMMemberProfileCell) convertView;
                // The member is rebound on every call, so a reloaded member shows up on the next
                // refresh.
                profileCell.setMemberValue(member, true);
                profileCell.setDelegate(new IMMemberProfileCell.Delegate() {
                    @Override
                    public void onChatClick() {
                        if (!TextUtils.isEmpty(userId)) {
                        }
                    }
                });

            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new DividerCell(context);
                    // Indents the divider 72 dp from the left edge.
                    convertView.setPadding(AndroidUtilities.dp(72), 0, 0, 0);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextDetailCell(context);
                }
                TextDetailCell detailCell = (TextDetailCell) convertView;
                // Looks the member up in storage again by userId instead of using the field; if
                // none is found the phone shows as "-".
                MemberEntity member = MessagesStorage.getInstance().findMemberWithHXId(userId);
                if (position == phoneRow) {
                    String phone = member == null ? "" : member.getPhone();
                    // A non-empty phone gets "+86" prepended before PhoneFormat formats it; a null
                    // or empty phone shows "-".
                    detailCell.setTextAndValueAndIcon((phone != null && phone.length() != 0) ? PhoneFormat.getInstance().format("+86" + phone) : "-", "手机号码", R.drawable.phone_grey);
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new LoadingCell(context);
                }
            } else if (type == 5) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
            } else if (type == 6) {
                if (convertView == null) {
                    convertView = new MemberLabelCell(context);
                }
                MemberLabelCell cell = (MemberLabelCell) convertView;
                if (position == labelsRow) {
                    // labelsText is either the tag spans or "-", as set by setLabels.
                    cell.setTextAndValue(labelsText, "会员标签");
                }
            } else if (type == 7) {
                if (convertView == null) {
                    convertView = new TextCell(context);
                }
                TextCell textCell = (TextCell) convertView;
                textCell.setTextColor(ThemeColors.backgroundColor);
                if (position == careRow) {
                    textCell.setText("维护会员标签");
                }
            } else if (type == 10) {
                if (convertView == null) {
                    convertView = new MemberMenusCell(context);
                }
                MemberMenusCell memberMenusCell = (MemberMenusCell) convertView;
                if (position == memberMenusRow) {
                    // The buttons and a new delegate are bound each time the row is drawn. The
                    // pressed id is the MenuEntity id set in onCreate: 0 is the ERP member check,
                    // 1 medication reminders, 2 recent orders, 3 member care.
                    memberMenusCell.setValue(menus);
                    memberMenusCell.setDelegate(new FunctionAttachView.Delegate() {
                        @Override
                        public void didPressedButton(int id) {
                            if (id == 0) {
                                showErpConfigDialog();
                            } else if (id == 1) {
                                Intent intent = new Intent(context, DrugRemindListActivty.class);
                                startActivity(intent);
                            } else if (id == 2) {
                                // Passes the member's phone and name to the recent-orders screen.
                                ActivityNavigator.openRecentOrders(context, member.getPhone(), member.getName());
                            } else if (id == 3) {
                                Intent intent = new Intent(VIPProfileActivity.this, VipCareforActivity.class);
                                // Uses the same "user_id" key that this activity reads in
                                // onCreate.
                                intent.putExtra("user_id", userId);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Copies the first server record onto the in-memory member and stores it. The avatar comes
     * from "description", and a missing "label" becomes an empty label string.
     */
    private void updateMemberFromJson(JsonNode nodeJson) {
        // name, description and createdate are read with get(...).asText() and no check, so the
        // record must contain them; only label is tested with has.
        member.setName(nodeJson.get("name").asText());
        member.setAvatar(nodeJson.get("description").asText());
        if (nodeJson.has("label")) {
            member.setLabels(nodeJson.get("label").asText());
        } else {
            member.setLabels("");
        }
        member.setCreateDate(nodeJson.get("createdate").asText());
        MessagesStorage.getInstance().updateMemberEntity(member);
    }

    /**
     * Copies the items into labels, so the caller's list is not kept. The list must not be null.
     * An empty list shows "-" instead of spans.
     */
    private void setLabels(List<String> list) {
        labels.clear();
        labels.addAll(list);
        if (labels.size() > 0) {
            labelsText = SpanUtils.buildTagSpans(labels);
        } else {
            labelsText = "-";
        }
    }

    /**
     * Each change rebuilds the row layout, since loading decides whether the loading row or the
     * labels row exists.
     */
    private void setLoading(boolean value) {
        loading = value;
        refreshRows();
    }

    /**
     * Positions are handed out in display order by post-incrementing rowCount. With a userId and
     * loading false: profile 0, menus 1, shadow 2, phone 3, labels 4, divider 5, care 6, so
     * rowCount is 7. While loading, position 4 is loadingRow instead and labelsRow is -1. Without
     * a userId only the profile row exists.
     */
    private void refreshRows() {
        rowCount = 0;
        profileRow = rowCount++;
        if (!TextUtils.isEmpty(userId)) {

            memberMenusRow = rowCount++;

            shadowRow = rowCount++;
            phoneRow = rowCount++;

            if (loading) {
                loadingRow = rowCount++;
                labelsRow = -1;
            } else {
                loadingRow = -1;
                labelsRow = rowCount++;
            }
            dividerRow = rowCount++;

            careRow = rowCount++;

        }
        // The adapter must already exist; onCreate creates it before the first call.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading row, then calls the "handle"/"userdetails" endpoint with the member's ERP
     * guid as "uid" and the shop token. Either branch of the response ends the loading state.
     */
    private void loadUserDetails() {
        setLoading(true);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", member.getERPGuid());

        SimpleRxConnectManager.request(this, new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "userdetails", params).withToken(ShopToken.getInstance().getToken()), new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> event) {
                // The response is unpacked on an io thread; the results are then handled on the
                // main thread because they change member and the adapter.
                event.observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, JsonNode>() {
                            @Override
                            public JsonNode call(Pair<Message, Message> messageMessagePair) {
                                // A non-null second message means an error; throwing RxException
                                // with its text sends the flow to the error action.
                                if (messageMessagePair.second != null) {
                                    throw new RxException(messageMessagePair.second.msg);
                                }
                                return (JsonNode) ((ResponseProtocol) messageMessagePair.first.protocol).getResponse();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<JsonNode>() {
                            @Override
                            public void call(JsonNode nodeJson) {
                                // Only the first record of the response array is used. A null or
                                // empty response leaves the member as it was but still ends
                                // loading.
                                if (nodeJson != null && nodeJson.size() > 0) {
                                    updateMemberFromJson(nodeJson.get(0));
                                    setLabels(member.getLabels());
                                }
                                setLoading(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The error is otherwise ignored; the labels row returns showing
                                // the labels already held.
                                setLoading(false);
                            }
                        });
            }
        });
    }

    /**
     * When ErpPasswordGate reports the app config missing, a dialog offers to open the ERP
     * settings, and cancel only closes it. Otherwise it opens the VIP search for this member's ERP
     * guid.
     */
    private void showErpConfigDialog() {
        if (ErpPasswordGate.isAppConfigMissing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("未检测到所属企业的ERP配置,是否去查看?")
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityNavigator.openErpSettings(VIPProfileActivity.this);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        } else {
            ActivityNavigator.openCustomerVipSearchFromPrimary(this, member.getERPGuid());
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only memberUpdated is handled, and only when its first argument, as a string, equals
        // userId; that argument must not be null.
        if (id == NotificationCenter2.memberUpdated) {
            String guid = args[0].toString();
            if (TextUtils.equals(userId, guid)) {
                // The member is read from storage again so the rows show the stored copy.
                member = MessagesStorage.getInstance().findMemberWithHXId(userId);
                refreshRows();
            }
        }
    }

    @Override
    public Context getClientContext() {
        // This activity is the client passed to SimpleRxConnectManager.request, and it is reported
        // to onConnectClientDestroy in onDestroy.
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return VIPProfileActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The labels are rebuilt from the in-memory member; the returned intent's data is not
        // read.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setLabels(member.getLabels());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must return a bundle, because getString is called on it directly. This local
        // bundle hides the field of the same name.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("user_id", null);
        chatEnabled = bundle.getBoolean("enable_chat", true);
        if (!TextUtils.isEmpty(userId)) {

            // The member must already be in local storage, or the screen closes before any view is
            // built.
            member = MessagesStorage.getInstance().findMemberWithHXId(userId);
            if (member == null) {
                finish();
                return;
            }
            setLabels(member.getLabels());
            // onDestroy removes the same observer.
            NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.memberUpdated);

            ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

            ActionBar mActionBar = new ActionBar(this);
            container.addView(mActionBar);
            setContentView(container, mActionBar);

            mActionBar.setTitle(String.format("会员-%s", member.getName()));
            mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finish();
                    }
                }
            });

            listView = new ListView(this);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(true);
            container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            adapter = new MenuAdapter(this);

            // Menu ids 0 to 3 match the branches of the menus row delegate in getView.
            List<MenuEntity> list = new ArrayList<>();
            list.add(new MenuEntity(0, R.drawable.ic_forum_white_24dp, R.color.md_blue_400, "ERP会员"));
            list.add(new MenuEntity(1, R.drawable.ic_redeem_white_24dp, R.color.md_deep_orange_400, "用药提醒"));
            list.add(new MenuEntity(2, R.drawable.ic_beenhere_white_24dp, R.color.md_green_400, "最近订单"));
            list.add(new MenuEntity(3, R.drawable.ic_beenhere_white_24dp, R.color.md_amber_400, "会员关怀"));
            adapter.setMenus(list);

            listView.setAdapter(adapter);
            // The care row and the labels row both open the same tag editor.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == careRow) {
                        if (member != null) {
                            ActivityNavigator.openUserTagsForResult(VIPProfileActivity.this, member.getPrimaryId(), member.getERPGuid(), member.getLabelsStr());
                        }
                    } else if (position == labelsRow) {
                        onLabelsRowClick();
                    }
                }
            });
            // refreshRows needs the adapter created above; loadUserDetails then switches to the
            // loading layout.
            refreshRows();
            loadUserDetails();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The observer is removed and the connection manager is told this client is gone before
        // the base teardown.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.memberUpdated);
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onDialogDismiss() {
        // Redraws the visible rows after a dialog closes. listView is null when onCreate finished
        // early.
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    @Override
    public void onResume() {
        // Rebinds the rows each time the screen comes back to the front. adapter is null when
        // onCreate finished early.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
