/*
 * Builds the "my" tab of the home screen: an action bar over a pull-to-refresh ListView whose rows
 * show the user profile, a shortcut menu, the latest attendance record, enterprise entries,
 * support actions and a build-info footer. refreshRows gives each section a position and notifies
 * HomeMyAdapter, whose getItemViewType, getView and isEnabled all compare positions against those
 * row fields, as does the item click listener. Data arrives asynchronously: UserERPProfileQuery
 * fills userProfile and SignHelper supplies lastSignEntity, and each callback rebuilds the rows on
 * the main thread. RxBus subscriptions live from onCreate to onDestroy, NotificationCenter2
 * observers from onResume to onPause, and both trigger the same reloads.
 */
package com.welritor.erp.chain.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chatuidemo.core.RxBusCenter;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.BottomSheet;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.DividerSectionCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.query.UserERPProfileQuery;
import com.welritor.erp.chain.db.entity.AppConfigEntity;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.db.entity.KeyValueEntity;
import com.welritor.erp.chain.event.SystemProfileEvent;
import com.welritor.erp.chain.model.UserERPProfile;
import com.welritor.erp.chain.ui.activity.AppSettingActivity;
import com.welritor.erp.chain.ui.activity.ChangePasswordActivity;
import com.welritor.erp.chain.ui.activity.CompanySettingActivity;
import com.welritor.erp.chain.ui.cells.FunctionAttachView;
import com.welritor.erp.chain.ui.cells.GroupHeaderCell;
import com.welritor.erp.chain.ui.cells.MyMenusCell;
import com.welritor.erp.chain.ui.cells.SignLatelyCell;
import com.welritor.erp.chain.ui.cells.UserProfileCell;
import com.welritor.erp.chain.ui.sign.ExtSignActivity;
import com.welritor.erp.chain.ui.sign.event.SignStateEvent;
import com.welritor.erp.chain.ui.sign.SignHelper;
import com.welritor.erp.chain.ui.test.TestActivity;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.cells.TitleDetailCell;
import com.welritor.ui.AppUpdater;
import com.welritor.wx.api.WeChatShare;
import com.welritor.wx.api.WxUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeMyFragment extends HomeBaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Key under which every RxBus subscription of this fragment is stored in RxBusCenter, so all
     * of them can be dropped together by unregisterRxEvents.
     */
    private final int classGuid2 = RxBusCenter.generateClassGuid();

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private HomeMyAdapter adapter;

    /**
     * Kept in a field so onPause can dismiss the share sheet if it is still showing when the
     * fragment leaves the foreground.
     */
    private Dialog shareDialog;

    /**
     * Created in onCreate before any event or adapter can read it, then filled in place by
     * loadUserData rather than replaced.
     */
    private UserERPProfile userProfile;
    /**
     * Holds the newest sign record seen so far; a null result from SignHelper leaves the previous
     * value in place, and while it is null the sign row shows a placeholder.
     */
    private ExtSignEntity lastSignEntity;

    /**
     * Row indices are recomputed in refreshRows.
     */
    private int rowCount = 0;
    private int userProfileRow;
    private int dividerRow1;
    private int customerServiceHeaderRow;
    private int menusRow;
    private int dividerRow2;
    private int attendanceRow;
    private int signLatelyRow;
    private int dividerRow3;
    private int enterpriseHeaderRow;
    private int companyInfoRow;
    private int erpInfoRow;
    private int dividerRow4;
    private int supportHeaderRow;
    private int appSettingsRow;
    private int changePasswordRow;
    private int shareRow;
    private int checkUpdateRow;
    private int logoutRow;
    private int techSupportRow;
    private int testRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before registerRxEvents, because event callbacks lead to refreshRows and the
        // adapter binds this object into the profile row.
        userProfile = new UserERPProfile();
        registerRxEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity parentActivity = getActivity();
        // Despite its name this is a vertical LinearLayout: the action bar takes its wrapped
        // height at the top and the refresh layout fills everything below it.
        LinearLayout frameLayout = new LinearLayout(parentActivity);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.setBackgroundColor(0xfff0f0f0);
        ActionBar actionBar = new ActionBar(parentActivity);
        frameLayout.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        initActionBar(actionBar);
        setDefaultBackButton(actionBar);
        setActionBarTitle(actionBar, "我的");
        configureActionBar(actionBar, false);

        refreshLayout = new SwipeRefreshLayout(parentActivity);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(parentActivity, refreshLayout);
        frameLayout.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new ListView(parentActivity);
        listView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        // The ListView is the refresh layout's only child, so pulling down at the top of the list
        // starts refreshData through the listener set in onViewCreated.
        refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // Subscriptions were made in onCreate, so they are released at the matching end of the
        // lifecycle, before the superclass tears the fragment down.
        unregisterRxEvents();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // NotificationCenter2 observers are only attached while the fragment is resumed; changes
        // that happen while paused are not delivered, and onResume does not reload data by itself.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.didUserInfoChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.didSystemConfigChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.didUserProfileChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.didSignStateChanged);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.didUserInfoChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.didSystemConfigChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.didUserProfileChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.didSignStateChanged);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // The adapter is created here, after onCreateView built the list and before
        // onActivityCreated first calls refreshRows, which relies on it being set to call
        // notifyDataSetChanged.
        adapter = new HomeMyAdapter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch compares the clicked position with a row field from refreshRows;
                // only rows that isEnabled reports as enabled can be clicked, and every other
                // position falls through without action.
                if (position == companyInfoRow) {
                    Intent intent = new Intent(getActivity(), CompanySettingActivity.class);
                    startActivity(intent);
                } else if (position == erpInfoRow) {
                    ActivityNavigator.openErpSettings(getActivity());
                } else if (position == checkUpdateRow) {
                    checkUpdate();
                } else if (position == changePasswordRow) {
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    startActivity(intent);
                } else if (position == logoutRow) {
                    ActivityNavigator.openAuthActivity(getActivity(), true);
                } else if (position == shareRow) {
                    showShareDialog();
                } else if (position == testRow) {
                    // testRow is -1 outside debug mode and never equals a ListView position, yet
                    // the debug flag is checked again before opening the test screen.
                    if (MyApplication.isDebugMode()) {
                        startActivity(new Intent(getActivity(), TestActivity.class));
                    }
                } else if (position == appSettingsRow) {
                    Intent intent = new Intent(getActivity(), AppSettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts both async loads and builds the rows at once, so the list shows its full layout
        // with empty data until the callbacks arrive and rebuild it.
        loadUserData();
        loadLastSign(true);
        refreshRows();
    }

    /**
     * Shows a two-item bottom sheet; item index 0 shares to a WeChat chat and index 1 to WeChat
     * moments, each with the same link, title, description and thumbnail.
     */
    private void showShareDialog() {
        CharSequence[] charSequences = new CharSequence[]{"分享给朋友", "分享到朋友圈"};
        int[] icons = new int[]{R.drawable.icon_wx_logo, R.drawable.icon_wx_moments};

        shareDialog = new BottomSheet.Builder(getActivity())
                .setTitle(String.format("分享%s", getString(R.string.app_name)))
                .setItems(charSequences, icons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The launcher icon is decoded and converted to PNG bytes on every tap,
                        // before the index check, so even an index other than 0 or 1 pays that
                        // cost.
                        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        byte[] bytes = WxUtils.toPngBytes(thumbBmp, true);
                        if (which == 0) {
                            WeChatShare.getInstance(getActivity()).shareToSession("http://www.pgyer.com/YOUR_APP_ID",
                                    "示例营业助手",
                                    "一个药店营业员的好帮手.它知识丰富,也是管理好助手.示例科技出品",
                                    bytes);
                        } else if (which == 1) {
                            WeChatShare.getInstance(getActivity()).shareToTimeline("http://www.pgyer.com/YOUR_APP_ID",
                                    "示例营业助手",
                                    "一个药店营业员的好帮手.它知识丰富,也是管理好助手.示例科技出品",
                                    bytes);
                        }
                    }
                }).create();
        shareDialog.show();
    }

    /**
     * Subscribes to the newest sign record and rebuilds the rows on the main thread; syncHistory
     * is true on first load and pull-to-refresh, false when reacting to sign-change events.
     */
    private void loadLastSign(final boolean syncHistory) {
        SignHelper.observeLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ExtSignEntity>() {
                    @Override
                    public void call(ExtSignEntity entity) {
                        // A null entity keeps the last known record instead of clearing it, but
                        // rows are still rebuilt so the list reflects any other change.
                        if (entity != null) {
                            lastSignEntity = entity;
                        }
                        refreshRows();
                        if (syncHistory) {
                            // History sync starts only after the latest local record has been
                            // applied, so the row shows stored data first.
                            SignHelper.syncSignHistory(getContext());
                        }
                    }
                });
    }

    private void checkUpdate() {
        AppUpdater.checkUpdate();
    }

    private void registerRxEvents() {
        // Removes the guid's subscriptions before adding new ones, so a repeat call from an error
        // handler below does not stack a second set under the same guid.
        unregisterRxEvents();
        //监听用户状态
        RxBusCenter.add(classGuid2, RxBus.getDefault()
                .toObservable(SystemProfileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SystemProfileEvent>() {
                    @Override
                    public void call(SystemProfileEvent event) {
                        // Any system profile event rebuilds the row layout and rebinds visible
                        // cells; the event's contents are not read.
                        refreshRows();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends this subscription, so the handler re-runs the whole
                        // registration, which clears and recreates both the profile and sign
                        // subscriptions.
                        registerRxEvents();
                    }
                }));

        RxBusCenter.add(classGuid2, RxBus.getDefault().toObservable(SignStateEvent.class).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SignStateEvent>() {
                    @Override
                    public void call(SignStateEvent signStateEvent) {
                        Log.d("post sign changed", "event");
                        // Passes false so reacting to a sign change reloads the latest record
                        // without starting another history sync.
                        loadLastSign(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        registerRxEvents();
                    }
                }));
    }

    private void unregisterRxEvents() {
        RxBusCenter.remove(classGuid2);
    }

    private void loadUserData() {
        // The app-config result only updates the user key on userProfile without a refresh; its
        // effect shows whenever rows are next rebuilt, such as by the profile callback below.
        UserERPProfileQuery.getUserInfoConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppConfigEntity>() {
                    @Override
                    public void call(AppConfigEntity entity) {
                        userProfile.updateUserKey(entity);
                    }
                });
        //拉取会员信息
        UserERPProfileQuery.getUserProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KeyValueEntity>>() {
                    @Override
                    public void call(List<KeyValueEntity> profileConfigs) {
                        // The key/value list is merged into the existing profile object, then rows
                        // are rebuilt so the profile cell rebinds with the new values.
                        userProfile.update(profileConfigs);
                        refreshRows();
                    }
                });
    }

    /**
     * Positions are assigned in display order starting at 0: profile 0, shortcut menu 3,
     * attendance header 5, sign row 6, company 9, ERP 10, app settings 13, check update 16, logout
     * 17, tech support 18. In debug mode the test row takes 19 and rowCount ends at 20; otherwise
     * rowCount is 19 and testRow is -1.
     */
    private void refreshRows() {
        rowCount = 0;
        //用户信息
        userProfileRow = rowCount++;
        dividerRow1 = rowCount++;
        //专属客服
        customerServiceHeaderRow = rowCount++;
        menusRow = rowCount++;
        dividerRow2 = rowCount++;
        //考勤
        attendanceRow = rowCount++;
        signLatelyRow = rowCount++;
        dividerRow3 = rowCount++;
        //所属企业
        enterpriseHeaderRow = rowCount++;
        companyInfoRow = rowCount++;
        erpInfoRow = rowCount++;
        dividerRow4 = rowCount++;
        //支持
        supportHeaderRow = rowCount++;
        appSettingsRow = rowCount++;
        changePasswordRow = rowCount++;
        shareRow = rowCount++;
        checkUpdateRow = rowCount++;
        logoutRow = rowCount++;
        techSupportRow = rowCount++;
        if (MyApplication.isDebugMode()) {
            testRow = rowCount++;
        } else {
            // -1 keeps the test row out of every position comparison in the adapter and click
            // listener, since list positions are never negative.
            testRow = -1;
        }
        // The adapter reads rowCount and the row fields directly, so notifying it is what makes
        // the new layout and any new data visible.
        adapter.notifyDataSetChanged();
    }

    protected void refreshData() {
        // Starts the user info query and a sign reload with history sync, then hides the spinner
        // at once instead of waiting for either result.
        UserERPProfileQuery.queryUserInfo();
        loadLastSign(true);
        setRefreshing(false);
    }

    protected void setRefreshing(boolean refresh) {
        refreshLayout.setRefreshing(refresh);
    }

    @Override
    public void didReceivedNotification(int id,Object... args) {
        // Info and config changes only rebind cells from data already held, a profile change
        // re-runs both user queries, and a sign change reloads the latest record without history
        // sync.
        if (id == NotificationCenter2.didUserInfoChanged || id == NotificationCenter2.didSystemConfigChanged) {
            refreshRows();
        } else if (id == NotificationCenter2.didUserProfileChanged) {
            loadUserData();
        } else if (id == NotificationCenter2.didSignStateChanged) {
            loadLastSign(false);
        }
    }

    class HomeMyAdapter extends BaseFragmentAdapter {

        private Context context;

        public HomeMyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Enabled rows are exactly the type-1 text rows that the click listener handles; headers,
         * dividers, the menu, sign and footer rows stay non-clickable in the list.
         */
        @Override
        public boolean isEnabled(int i) {
            return i == checkUpdateRow || i == companyInfoRow || i == erpInfoRow || i == changePasswordRow || i == shareRow || i == logoutRow || i == testRow || i == appSettingsRow;
        }

        /**
         * Zero until the first refreshRows, so the list renders nothing before onActivityCreated
         * builds the layout.
         */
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
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Views are recycled per view type, so each branch builds its cell only when none is given
         * and rebinds the row-specific content every time.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(i);
            if (viewType == 0) {
                if (view == null) {
                    view = new UserProfileCell(context);
                }
                UserProfileCell cell = ((UserProfileCell) view);
                view.setBackgroundResource(R.drawable.list_selector_white);
                if (i == userProfileRow) {
                    cell.updateUser(userProfile);
                    cell.setDelegate(new UserProfileCell.Delegate() {
                        @Override
                        public void onQRCodeClick() {
                            ActivityNavigator.openCompanyShareQrCode(context);
                        }
                    });
                }
            } else if (viewType == 1) {
                if (view == null) {
                    view = new TextSettingsCell(context);
                }
                TextSettingsCell cell = ((TextSettingsCell) view);
                view.setBackgroundResource(R.drawable.list_selector_white);
                // The text color is reset on every bind because the logout row paints it red, and
                // a recycled cell would otherwise carry red into other rows.
                cell.setTextColor(0xff212121);

                if (i == companyInfoRow) {
                    cell.setText("企业信息", true);
                } else if (i == erpInfoRow) {
                    cell.setText("企业ERP信息", false);
                } else if (i == checkUpdateRow) {
                    String value = "";
                    try {
                        PackageInfo packageInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
                        // Shows the build number with a "c" prefix, e.g. versionCode 42 becomes
                        // "c42"; if the package lookup fails, the row shows its title with no
                        // value.
                        value = "c" + packageInfo.versionCode;
                        cell.setTextAndValue("检查更新", value, true);
                    } catch (PackageManager.NameNotFoundException e) {
                        cell.setText("检查更新", true);
                    }
                } else if (i == changePasswordRow) {
                    cell.setText("修改密码", true);
                } else if (i == logoutRow) {
                    cell.setTextColor(0xffe51c23);
                    cell.setText("退出登录", true);
                } else if (i == shareRow) {
                    cell.setText(String.format("分享%s", getString(R.string.app_name)), true);
                } else if (i == testRow) {
                    cell.setText("测试单元", true);
                } else if (i == appSettingsRow) {
                    cell.setText("应用设置", true);
                }
            } else if (viewType == 2) {
                if (view == null) {
                    view = new DividerSectionCell(context);
                }
            } else if (viewType == 3) {
                if (view == null) {
                    view = new TitleDetailCell(context);
                    // Top padding is set only when the cell is created, since a recycled cell of
                    // this type keeps it.
                    view.setPadding(0, AndroidUtilities.dp(8), 0, 0);
                }
                TitleDetailCell cell = (TitleDetailCell) view;

                view.setBackgroundResource(R.drawable.greydivider);
                cell.setMultilineDetail(true);

                if (i == techSupportRow) {
                    SpannableStringBuilder detail = new SpannableStringBuilder();
                    SpannableString name = new SpannableString("示例科技有限公司");
                    name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detail.append(name);
                    detail.append("\n");
                    try {
                        int android_sdk = Build.VERSION.SDK_INT;
                        PackageInfo packageInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
                        // Yields a line like "App for Android 23-v1.2.0 (c42)" from the app name,
                        // SDK level, versionName and versionCode; on lookup failure only the bold
                        // first line remains in the detail.
                        String androidBuild = String.format("%s for Android %s-v%s (c%d)", getString(R.string.app_name), android_sdk, packageInfo.versionName, packageInfo.versionCode);
                        detail.append(androidBuild);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    cell.setContent("技术支持", detail, true);
                }
            } else if (viewType == 4) {
                if (view == null) {
                    view = new GroupHeaderCell(context);
                }
                GroupHeaderCell cell = (GroupHeaderCell) view;
                cell.setTransparentStyle(ThemeColors.backgroundColor);
                if (i == enterpriseHeaderRow) {
                    cell.setValue("所属企业");
                } else if (i == supportHeaderRow) {
                    cell.setValue("支持");
                } else if (i == customerServiceHeaderRow) {
                    cell.setValue("专属客服");
                }
            } else if (viewType == 5) {
                if (view == null) {
                    view = new MyMenusCell(context);
                }
                MyMenusCell cell = ((MyMenusCell) view);

                // The counter is reset to 0 on each bind, and a new delegate maps button indices 0
                // to 3 to four navigator screens; any other index does nothing.
                cell.updateCustomerMessageCount(0);
                cell.setDelegate(new FunctionAttachView.Delegate() {
                    @Override
                    public void didPressedButton(int index) {
                        if (index == 0) {//我的提醒
                            ActivityNavigator.openVipMessageList(getActivity());
                        } else if (index == 1) {//我的客户
                            ActivityNavigator.openMembersList(getActivity());
                        } else if (index == 2) {
                            ActivityNavigator.openPrimeGoods(getActivity());
                        } else if (index == 3) {
                            ActivityNavigator.openOrderManager(getActivity());
                        }
                    }
                });
            } else if (viewType == 6) {
                if (view == null) {
                    view = new TextCheckCell(context);
                }
                TextCheckCell cel = ((TextCheckCell) view);
            } else if (viewType == 7) {
                if (view == null) {
                    view = new GroupHeaderCell(context);
                }
                GroupHeaderCell cell = ((GroupHeaderCell) view);
                cell.setDarkStyle(0xfffbc02d);
                cell.setValue("我的考勤", "查看考勤记录");
                // Tapping the attendance header opens the sign screen with no action_from extra,
                // unlike the sign row's buttons, which pass 0 to sign in and 1 to sign out.
                RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Intent intent = new Intent(getActivity(), ExtSignActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (viewType == 8) {
                if (view == null) {
                    view = new SignLatelyCell(context);
                }
                SignLatelyCell cell = ((SignLatelyCell) view);
                cell.setBackgroundColor(0xffffffff);
                cell.setDelegate(new SignLatelyCell.Delegate() {

                    @Override
                    public void onSignInPressed() {
                        //开始签到
                        Intent intent = new Intent(getActivity(), ExtSignActivity.class);
                        intent.putExtra("action_from", 0);
                        startActivity(intent);
                    }

                    @Override
                    public void onSignOutPressed() {
                        //开始签离
                        Intent intent = new Intent(getActivity(), ExtSignActivity.class);
                        intent.putExtra("action_from", 1);
                        startActivity(intent);
                    }
                });
                if (lastSignEntity != null) {
                    // The title joins the sign type name and the record's creation time, and the
                    // record's address goes in the value slot; with no record a placeholder title
                    // and empty value are shown.
                    String title = String.format("最近记录  %s %s", SignHelper.getSignTypeName(lastSignEntity.getType()), lastSignEntity.getCreateDateTimeSecond());
                    String value = lastSignEntity.getAddress();
                    cell.setTextAndValue(title, value, true);
                } else {
                    cell.setTextAndValue("暂无签到", "", true);
                }
            }
            return view;

        }

        @Override
        public int getItemViewType(int position) {
            // Any position not matched below falls back to type 2, rendering a plain divider cell.
            int type = 2;
            if (position == userProfileRow) {
                type = 0;
            } else if (position == companyInfoRow || position == erpInfoRow || position == checkUpdateRow || position == changePasswordRow || position == shareRow || position == logoutRow || position == testRow || position == appSettingsRow) {
                type = 1;
            } else if (position == dividerRow1 || position == dividerRow4 || position == dividerRow2 || position == dividerRow3) {
                type = 2;
            } else if (position == techSupportRow) {
                type = 3;
            } else if (position == enterpriseHeaderRow || position == supportHeaderRow || position == customerServiceHeaderRow) {
                type = 4;
            } else if (position == menusRow) {
                type = 5;
            } else if (position == attendanceRow) {
                type = 7;
            } else if (position == signLatelyRow) {
                type = 8;
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs this to exceed every type returned by getItemViewType, whose largest
            // value is 8, because it keeps a recycler list per type.
            return 10;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even while rowCount is 0, so an empty view set on the ListView
            // would not be shown before rows are built.
            return false;
        }

    }
}
