/*
 * Bill detail screen built in code from a custom action bar, a tab strip and a ViewPager. onCreate
 * fills a BillConfig either from an RmMessage bundle under "target_message" (title and guids
 * parsed from its "config") or from plain extras. It then starts loading the bill's commands and
 * requests "GetBillFormDescData"; the reply becomes one page per data table, after a leading
 * message page when a message was given. Chosen commands are tagged with the bill guids and
 * enqueued, and their outcomes open the approval screen, prompt for a reload or toast. onDestroy
 * cancels this screen's requests and releases the command controller.
 */
package com.welritor.erp.library.ui.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.PagerTextSlidingTabStrip;
import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TextHelper;
import com.welritor.erp.library.message.MessageUtils2;
import com.welritor.erp.library.model.RmMessage;
import com.welritor.erp.library.navigation.BillNavigator;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.bill.BillApproveActionActivity;
import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.bill.BillDetailContentWithAmountFragment;
import com.welritor.erp.library.ui.bill.BillNodeFragment;
import com.welritor.erp.library.ui.bill.BillNodeItem;
import com.welritor.erp.library.ui.bill.BillUtils;
import com.welritor.erp.library.ui.bill.action.CommandMenuController;
import com.welritor.erp.library.ui.bill.action.MenuAction;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.message.MessageForAuditBillFragment;
import com.welritor.erp.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillFormDetailActivity extends CustomBaseDarkActivity {

    public static final String TAG = LogUtils.tagOf(BillFormDetailActivity.class);
    private PagerTextSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private PageAdapter adapter;

    private RmMessage message;
    private BillItemAdapter presenter;
    /**
     * Shared bill description: filled in onCreate before initCommands hands it to the command
     * controller, and read again by loadBillForm, runBillCommand and the reload in confirmRefresh.
     */
    private BillConfig billParams;

    /**
     * Bill guid copied from billParams.guid; loadBillForm and the reload both use this copy.
     */
    private String guid;
    /**
     * Null until the load succeeds; findMainTable reads it, so command parameters resolved before
     * then map to empty strings.
     */
    private RCPDataSet dataSet;

    private CommandMenuController commandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xfff0f0f0);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back item's id; setupActionBar later installs a second click handler
                // on getMyActionBar().
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        tabStrip = new PagerTextSlidingTabStrip(this);
        tabStrip.initTabTextColor(0xff212121);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setShouldColorFilterIcon(true);
        tabStrip.setBackgroundResource(R.color.md_white_1000);
        tabStrip.setIndicatorColorResource(R.color.theme_primary);
        container.addView(tabStrip, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));

        viewPager = new ViewPager(this);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        container.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 4, 4, 4, 4));

        Bundle extras = getIntent().getExtras();

        // getExtras must not be null; without a "target_message" bundle the plain-extras branch
        // below is used.
        Bundle messageBundle = extras.getBundle("target_message");

        message = messageBundle == null ? null : RmMessage.newInstance(messageBundle);

        billParams = new BillConfig();
        if (message != null) {
            String[] billInfo = MessageUtils2.parseParts(message.getValue().getString("config"));
            // If the config string can't be split, the screen closes before any request is sent;
            // otherwise part 0 is the title, part 1 the template guid and part 2 the bill guid.
            if (billInfo == null) {
                finish();
                return;
            }
            billParams.templateGuid = billInfo[1];
            billParams.guid = billInfo[2];

            billParams.title = billInfo[0];
            // This path does not set dataSourceCode or rightModel, so the load and commands send
            // whatever BillConfig holds for them.
            billParams.subtitle = "";
        } else {
            billParams.templateGuid = extras.getString("BILLTEMPLATEGUID");
            // A missing data source code or subtitle becomes an empty string; the other keys read
            // as null when absent.
            billParams.dataSourceCode = extras.getString("brief_expand_datasource_code", "");
            billParams.guid = extras.getString("GUID");
            billParams.rightModel = extras.getString("RIGHTMODEL");

            billParams.title = extras.getString("TITLE");
            billParams.subtitle = extras.getString("SUBTITLE", "");
        }

        setupActionBar(billParams.title, billParams.subtitle);

        presenter = new BillItemAdapter(this);
        presenter.addListener(new BillItemCallback() {
        });

        presenter.setBillConfig(billParams);

        // Command loading starts before the bill form request; both report back through their own
        // callbacks.
        initCommands();

        guid = billParams.guid;
        // Command params and the screens commands open read the bill as billGuid.
        billParams.billGuid = guid;

        // An empty placeholder adapter lets the tab strip bind to the pager now; showBillPages
        // replaces it once data arrives.
        adapter = new PageAdapter(getSupportFragmentManager(), null, new ArrayList<Fragment>());
        viewPager.setAdapter(adapter);

        //未载入前隐藏
        tabStrip.setVisibility(View.GONE);
        tabStrip.setViewPager(viewPager);
        loadBillForm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The action is looked up by request code. Any known one goes to confirmRefresh, which
        // prompts only for facade commands; other results are ignored.
        if (resultCode == Activity.RESULT_OK && commandManager != null) {//requestCode 即命令的Id
            MenuAction action = commandManager.findById(requestCode);
            if (confirmRefresh(action)) {
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this class, the tag loadBillForm sends with, so a late
        // reply is not delivered.
        XConnectionManager.getInstance().cancelRequest(BillFormDetailActivity.class);
        if (commandManager != null) {
            commandManager.destroy();
        }
        super.onDestroy();
    }

    private void loadBillForm() {
        Map<String, String> params = new HashMap<>();
        params.put("BILLTEMPLATEGUID", billParams.templateGuid);
        params.put("BILLDATASOURCECODE", billParams.dataSourceCode);
        params.put("GUID", guid);
        // GUID is taken from the guid field. On success the data set is kept for findMainTable and
        // turned into pages; on error only a toast is shown, leaving the placeholder pager and
        // hidden tabs.
        ERPRequestSender.sendRequest(this, "facade_app",
                AuthenticatedERPProtocol.create("facade_app", "CloudBaseFacade", "GetBillFormDescData", params),
                BillFormDetailActivity.class, new ERPDelegate<RCPDataSet>() {
                    @Override
                    public void run(RCPDataSet data, Exception headError) {
                        if (headError == null) {
                            dataSet = data;
                            showBillPages(dataSet);
                        } else {
                            ToastCell.show(BillFormDetailActivity.this, headError.getMessage());
                        }
                    }
                });
    }

    /**
     * 显示多页
     *
     * @param dataSet 单据数据
     */
    private void showBillPages(RCPDataSet dataSet) {
        // Titles and fragments are appended in pairs, so title i labels page i in PageAdapter.
        final List<String> titleArray = new ArrayList<>();
        final List<Fragment> fragmentArray = new ArrayList<>();
        //页
        if (message != null) {
            // A screen opened from a message gets the audit page first, fed the message's value
            // bundle.
            titleArray.add("消息");
            MessageForAuditBillFragment auditCallback = new MessageForAuditBillFragment();
            Bundle arg = new Bundle();
            arg.putBundle("ARGUMENT_KEY_MESSAGE", message.getValue());
            auditCallback.setArguments(arg);
            fragmentArray.add(auditCallback);
        }

        if (dataSet != null && dataSet.DataTables.size() > 0) {
            int dataTableCount = this.dataSet.DataTables.size();
            // The flag lives outside the loop, so a table without the ISMAINDATA property inherits
            // the previous table's value: tables A (ISMAINDATA=1), B (no property), C
            // (ISMAINDATA=0) give pages 标题, 标题, 内容.
            String ISMAINDATA = null;
            for (int i = 0; i < dataTableCount; i++) {
                RCPDataTable dt = dataSet.getTable(i);

                if (dt != null) {
                    //找到主表
                    if (dt.ExtendedPropertites != null && dt.ExtendedPropertites.containsKey("ISMAINDATA")) {
                        ISMAINDATA = dt.GetExtendedPropertity("ISMAINDATA");
                    }

                    String tableName = dt.TableName;
                    if (TextUtils.equals("1", ISMAINDATA)) {
                        //标题
                        titleArray.add("标题");
                        // The main table is turned into node items and passed as the "items"
                        // parcelable list.
                        ArrayList<BillNodeItem> contents = BillUtils.createNodeItems(dt);
                        Bundle arg = new Bundle();
                        arg.putParcelableArrayList("items", contents);

                        BillNodeFragment nodefragment = new BillNodeFragment();
                        nodefragment.setArguments(arg);
                        fragmentArray.add(nodefragment);
                    } else {
                        //正文
                        titleArray.add("内容");

                        Bundle arg = new Bundle();
                        arg.putString("title", billParams.title);

                        // Other tables go to the content fragment directly through withTable, with
                        // the bill title as its argument.
                        BillDetailContentWithAmountFragment contentFragment = new BillDetailContentWithAmountFragment().withTable(dt);
                        contentFragment.setArguments(arg);
                        fragmentArray.add(contentFragment);
                    }
                }
            }
        }
        // Replacing the adapter and notifying the strip rebuilds the tabs. They stay hidden when
        // no page was built, such as with no message and no tables.
        adapter = new PageAdapter(getSupportFragmentManager(), titleArray, fragmentArray);
        viewPager.setAdapter(adapter);

        tabStrip.notifyDataSetChanged();
        tabStrip.setVisibility(titleArray.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setupActionBar(String title, String subtitle) {
        ActionBar actionBar = getMyActionBar();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 closes the screen; every other menu id is taken as a command id.
                if (id == -1) {
                    finish();
                } else {
                    runBillCommand(id);
                }
            }
        });

        actionBar.setTitle(title);
        if (!TextHelper.isEmpty(subtitle)) {
            actionBar.setSubtitle(subtitle);
        }
    }

    private void runBillCommand(int id) {
        if (commandManager != null) {
            MenuAction action = commandManager.getCommand(id);
            // Each run tags the command with the current bill's template guid, bill guid and
            // rights model before queueing; its outcome returns through the delegate set up in
            // initCommands.
            action.putParam("BILLTEMPLATEGUID", billParams.templateGuid);
            action.putParam("BILLGUID", billParams.guid);
            action.rightModeGuid = billParams.rightModel;

            commandManager.enqueue(action);
        }
    }

    private boolean confirmRefresh(MenuAction action) {
        // Only facade commands get the reload prompt, but any non-null action returns true.
        if (action != null) {
            if (action.isFacade()) {
                new AlertDialog.Builder(this)
                        .setMessage("是否刷新当前单据？")
                        .setPositiveButton("刷新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reload launches a fresh detail screen from the plain bill fields
                                // and finishes this one.
                                BillNavigator.startBillFormDetail(BillFormDetailActivity.this, billParams.templateGuid, billParams.dataSourceCode, billParams.rightModel, guid);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        }
        return action != null;
    }

    /**
     * Returns the first table whose own ISMAINDATA is "1". The carried-over flag can't reach a
     * later table, because the method returns on the first hit. Returns null before the load or
     * when no table is flagged.
     */
    private RCPDataTable findMainTable() {
        if (dataSet != null && dataSet.DataTables.size() > 0) {
            int dataTableCount = dataSet.DataTables.size();
            String ISMAINDATA = null;
            for (int i = 0; i < dataTableCount; i++) {
                RCPDataTable dt = dataSet.getTable(i);
                if (dt != null) {
                    //找到主表
                    if (dt.ExtendedPropertites != null && dt.ExtendedPropertites.containsKey("ISMAINDATA")) {
                        ISMAINDATA = dt.GetExtendedPropertity("ISMAINDATA");
                    }
                    if (TextUtils.equals("1", ISMAINDATA)) {
                        return dt;
                    }
                }
            }
        }
        return null;
    }

    private void initCommands() {
        // Mode 1 is set on billParams before the controller gets it and is reused for
        // loadCommands.
        billParams.mode = 1;
        commandManager = new CommandMenuController(this, "facade_app", billParams, new CommandMenuController.CommandMenuDelegate() {

            @Override
            public String mapParam(String paramName) {
                String result = "";
                // Command parameters are read from row 0 of the main table; an unloaded data set
                // or a missing column yields an empty string.
                RCPDataTable mainDataTable = findMainTable();
                if (mainDataTable != null && mainDataTable.ContainsColumn(paramName)) {
                    result = CellFormatter.getCellString(mainDataTable, 0, paramName);
                }
                return result;
            }

            @Override
            public void onCommandFinished(MenuAction action, int status, String message) {
                // Approval commands open the approval screen with the pass, reject and undo
                // commands found by their display names. Locally handled commands lead to
                // confirmRefresh, and everything else only toasts its prompt and message.
                if (commandManager.isApprovalCommand(action)) {
                    MenuAction passAction = commandManager.findByName("通过审批");
                    MenuAction refuseAction = commandManager.findByName("驳回审批");
                    MenuAction undoAction = commandManager.findByName("取消审批");
                    BillApproveActionActivity.start(BillFormDetailActivity.this, action.id, billParams.title, billParams, findMainTable(), action, passAction, refuseAction, undoAction);
                } else if (commandManager.performLocalAction(BillFormDetailActivity.this, action, status, message)) {
                    confirmRefresh(action);
                } else {
                    ToastCell.show(BillFormDetailActivity.this, String.format("%s执行完成!消息:%s", action.prompt, message));
                }
            }

            @Override
            public void onCancelled() {
                ToastCell.show(BillFormDetailActivity.this, "取消执行!");
            }


            @Override
            public void onCommandError(MenuAction action, String message) {
                ToastCell.show(BillFormDetailActivity.this, String.format("%s执行异常!消息:%s", action.prompt, message));
            }
        });
        commandManager.loadCommands(billParams.mode, billParams.templateGuid, new CommandMenuController.CommandMenuCallback() {
            @Override
            public void setLoading(boolean loading) {

            }

            @Override
            public void showError(String errorMessage) {
                // The menu is rebuilt in both cases, and a non-empty error is also shown as a
                // toast.
                if (TextUtils.isEmpty(errorMessage)) {
                    refreshMenu();
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastCell.show(BillFormDetailActivity.this, errorMessage);
                    }
                    refreshMenu();
                }
            }
        });
    }

    private void refreshMenu() {
        ActionBarMenu menu = getMyActionBar().createMenu();
        // Clearing first keeps repeated calls from duplicating items; item 999 is the overflow
        // anchor that each unexecuted command adds itself to.
        menu.clearItems();
        ActionBarMenuItem itemViewMenu = menu.addItem(999, R.drawable.ic_more_vert_white_24dp);
        if (commandManager != null) {
            List<MenuAction> actions = commandManager.getUnexecutedCommands();
            int commandCount = actions.size();
            for (int i = 0; i < commandCount; i++) {
                actions.get(i).addToMenu(itemViewMenu);
            }
        }
    }

    private class PageAdapter extends FragmentViewPagerAdapter {
        private final List<String> pageTitles = new ArrayList<>();

        /**
         * Null or empty titles leave the list empty, as with the placeholder adapter. Titles must
         * line up with fragments, since getPageTitle indexes them by position.
         */
        public PageAdapter(FragmentManager fm, List<String> pageTitles, List<Fragment> fragments) {
            super(fm, fragments);
            this.pageTitles.clear();
            if (pageTitles != null && pageTitles.size() > 0) {
                this.pageTitles.addAll(pageTitles);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
