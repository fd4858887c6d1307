/*
 * Shows one member's details as a single RecyclerView list and, in select mode, lets the caller
 * take that member back as the result. onCreate reads the member from the extras and builds the
 * action bar and list. It then starts one ERP request whose data set is split into four tables,
 * and each table is parsed on a computation thread. Each parsed list goes to one of the section
 * helpers on the main thread, followed by refreshAdapters. refreshAdapters asks the five sections,
 * in a fixed order, to claim consecutive row positions; SectionsAdapter then routes view types and
 * binding by position. The shared state is itemCount, loading, selectMode, isBirthday and
 * visibleFieldIndexes.
 */
package com.welritor.erp.chain.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welritor.android.core.NotificationCenter;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;
import com.welritor.erp.chain.db.entity.CustomerVIPInfoEntity;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.model.VIPBuyGoodsBIEntity;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.chain.ui.activity.VIPBuyGoodsBIActivity;
import com.welritor.erp.chain.ui.base.BaseContextHelper;
import com.welritor.erp.chain.ui.cells.CustomerBuyHistoryCell;
import com.welritor.erp.chain.ui.cells.EmptyCell;
import com.welritor.erp.chain.ui.cells.HeaderCell;
import com.welritor.erp.chain.ui.cells.MemberProfileCell;
import com.welritor.erp.chain.ui.cells.VIPBuyGoodsBICell;
import com.welritor.erp.chain.ui.cells.VIPGroupHeaderCell;
import com.welritor.erp.chain.ui.cells.VipMemberShipCell;
import com.welritor.erp.chain.ui.cells.VipMemberValueDetailCell;
import com.welritor.erp.chain.ui.pos.CustomerVIPBuyHistoryActivity;
import com.welritor.erp.chain.ui.pos.CustomerVIPEditActivity;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ActionCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registers as a NotificationCenter delegate so that a vipInfoChanged notification from
 * NotificationCenter2 reloads the whole screen.
 */
public class CustomerVIPInfoActivity extends BaseActionBarActivityWithAnalytics implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Extra keys written by createArguments and read back in onCreate; both sides must use the
     * same strings.
     */
    private static final String KEY_SELECT_MODE = "key_is_select";
    private static final String KEY_MEMBER = "key_member";

    /**
     * The one adapter attached to the RecyclerView; it asks the section helpers below for types
     * and bindings and never stores items itself.
     */
    private SectionsAdapter adapter;
    /**
     * Total row count last computed by refreshAdapters; getItemCount returns it, so it only
     * changes when refreshAdapters runs.
     */
    private int itemCount;

    /**
     * Section helpers, created in initAdapters. They must exist before the first refreshAdapters
     * call, which dereferences every one of them.
     */
    private VipInfoAdapter vipInfoAdapter;
    private ContributionAdapter contributionAdapter;
    private TradeRecordAdapter tradeAdapter;
    private ProfileAdapter profileAdapter;
    private BuyGoodsAdapter buyGoodsAdapter;

    private ERPVIPEntity member;
    /**
     * True from the moment loadVipInfo sends its request until the response arrives;
     * VipInfoAdapter.adjustValue reads it to decide whether the details section shows a loading
     * row.
     */
    private boolean loading;
    private ActionBarMenu menu;

    /**
     * Read by ProfileAdapter.adjustValue to add the "开始购物" action row, and by cancelSelection to
     * decide whether to set RESULT_CANCELED.
     */
    boolean selectMode = false;
    /**
     * Set once by checkBirthday in onCreate and passed to the value cell; nothing in this class
     * resets it to false.
     */
    private boolean isBirthday = false;
    /**
     * Indexes into VipInfoAdapter.entries of the entries that are not hidden, in their original
     * order; it sets the number of detail rows and maps each row back to its entry.
     */
    private final List<Integer> visibleFieldIndexes = new ArrayList<>();

    /**
     * Same as createIntent(code, null): the member extras are filled with empty strings and no
     * MEMBER bundle is added.
     */
    public static Intent createIntent(String code) {
        return createIntent(code, null);
    }

    /**
     * Builds the result Intent that finishWithMember sends back to the caller. CUSTOMER_NO carries
     * the code argument. The member fields and the MEMBER bundle are added only for a non-null
     * member; otherwise the three string extras are empty strings and MEMBER is absent.
     */
    public static Intent createIntent(String code, ERPVIPEntity member) {
        Intent intent = new Intent();
        intent.putExtra("CUSTOMER_NO", code);
        if (member != null) {
            intent.putExtra("MEMBER_CODE", member.code);
            intent.putExtra("MEMBER_NAME", member.name);
            intent.putExtra("MEMBER_PHONE", member.points);
            intent.putExtra("MEMBER", member.toBundle());
        } else {
            intent.putExtra("MEMBER_CODE", "");
            intent.putExtra("MEMBER_NAME", "");
            intent.putExtra("MEMBER_PHONE", "");
        }
        return intent;
    }

    /**
     * Not select mode, so the profile section has no action row and cancelSelection finishes
     * without setting a result.
     */
    public static Bundle createArguments(ERPVIPEntity member) {
        return createArguments(member, false);
    }

    /**
     * Builds the extras that onCreate expects. member must be non-null because toBundle is called
     * on it. onCreate rebuilds the member from that bundle with new ERPVIPEntity(bundle).
     */
    public static Bundle createArguments(ERPVIPEntity member, boolean isSelectMode) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_SELECT_MODE, isSelectMode);
        args.putBundle(KEY_MEMBER, member.toBundle());
        return args;
    }

    /**
     * Picks the four tables out of the response by name and hands each to its loader. For a null
     * or table-less data set all four loaders get null, which gives every section an empty list.
     * Each loader finishes on its own and calls refreshAdapters, so the sections may update in any
     * order.
     */
    private void applyDataSet(RCPDataSet dataSet) {
        RCPDataTable recordTable = null;
        RCPDataTable infoTable = null;
        RCPDataTable tableInfo = null;
        RCPDataTable buyGoodsTable = null;
        // getTable is only called when the set has at least one table; the other cases leave all
        // four tables null.
        if (dataSet != null && dataSet.DataTables.size() > 0) {
            tableInfo = dataSet.getTable("VIPINFO");
            recordTable = dataSet.getTable("VIPBUYLATELY");
            infoTable = dataSet.getTable("VIPBUYBI");
            buyGoodsTable = dataSet.getTable("VIPBUYGOODSBI");
        }
        loadCustomerRecords(recordTable);
        loadInfoPairs(infoTable);
        loadBuyGoods(buyGoodsTable);
        loadVipInfoEntries(tableInfo);
    }

    /**
     * Turns each row of the recent-purchases table into one CustomerRecordEntity, in row order.
     * The mapping runs on the computation scheduler and the list is handed to tradeAdapter on the
     * main thread. A null or empty table yields an empty list, so the trade section shows its
     * empty row.
     */
    private void loadCustomerRecords(RCPDataTable table) {
        RxObservable.just(table)
                .observeOn(Schedulers.computation())
                .map(new Func1<RCPDataTable, List<CustomerRecordEntity>>() {
                    @Override
                    public List<CustomerRecordEntity> call(RCPDataTable table) {
                        List<CustomerRecordEntity> rcpdataTable = new ArrayList<>();
                        if (table != null && table.RowsCount() > 0) {
                            int len = table.RowsCount();
                            for (int i = 0; i < len; i++) {
                                CustomerRecordEntity entity = new CustomerRecordEntity(table, i);
                                rcpdataTable.add(entity);
                            }
                        }
                        return rcpdataTable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CustomerRecordEntity>>() {
                    @Override
                    public void call(List<CustomerRecordEntity> entities) {
                        // setRecords alone does not move any row; the following refreshAdapters
                        // recomputes the positions from the new record count.
                        tradeAdapter.setRecords(entities);
                        refreshAdapters();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a parse error the trade section keeps whatever records it already
                        // held, and the list is refreshed with them.
                        ToastCell.show(CustomerVIPInfoActivity.this, "数据解析错误");
                        refreshAdapters();
                    }
                });
    }

    /**
     * Asks the server whether the current user may run commandName. The progress indicator is
     * shown first and hidden in the callback before any outcome is handled. Only a null error with
     * an empty result string opens the edit page; a non-empty result is shown to the user as the
     * server's message, and an error shows its message.
     */
    private void checkCommandRight(final String commandName, String title) {
        needShowProgress(String.format("正在检测是否拥有 [%s] 的权限...", title));
        Map<String, String> onlyBarcode = new HashMap<>();
        onlyBarcode.put("COMMANDNAME", commandName);
        ERPRequestSender.sendRequest(this, AuthenticatedERPProtocol.create("CloudBaseFacade", "CheckCustomerVIPCommandMenuRight", onlyBarcode), new ERPDelegate<String>() {
            @Override
            public void run(String result, Exception error) {
                needHideProgress();
                if (error == null) {
                    // An empty result is the success case here. Any text that comes back is
                    // treated as a refusal message, not as data.
                    if (TextUtils.isEmpty(result)) {
                        openEditPage(commandName);
                    } else {
                        ToastCell.show(CustomerVIPInfoActivity.this, result);
                    }
                } else {
                    ToastCell.show(CustomerVIPInfoActivity.this, error.getMessage());
                }
            }
        });
    }

    /**
     * Sets isBirthday when today's month and day match the birth date inside the member's ID card
     * number. Only an 18-character idCard is checked; a null or other-length value leaves
     * isBirthday false.
     */
    private void checkBirthday() {
        if (member.idCard != null && member.idCard.length() == 18) {
            // Today as a four-digit MMdd string in the device's default time zone, e.g. 15 March
            // gives "0315". That matches an idCard whose characters 10 to 13 are "0315".
            String cHoursMM = new SimpleDateFormat("MMdd").format(Calendar.getInstance().getTime());
            // characters 10..13 of an 18-digit ID card number are the birth month and day
            String birthday = member.idCard.substring(10, 14);
            if (TextUtils.equals(cHoursMM, birthday)) {
                isBirthday = true;
            }
        }
    }

    /**
     * Builds the contribution section as one caption/value pair per column, with values read only
     * from row 0; further rows are ignored. A null or row-less table gives an empty list and so
     * the section's empty row.
     */
    private void loadInfoPairs(RCPDataTable table) {
        // Computed on the calling thread before the hop to the computation scheduler; the map
        // function only uses it as a guard and reads the same table it was given.
        final boolean hasData = (table != null) && (table.RowsCount() > 0);
        RxObservable.just(table)
                .observeOn(Schedulers.computation())
                .map(new Func1<RCPDataTable, List<Pair<CharSequence, CharSequence>>>() {
                    @Override
                    public List<Pair<CharSequence, CharSequence>> call(RCPDataTable table) {
                        List<Pair<CharSequence, CharSequence>> rcpdataTable = new ArrayList<>();
                        if (hasData) {
                            int len = table.ColumnsCount();
                            for (int i = 0; i < len; i++) {
                                // Caption is the column name and value is row 0 of that column,
                                // formatted as a decimal. For example, 3 columns produce 3 pairs
                                // and 3 value rows.
                                rcpdataTable.add(new Pair<CharSequence, CharSequence>(table.GetColumnName(i), CellFormatter.formatDecimalCell(table, 0, i, false)));
                            }
                        }
                        return rcpdataTable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Pair<CharSequence, CharSequence>>>() {
                    @Override
                    public void call(List<Pair<CharSequence, CharSequence>> entities) {
                        contributionAdapter.setPairs(entities);
                        refreshAdapters();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastCell.show(CustomerVIPInfoActivity.this, "数据解析错误");
                        refreshAdapters();
                    }
                });
    }

    /**
     * Only the "修改" command opens a screen. The edit screen gets a title built from the member
     * code and the member guid as "bill_guid"; any other command name does nothing.
     */
    private void openEditPage(String commandName) {
        if (TextUtils.equals("修改", commandName)) {
            Intent intent = new Intent(this, CustomerVIPEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "会员#" + member.code);
            bundle.putString("bill_guid", member.guid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Returns the chosen member to the caller with RESULT_OK and closes the screen. It is reached
     * from the action row, which exists only in select mode.
     */
    private void finishWithMember() {
        // The lookup key is the phone number when one is set, otherwise the member code. For
        // example, an empty phone and code "V001" send "V001" as CUSTOMER_NO.
        CustomerVIPInfoActivity.this.setResult(RESULT_OK, CustomerVIPInfoActivity.createIntent(TextUtils.isEmpty(member.phone) ? member.code : member.phone, member));
        finish();
    }

    /**
     * Maps each row of the purchase-habit table to a VIPBuyGoodsBIEntity for the buy-goods
     * section. It uses the same thread hop as the other loaders: parse on computation, apply on
     * the main thread.
     */
    private void loadBuyGoods(RCPDataTable table) {
        final boolean hasData = (table != null) && (table.RowsCount() > 0);
        RxObservable.just(table)
                .observeOn(Schedulers.computation())
                .map(new Func1<RCPDataTable, List<VIPBuyGoodsBIEntity>>() {
                    @Override
                    public List<VIPBuyGoodsBIEntity> call(RCPDataTable rcpDataTable) {
                        List<VIPBuyGoodsBIEntity> rcpdataTable = new ArrayList<>();
                        if (hasData) {
                            int len = rcpDataTable.RowsCount();
                            for (int i = 0; i < len; i++) {
                                VIPBuyGoodsBIEntity entity = new VIPBuyGoodsBIEntity(rcpDataTable, i);
                                rcpdataTable.add(entity);
                            }
                        }
                        return rcpdataTable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<VIPBuyGoodsBIEntity>>() {
                    @Override
                    public void call(List<VIPBuyGoodsBIEntity> entities) {
                        buyGoodsAdapter.setItems(entities);
                        refreshAdapters();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastCell.show(CustomerVIPInfoActivity.this, "数据解析错误");
                        // Unlike the other loaders' error handlers, this one clears the section,
                        // so a parse failure shows the empty row instead of older items.
                        buyGoodsAdapter.setItems(null);
                        refreshAdapters();
                    }
                });
    }

    /**
     * Back press and the action bar's -1 item both end here. RESULT_CANCELED is set only in select
     * mode; outside it the screen closes without setting a result.
     */
    private void cancelSelection() {
        if (selectMode) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Builds the details section: one CustomerVIPInfoEntity per column, with a caption, the
     * formatted row-0 value, a hidden flag and a text color. A null or row-less table yields an
     * empty list and a short toast. setEntries then works out which entries are visible.
     */
    private void loadVipInfoEntries(RCPDataTable table) {
        RxObservable.just(table)
                .observeOn(Schedulers.computation())
                .map(new Func1<RCPDataTable, List<CustomerVIPInfoEntity>>() {
                    @Override
                    public List<CustomerVIPInfoEntity> call(RCPDataTable table) {
                        List<CustomerVIPInfoEntity> rcpdataTable = new ArrayList<>();
                        if (table != null && table.RowsCount() > 0) {
                            int len = table.ColumnNames.size();
                            String hidden = null;
                            // One entity is built per column, with values read from row 0 only.
                            // hidden is cleared for each column and set only when that column
                            // has the HIDDEN property.
                            for (int i = 0; i < len; i++) {
                                hidden = null;
                                if (table.isExistColExtendedPropertyKey(i, "HIDDEN")) {
                                    hidden = table.GetColExtendedPropertity(i, "HIDDEN");
                                }
                                // A column is hidden when its name is GUID in any letter case, or
                                // when its HIDDEN property is non-empty and not "0". So "1" hides
                                // a column, while "0", an empty value or a missing property keeps
                                // it shown.
                                boolean isHidden = table.ColumnNames.get(i).equalsIgnoreCase("GUID") || (!TextUtils.isEmpty(hidden) && !TextUtils
                                        .equals(hidden, "0"));

                                // The five named columns ("电话", "手机号", "身份证号", "积分", "提示信息") get
                                // ThemeColors.textPrimaryColor. Every other column gets the fixed
                                // dark gray 0xff212121.
                                int colors = (!table.GetColumnName(i).equals("电话") && !table.GetColumnName(i).equals("手机号") && !table.GetColumnName(i).equals("身份证号") && !table.GetColumnName(i).equals("积分") && !table.GetColumnName(i).equals("提示信息")) ? 0xff212121 : ThemeColors.textPrimaryColor;
                                // formatCellByType reads row 0 of column i. The last argument
                                // passed is true, whereas loadInfoPairs passes false to
                                // formatDecimalCell.
                                CustomerVIPInfoEntity customerVIPInfoEntity = new CustomerVIPInfoEntity(table.GetColumnName(i), CellFormatter.formatCellByType(table, 0, i, true), isHidden, colors);
                                rcpdataTable.add(customerVIPInfoEntity);
                            }
                        } else {
                            // this runs on a computation thread; toasts need the main looper
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CustomerVIPInfoActivity.this, "无会员详细信息", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return rcpdataTable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CustomerVIPInfoEntity>>() {
                    @Override
                    public void call(List<CustomerVIPInfoEntity> entities) {
                        // setEntries also rebuilds visibleFieldIndexes, which the next
                        // refreshAdapters uses to size the details section.
                        vipInfoAdapter.setEntries(entities);
                        refreshAdapters();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastCell.show(CustomerVIPInfoActivity.this, "数据解析错误");
                        refreshAdapters();
                    }
                });
    }

    /**
     * Creates all five section helpers. They start with empty lists, so the first refreshAdapters
     * lays out header, empty and footer rows only.
     */
    private void initAdapters() {
        profileAdapter = new ProfileAdapter(this);
        tradeAdapter = new TradeRecordAdapter(this);
        contributionAdapter = new ContributionAdapter(this);
        vipInfoAdapter = new VipInfoAdapter(this);
        buyGoodsAdapter = new BuyGoodsAdapter(this);
    }

    /**
     * Requests the member's full data set from GetVIPInfoStream. On success the response goes to
     * applyDataSet; on error only a toast is shown. loading is set here, but it only affects the
     * list at the next refreshAdapters call, because this method does not refresh by itself.
     */
    private void loadVipInfo() {
        loading = true;
        Map<String, String> onlyInputInfo = new HashMap<>();
        // Both INPUTINFO and VIPCODE are sent with the member guid, not the member code.
        onlyInputInfo.put("INPUTINFO", member.guid);
        onlyInputInfo.put("VIPCODE", member.guid);
        ERPRequestSender.sendRequest(this, AuthenticatedERPProtocol.create("CloudBaseFacade", "GetVIPInfoStream",
                onlyInputInfo), new ERPDelegate<RCPDataSet>() {
            @Override
            public void run(RCPDataSet rcpDataSet, Exception error) {
                // Cleared before applyDataSet, so the refreshes that its loaders trigger show
                // detail or empty rows instead of the loading row.
                loading = false;
                if (error == null) {
                    applyDataSet(rcpDataSet);
                } else {
                    Toast.makeText(CustomerVIPInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Each section claims its rows in order and returns the next free position.
    public synchronized void refreshAdapters() {
        // Worked case, not in select mode: profile takes rows 0 to 2 and returns 3. Trade with no
        // records takes 3, 4 and 5 (header, empty, footer) and returns 6. Contribution with 2
        // pairs takes 6 to 9 and returns 10. Buy goods with no items takes 10 to 12 and returns
        // 13. Details, while loading, takes 13 and 14, so itemCount is 15.
        itemCount = 0;

        itemCount = profileAdapter.adjustValue(itemCount);
        itemCount = tradeAdapter.adjustValue(itemCount);
        itemCount = contributionAdapter.adjustValue(itemCount);
        itemCount = buyGoodsAdapter.adjustValue(itemCount);
        itemCount = vipInfoAdapter.adjustValue(itemCount);

        // Every row is rebound because positions may have moved in every section; each section's
        // bindItem relies on the row fields just recomputed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Any other notification id is ignored. A vipInfoChanged notification re-runs the full
        // request, so all four sections are rebuilt from the new data set.
        if (id == NotificationCenter2.vipInfoChanged) {
            loadVipInfo();
        }
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects extras built by createArguments: the member bundle is required, and a missing
        // select flag defaults to false.
        Bundle extras = getIntent().getExtras();
        member = new ERPVIPEntity(extras.getBundle(KEY_MEMBER));
        selectMode = extras.getBoolean(KEY_SELECT_MODE, false);
        // Removed again in onDestroy; between the two, each vipInfoChanged notification triggers
        // loadVipInfo.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.vipInfoChanged);

        final ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        contentView.setBackgroundColor(0xfff0f0f0);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(String.format("%s-会员", member.name));
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);

        // Item 1 is the overflow entry. Sub-item 3 opens the portrait screen and sub-item 2 opens
        // the edit flow; both ids are handled in the click listener below.
        menu = actionBar.createMenu();
        ActionBarMenuItem item = menu.addItem(1, "更多", -1);
        item.addSubItem(3, "会员人像", 0);
        item.addSubItem(2, "修改", 0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is handled the same way as a back press. Id 2 goes through the permission
                // check first, and only a permitted result opens the edit page.
                if (id == -1) {
                    cancelSelection();
                } else if (id == 2) {
                    checkCommandRight("修改", "修改");
                } else if (id == 3) {
                    Intent intent = new Intent(CustomerVIPInfoActivity.this, MemberPhotoPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MEMBERID", member.guid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setBackgroundColor(0xffffffff);
        contentView.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 8, 8, 8, 8));
        // Runs before the adapters are built so that isBirthday is already known when the value
        // row is first bound.
        checkBirthday();
        // The RecyclerView adapter is created before refreshAdapters runs, because refreshAdapters
        // calls notifyDataSetChanged on it.
        adapter = new SectionsAdapter(this);

        recyclerView.setAdapter(adapter);


        initAdapters();
        // At this first refresh loading is still false and every list is empty, so the details
        // section starts with its empty row.
        refreshAdapters();
        // Started last so that the responses find the adapters in place; each loader's callback
        // then refreshes the list.
        loadVipInfo();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown so that later vipInfoChanged notifications no
        // longer reach this activity.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.vipInfoChanged);
        super.onDestroy();
    }

    /**
     * Plain holder; binding code reaches the cell directly through itemView and casts it to the
     * class that createCell made for the view type.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Delegates everything to the section helpers by absolute position. It keeps no items of its
     * own, and its count is the itemCount computed by refreshAdapters.
     */
    private class SectionsAdapter extends RecyclerView.Adapter {
        private Context context;

        public SectionsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Maps each view type number to a new cell with full width and wrapped height. Types such
         * as 4 (footer), 5, 6, 8 and 9 are shared by several sections, so a recycled holder can be
         * bound by a different section than the one that first used it.
         */
        public ItemViewHolder createCell(ViewGroup parent, int viewType) {
            View cell = null;
            ItemViewHolder holder = null;

            if (viewType == 1) {
                cell = new MemberProfileCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 2) {
                cell = new VipMemberValueDetailCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 3) {
                cell = new ActionCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 4) {
                cell = new EmptyCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 5) {
                cell = new VIPGroupHeaderCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 6) {
                cell = new TextInfoCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 7) {
                cell = new CustomerBuyHistoryCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 8) {
                cell = new HeaderCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 9) {
                cell = new VipMemberShipCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 10) {
                cell = new LoadingCell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            } else if (viewType == 11) {
                cell = new VIPBuyGoodsBICell(context);
                cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new ItemViewHolder(cell);
            }
            return holder;
        }

        /**
         * All five sections are asked to bind the same position. Their row ranges do not overlap
         * after refreshAdapters, so at most one of them acts.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            profileAdapter.bindItem(holder, position);
            tradeAdapter.bindItem(holder, position);
            contributionAdapter.bindItem(holder, position);
            vipInfoAdapter.bindItem(holder, position);
            buyGoodsAdapter.bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // Only current as of the last refreshAdapters; setting new section data without
            // refreshing leaves this count unchanged.
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Sections are asked in layout order, and each returns 0 for positions it does not
            // own. The first non-zero answer is the type.
            int type = profileAdapter.getItemType(position);
            if (type == 0) {
                type = tradeAdapter.getItemType(position);
                if (type == 0) {
                    type = contributionAdapter.getItemType(position);
                    if (type == 0) {
                        type = buyGoodsAdapter.getItemType(position);
                        if (type == 0) {
                            type = vipInfoAdapter.getItemType(position);
                            if (type == 0) {
                                // When no section claims the position, the type falls back to
                                // ProfileAdapter's action type, 3.
                                type = ProfileAdapter.CellActionViewType;
                            }
                        }
                    }
                }
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCell(parent, viewType);
        }
    }

    /**
     * Fixed top section: the profile row and the points/discount row, an action row only in select
     * mode, then a footer spacer. It returns 0 as the type for any position it does not own.
     */
    public class ProfileAdapter extends BaseContextHelper {
        private static final int CellProfileViewType = 1;
        private static final int CellMemberValueViewType = 2;
        private static final int CellActionViewType = 3;
        private static final int CellFooterViewType = 4;

        private int profileRow = -1;
        private int valueRow = -1;
        private int actionRow = -1;
        private int footerRow = -1;

        public ProfileAdapter(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int index) {
            // Takes 3 rows from index, or 4 in select mode; from 0 it returns 3 or 4. actionRow is
            // set back to -1 outside select mode, and since positions are never negative it
            // matches no row.
            profileRow = index++;
            valueRow = index++;
            if (selectMode) {
                actionRow = index++;
            } else {
                actionRow = -1;
            }
            footerRow = index++;
            return index;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (position == profileRow) {
                MemberProfileCell cell = (MemberProfileCell) holder.itemView;
                cell.setValue(member, true);
            } else if (position == valueRow) {
                VipMemberValueDetailCell cell = (VipMemberValueDetailCell) holder.itemView;
                // Shows the member's points and discount with the bell icon. The birthday flag
                // comes from checkBirthday.
                cell.setValue(member.points, member.discount, R.drawable.ic_smiles_bell, isBirthday);
            } else if (position == actionRow) {
                final ActionCell cell = (ActionCell) holder.itemView;
                cell.updateColors();
                cell.setValue("开始购物");
                // Tapping the action row calls finishWithMember; clickNoDouble is the project
                // helper used for clicks on these cells.
                RxViewAction.clickNoDouble(cell).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        finishWithMember();
                    }
                });
            }
        }

        /**
         * Checks the rows in the same order that adjustValue assigns them; the footer gets type 4
         * and is never filled by bindItem.
         */
        public int getItemType(int position) {
            int type = 0;
            if (position == profileRow) {
                type = CellProfileViewType;
            } else if (position == valueRow) {
                type = CellMemberValueViewType;
            } else if (position == actionRow) {
                type = CellActionViewType;
            } else if (position == footerRow) {
                type = CellFooterViewType;
            }
            return type;
        }
    }

    /**
     * Recent purchases section: a tappable header that opens the full buy history, then either one
     * "暂无数据" row or one row per record, then a footer.
     */
    public class TradeRecordAdapter extends BaseContextHelper {

        public static final int CellHeaderViewType = 5;
        public static final int CellEmptyViewType = 6;
        public static final int CellValueViewType = 7;
        public static final int CellFooterViewType = 4;
        private List<CustomerRecordEntity> records = new ArrayList<>();
        private int headerRow = -1;
        private int emptyRow = -1;
        private int firstRecordRow = -1;
        private int lastRecordRow = -1;
        private int footerRow = -1;

        public TradeRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int index) {
            // For example, from index 3 with 2 records: header 3, records 4 to 5, footer 6, and it
            // returns 7. With no records it would be header 3, empty 4, footer 5, and it returns
            // 6.
            headerRow = index++;
            if (records.size() <= 0) {
                emptyRow = index++;
                firstRecordRow = -1;
                lastRecordRow = -1;
            } else {
                emptyRow = -1;
                firstRecordRow = index;
                // Advances index past all the records and stores the last record position in one
                // step; with 2 records starting at 4, index becomes 6 and lastRecordRow 5.
                lastRecordRow = (index += records.size()) - 1;
            }
            footerRow = index++;
            return index;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (position == headerRow) {
                final VIPGroupHeaderCell cell = (VIPGroupHeaderCell) holder.itemView;
                cell.setValue("交易记录", "查看", true);
                cell.setBackgroundResource(R.drawable.list_selector);
                RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Intent intent = new Intent(CustomerVIPInfoActivity.this, CustomerVIPBuyHistoryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vip_code", member.code);
                        bundle.putString("vip_name", member.name);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else if (position == emptyRow) {
                TextInfoCell cell = (TextInfoCell) holder.itemView;
                cell.setText("暂无数据");
            } else if (position >= firstRecordRow && position <= lastRecordRow) {
                int index = position - firstRecordRow;
                CustomerRecordEntity entity = records.get(index);
                CustomerBuyHistoryCell cell = (CustomerBuyHistoryCell) holder.itemView;
                cell.setValue(entity, true);
            }
        }

        public int getItemType(int position) {
            int type = 0;
            if (position == headerRow) {
                type = CellHeaderViewType;
            } else if (position == emptyRow) {
                type = CellEmptyViewType;
            } else if (position >= firstRecordRow && position <= lastRecordRow) {
                type = CellValueViewType;
            } else if (position == footerRow) {
                type = CellFooterViewType;
            }
            return type;
        }

        /**
         * Copies the given list into the section's own list; null or empty input leaves the
         * section empty.
         */
        public void setRecords(List<CustomerRecordEntity> records) {
            this.records.clear();
            if (records != null && records.size() > 0) {
                this.records.addAll(records);
            }
        }
    }

    /**
     * Contribution section: a plain header, the caption/value pairs from loadInfoPairs or an empty
     * row, and a footer. It uses the same row layout as TradeRecordAdapter.
     */
    public class ContributionAdapter extends BaseContextHelper {
        public static final int CellHeaderViewType = 8;
        public static final int CellEmptyViewType = 6;
        public static final int CellValueViewType = 9;
        public static final int CellFooterViewType = 4;

        private List<Pair<CharSequence, CharSequence>> pairs = new ArrayList<>();
        private int headerRow = -1;
        private int emptyRow = -1;
        private int firstPairRow = -1;
        private int lastPairRow = -1;
        private int footerRow = -1;

        public ContributionAdapter(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int index) {
            headerRow = index++;
            if (pairs.size() <= 0) {
                emptyRow = index++;
                firstPairRow = -1;
                lastPairRow = -1;
            } else {
                emptyRow = -1;
                firstPairRow = index;
                lastPairRow = (index += pairs.size()) - 1;
            }
            footerRow = index++;
            return index;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (position == headerRow) {
                HeaderCell cell = (HeaderCell) holder.itemView;
                cell.setValue("贡献记录");
            } else if (position == emptyRow) {
                TextInfoCell cell = (TextInfoCell) holder.itemView;
                cell.setText("暂无数据");
            } else if (position >= firstPairRow && position <= lastPairRow) {
                int index = position - firstPairRow;
                Pair<CharSequence, CharSequence> pair = pairs.get(index);
                VipMemberShipCell cell = (VipMemberShipCell) holder.itemView;
                cell.setBackgroundColor(0xffffffff);
                cell.setValueTextColor(ThemeColors.textPrimaryColor);
                // Single-line mode for contribution pairs; the details section sets multi-line
                // mode on the same cell type.
                cell.setIsMulite(false);
                cell.setValue(pair.first, pair.second, true);
            } else if (position == footerRow) {
                EmptyCell cell = (EmptyCell) holder.itemView;
            }
        }

        public int getItemType(int position) {
            int type = 0;
            if (position == headerRow) {
                type = CellHeaderViewType;
            } else if (position == emptyRow) {
                type = CellEmptyViewType;
            } else if (position >= firstPairRow && position <= lastPairRow) {
                type = CellValueViewType;
            } else if (position == footerRow) {
                type = CellFooterViewType;
            }
            return type;
        }

        private void setPairs(List<Pair<CharSequence, CharSequence>> pairs) {
            this.pairs.clear();
            if (pairs != null && pairs.size() > 0) {
                this.pairs.addAll(pairs);
            }
        }
    }

    /**
     * Details section: a header, then a loading row while a request is pending, otherwise one row
     * per visible entry, or an empty row when none is visible. Unlike the other sections it has no
     * footer.
     */
    public class VipInfoAdapter extends BaseContextHelper {
        public static final int CellHeaderViewType = 8;
        public static final int CellLoadingViewType = 10;
        public static final int CellValueViewType = 9;
        public static final int CellEmptyViewType = 6;
        private List<CustomerVIPInfoEntity> entries = new ArrayList<>();
        private int headerRow = -1;
        private int loadingRow = -1;
        private int emptyRow = -1;
        private int firstEntryRow = -1;
        private int lastEntryRow = -1;

        public VipInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int index) {
            // Clears every row field first so that the rows of a branch not taken this time, such
            // as loadingRow after loading ends, cannot still match a position.
            resetRows();
            headerRow = index++;
            // The loading state takes precedence: while a request is outstanding, entries from an
            // earlier load are not shown.
            if (loading) {
                loadingRow = index++;
            } else if (visibleFieldIndexes != null && visibleFieldIndexes.size() > 0) {
                int entryCount = visibleFieldIndexes.size();
                firstEntryRow = index;
                index += entryCount;
                lastEntryRow = index - 1;
            } else {
                emptyRow = index++;
            }
            return index;
        }

        public void resetRows() {
            headerRow = -1;
            loadingRow = -1;
            emptyRow = -1;
            firstEntryRow = -1;
            lastEntryRow = -1;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (position == headerRow) {
                HeaderCell cell = (HeaderCell) holder.itemView;
                cell.setValue("详细信息");
            } else if (position == emptyRow) {
                TextInfoCell cell = (TextInfoCell) holder.itemView;
                cell.setText("暂无数据");
            } else if (position >= firstEntryRow && position <= lastEntryRow) {
                VipMemberShipCell cell = (VipMemberShipCell) holder.itemView;
                // Rows skip hidden entries. With entries [GUID, name, phone], GUID hidden,
                // visibleFieldIndexes is [1, 2]. If firstEntryRow is 14, position 15 maps to
                // entries.get(2).
                int index = visibleFieldIndexes.get(position - firstEntryRow);
                CustomerVIPInfoEntity entity = entries.get(index);
                cell.setBackgroundColor(0xffffffff);
                cell.setValueTextColor(entity.getColors());
                cell.setIsMulite(true);
                cell.setValue(entity.caption, entity.value, true);
            }
        }

        public int getItemType(int position) {
            int type = 0;
            if (position == headerRow) {
                type = CellHeaderViewType;
            } else if (position == loadingRow) {
                type = CellLoadingViewType;
            } else if (position >= firstEntryRow && position <= lastEntryRow) {
                type = CellValueViewType;
            } else if (position == emptyRow) {
                type = CellEmptyViewType;
            }
            return type;
        }

        /**
         * Replaces the entries with a copy of the list and rebuilds the visible index list, so the
         * two never fall out of step.
         */
        public void setEntries(List<CustomerVIPInfoEntity> entries) {
            this.entries.clear();
            if (entries != null && entries.size() > 0) {
                this.entries.addAll(entries);
            }
            collectVisibleFields();
        }

        /**
         * Keeps the positions of entries whose isHidden is false, in order; hidden entries take no
         * row.
         */
        private void collectVisibleFields() {
            visibleFieldIndexes.clear();
            int len = entries.size();
            for (int index = 0; index < len; index++) {
                CustomerVIPInfoEntity entry = entries.get(index);
                if (!entry.isHidden()) {
                    visibleFieldIndexes.add(index);
                }
            }
        }
    }

    /**
     * Purchase habit section: a tappable header that opens the habit screen, the caption/value
     * items or an empty row, and a footer. It uses the same header type, 5, as the trade section.
     */
    public class BuyGoodsAdapter extends BaseContextHelper {
        public static final int CellHeaderViewType = 5;
        public static final int CellValueViewType = 11;
        public static final int CellEmptyViewType = 6;
        public static final int CellFooterViewType = 4;

        private List<VIPBuyGoodsBIEntity> items = new ArrayList<>();
        private int headerRow = -1;
        private int emptyRow = -1;
        private int firstItemRow = -1;
        private int lastItemRow = -1;
        private int footerRow = -1;

        public BuyGoodsAdapter(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int index) {
            headerRow = index++;
            if (items.size() <= 0) {
                emptyRow = index++;
                firstItemRow = -1;
                lastItemRow = -1;
            } else {
                emptyRow = -1;
                firstItemRow = index;
                lastItemRow = (index += items.size()) - 1;
            }
            footerRow = index++;
            return index;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (position == headerRow) {
                final VIPGroupHeaderCell cell = (VIPGroupHeaderCell) holder.itemView;
                cell.setValue("会员购买商品习惯", "查看", true);
                cell.setBackgroundResource(R.drawable.list_selector);
                RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Intent intent = new Intent(CustomerVIPInfoActivity.this, VIPBuyGoodsBIActivity.class);
                        // The habit screen receives the member guid under "vipcode", whereas the
                        // buy history screen receives member.code.
                        intent.putExtra("vipcode", member.guid);
                        startActivity(intent);
                    }
                });
            } else if (position == emptyRow) {
                TextInfoCell cell = (TextInfoCell) holder.itemView;
                cell.setText("暂无数据");
            } else if (position >= firstItemRow && position <= lastItemRow) {
                int index = position - firstItemRow;
                VIPBuyGoodsBIEntity entity = items.get(index);
                VIPBuyGoodsBICell cell = (VIPBuyGoodsBICell) holder.itemView;
                cell.setValue(entity.getCaption(), entity.getValue(), true);
            }
        }

        public int getItemType(int position) {
            int type = 0;
            if (position == headerRow) {
                type = CellHeaderViewType;
            } else if (position == emptyRow) {
                type = CellEmptyViewType;
            } else if (position >= firstItemRow && position <= lastItemRow) {
                type = CellValueViewType;
            } else if (position == footerRow) {
                type = CellFooterViewType;
            }
            return type;
        }

        /**
         * Copies the items into the section's own list; null, which the error handler passes,
         * leaves the section empty.
         */
        public void setItems(List<VIPBuyGoodsBIEntity> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }
    }
}
