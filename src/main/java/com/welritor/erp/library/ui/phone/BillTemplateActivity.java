/*
 * Shows one bill template and its actions. It reads the title and template GUIDs from the
 * launching intent and requests the template config from the server. On success it builds a
 * command controller for the overflow menu, a filter fragment in the end drawer and a brief card
 * fragment in the content area, all sharing one BillConfig. When the template's show type is 2, a
 * tree of quick filters is loaded and turned into list-menu entries, each of which filters the
 * brief card. Action bar item ids route clicks: fixed small ids for the back arrow, drawer and
 * refresh, 10 upwards for quick filters and 30 upwards for commands.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.bill.BillBriefCardFragment;
import com.welritor.erp.library.ui.bill.BillBriefFragment;
import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.bill.BillInfoTree;
import com.welritor.erp.library.ui.bill.BundleConsumer;
import com.welritor.erp.library.ui.bill.PeriodType;
import com.welritor.erp.library.ui.bill.action.CommandMenuController;
import com.welritor.erp.library.ui.bill.action.MenuAction;
import com.welritor.erp.library.ui.bill.filter.BillFilterFragment;
import com.welritor.erp.library.ui.bill.filter.BillFilterManager;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.IntegerParser;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillTemplateActivity extends CustomBaseDarkActivity implements View.OnClickListener {
    /**
     * Created on the first show-type-2 template and then reused; it supplies the quick-filter
     * nodes, the main key and the source code, and is cancelled in onDestroy.
     */
    private BillInfoTree filterLoader;
    /**
     * Quick-filter nodes; the node at position i is shown under menu id 10 + i, so this list and
     * the list menu built by refreshFilterMenu must stay in step.
     */
    private final List<BillInfoTree.BillTreeNode> filterItems = new ArrayList<>();
    private ActionBarMenuItem moreMenuItem, listMenuItem;
    private BillBriefCardFragment briefCard;
    /**
     * Null until the template loads; while it is null, refreshBillActions hides the overflow menu
     * and onBillActionSelected ignores clicks.
     */
    private CommandMenuController facade;
    private DrawerLayout drawerLayout;

    /**
     * Created in onCreate before any other step; readArguments fills the title and GUIDs, and
     * onTemplateLoaded sets billType.
     */
    private BillConfig billConfig;

    /**
     * Must run after billConfig has its title, and it creates listMenuItem and moreMenuItem before
     * refreshFilterMenu and refreshBillActions dereference them.
     */
    private void initActionBar() {
        final ActionBar actionBar = getMyActionBar();
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // ids from 30 on belong to bill actions, ids from 10 on to filter items
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    // Id 0 is the search icon added below; it opens the end drawer if it is closed
                    // and closes it if it is open.
                    toggleDrawer();
                } else if (id == 1) {
                    // Id 1 re-runs the brief card; before the template loads there is no card, so
                    // the click does nothing.
                    if (briefCard != null) {
                        briefCard.resetIfAdded();
                    }
                } else if (id >= 30) {
                    // Example: id 32 selects the command at position 2 of facade.getCommands().
                    int index = id - 30;
                    onBillActionSelected(index);
                } else {
                    int filterOffset = 10;
                    int offsetCount = filterOffset + filterItems.size();
                    // The upper bound rejects stale ids: with three quick filters, ids 10 to 12
                    // select filters 0 to 2, while 13, and any id from 2 to 9, is ignored.
                    if (id >= filterOffset && id < offsetCount) {
                        int index = id - filterOffset;
                        applyFilterItem(index);
                    }
                }
            }
        });

        actionBar.setTitle(billConfig.title);
        ActionBarMenu actionBarMenu = actionBar.createMenu();
        // The ids passed to addItem here must match the branches in onItemClick.
        actionBarMenu.addItem(0, R.drawable.ic_search_white_24dp);

        actionBarMenu.addItem(1, R.drawable.ic_refresh_white_24dp);

        listMenuItem = actionBarMenu.addItem(1, R.drawable.ic_format_list_bulleted_white_24dp);

        // Id 3 matches no branch of onItemClick; this item holds the command sub items, whose ids
        // start at 30.
        moreMenuItem = actionBarMenu.addItem(3, R.drawable.ic_more_vert_white_24dp);

        // Both lists start empty, so both menus are hidden until the template and its data arrive.
        refreshFilterMenu();
        refreshBillActions();
    }

    /**
     * Mode is fixed at 0 here and is later passed to loadCommands. The bundle must be non-null;
     * any absent key leaves its field null, because Bundle.getString returns null for missing
     * keys.
     */
    private void readArguments(Bundle bundle) {
        billConfig.mode = 0;
        billConfig.title = bundle.getString("TITLE");
        billConfig.templateGuid = bundle.getString("BILLTEMPLATEGUID");
        billConfig.rightModelGuid = bundle.getString("RightModelGuid");
    }

    /**
     * Every outcome other than a non-empty response shows an error toast and finishes the
     * activity, so the rest of the screen is built only through onTemplateLoaded.
     */
    private void loadTemplate(String conditionGuid) {
        ERPRequestSender.sendRequest(this, AuthenticatedERPProtocol.create(
                "CloudBaseFacade",
                "GetBillTemplateConfig",
                conditionGuid), new ERPDelegate() {
            public void onResult(HashMap<String, Object> response, Exception ex) {
                if (ex != null) {
                    ToastCell.show(BillTemplateActivity.this, String.format("单据模板配置加载异常:%s", ex.getMessage()));
                    finish();
                } else if (response != null && response.size() > 0) {
                    onTemplateLoaded(response);
                } else {
                    MessageDialogs.showShortToastMessage(BillTemplateActivity.this, "单据模板配置加载异常");
                    finish();
                }
            }

            @Override
            public void run(Object result, Exception ex) {
                // Entry point used by the request sender; the untyped result is cast to the map
                // that onResult expects.
                onResult((HashMap<String, Object>) result, ex);
            }
        });
    }

    /**
     * Order matters: command loading starts first, the filter drawer and brief card fragments are
     * placed next, and the quick-filter tree is requested last, so briefCard is set before any
     * filter item can be chosen. With a null template, billType stays "0" and showType 0, so no
     * quick filters load.
     */
    private void onTemplateLoaded(HashMap<String, Object> template) {
        createFacade();
        billConfig.billType = "0";
        int showType = 0;
        if (template != null) {
            billConfig.billType = StringHelper.obj2Strchar(template.get("BILLTYPE"));
            showType = IntegerParser.toInteger(template.get("SHOWTYPE"));
        }

        showFilterDrawer(billConfig.billType);

        showBriefCard(billConfig.billType);
        applyBillType(billConfig.billType, showType);
    }


    /**
     * Only show type 2 has quick filters; for any other value the list menu stays hidden.
     */
    private void applyBillType(String billTemplateType, int showType) {
        if (showType == 2) {
            if (filterLoader == null) {
                filterLoader = new BillInfoTree(billConfig.templateGuid);
            }
            // Both callbacks rebuild the list menu; on error the list is cleared, so the menu
            // hides.
            filterLoader.loadTree(this, new BillInfoTree.BillTreeCallback() {
                @Override
                public void onLoaded(List<BillInfoTree.BillTreeNode> datas) {
                    updateFilterItems(datas);
                }

                @Override
                public void onError(String errorMessage) {
                    ToastCell.show(BillTemplateActivity.this, errorMessage);
                    updateFilterItems(null);
                }
            });
        }
    }

    /**
     * Replaces rather than appends; a null or empty list leaves no items, which hides the list
     * menu.
     */
    private void updateFilterItems(List<BillInfoTree.BillTreeNode> items) {
        filterItems.clear();
        if (items != null && items.size() > 0) {
            filterItems.addAll(items);
        }
        refreshFilterMenu();
    }

    /**
     * Puts a new BillFilterFragment, configured by template GUID and type, into the left_drawer
     * container; each search it reports is forwarded to the brief card.
     */
    private void showFilterDrawer(String templateType) {
        BillFilterFragment f = new BillFilterFragment();
        Bundle arg = new Bundle();
        arg.putString("billtemplate_guid", billConfig.templateGuid);
        arg.putString("billtemplate_type", templateType);
        f.setArguments(arg);
        f.setFilterSearchListener(new BillFilterFragment.FilterSearchListener() {
            @Override
            public void onFilterSearch(BillFilterManager manager) {
                // The drawer closes on every search callback, even when the manager is null and
                // nothing is filtered.
                toggleFilterDrawer(false);
                if (manager == null) {
                    return;
                }
                // briefCard is null only before showBriefCard runs in onTemplateLoaded.
                if (briefCard != null) {
                    String sourceCode = manager.getSourceCode();
                    String filterCaption = manager.getBillTemplateType();
                    PeriodType periodType = manager.getListener();
                    List<FilterValue> filterValues = manager.getFilterValues();
                    briefCard.filterWithCallback(sourceCode, filterValues, filterCaption, periodType);
                }
            }
        });


        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.left_drawer, f)
                .commit();
    }

    /**
     * The end drawer starts locked closed; showBriefCard unlocks both edges once the card reports
     * loading.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Clears the overlay title also when the drawer closes without going through
                // toggleFilterDrawer, for example by a swipe.
                setActionBarTitleOverlayText(getMyActionBar(), null);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
        lockDrawer();
    }

    /**
     * true locks that edge closed, false sets it back to unlocked.
     */
    private void setDrawerLock(boolean lock, int gravity) {
        drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, gravity);
    }

    /**
     * Flips the end drawer from its current state, e.g. closed becomes open with the overlay title
     * shown.
     */
    private void toggleDrawer() {
        boolean shown = drawerLayout.isDrawerOpen(Gravity.END);
        toggleFilterDrawer(!shown);
    }

    /**
     * Keeps the action bar overlay title in step with the drawer: set while it is open, cleared on
     * close.
     */
    private void toggleFilterDrawer(boolean opened) {
        if (opened) {
            drawerLayout.openDrawer(Gravity.END);
            setActionBarTitleOverlayText(getMyActionBar(), "过滤");
        } else {
            drawerLayout.closeDrawer(Gravity.END);
            setActionBarTitleOverlayText(getMyActionBar(), null);
        }
    }


    private void lockDrawer() {
        setDrawerLock(true, Gravity.END);
    }

    /**
     * Builds the command controller for this template and starts loading its commands. The
     * delegate reports the outcome of each queued command, and the load callback rebuilds the
     * overflow menu whenever showError is called.
     */
    private void createFacade() {
        facade = new CommandMenuController(this, "facade_app", billConfig, new CommandMenuController.CommandMenuDelegate() {
            @Override
            public void onCancelled() {
                ToastCell.show(BillTemplateActivity.this, "取消执行!");
            }

            @Override
            public void onCommandFinished(MenuAction action, int statusCode, String message) {
                // A result that performLocalAction handles shows no completion toast; otherwise
                // the action's prompt and the message are toasted.
                boolean handed = facade.performLocalAction(BillTemplateActivity.this, action, statusCode, message);
                if (!handed) {
                    ToastCell.show(BillTemplateActivity.this, String.format("%s执行完成!消息:%s", action.prompt, message));
                }
            }

            @Override
            public void onCommandError(MenuAction action, String message) {
                ToastCell.show(BillTemplateActivity.this, String.format("%s执行异常!消息:%s", action.prompt, message));
            }
        });
        facade.loadCommands(billConfig.mode, billConfig.templateGuid, new CommandMenuController.CommandMenuCallback() {
            @Override
            public void setLoading(boolean loading) {

            }

            @Override
            public void showError(String errorMessage) {
                // An empty message counts as success: the menu is rebuilt without a toast.
                if (TextUtils.isEmpty(errorMessage)) {
                    refreshBillActions();
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastCell.show(BillTemplateActivity.this, errorMessage);
                    }
                    refreshBillActions();
                }
            }
        });
    }

    /**
     * Rebuilds the overflow menu from the controller's commands, each added with base id 30, which
     * onItemClick subtracts to get the command position. The menu is shown only when the
     * controller exists and has at least one command.
     */
    private void refreshBillActions() {
        moreMenuItem.closeSubMenu();
        boolean isOk = false;
        if (facade != null) {
            List<MenuAction> actions = facade.getCommands();
            int size = actions.size();
            isOk = size > 0;
            for (int i = 0; i < size; i++) {
                actions.get(i).addToMenuAt(moreMenuItem, 30);
            }
        }
        moreMenuItem.setVisibility(isOk ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds one sub item per quick filter with id 10 + position, e.g. three nodes give ids 10, 11
     * and 12. The node names must be non-null, and the menu is visible only when at least one node
     * exists.
     */
    private void refreshFilterMenu() {
        listMenuItem.closeSubMenu();
        int count = filterItems.size();
        boolean isOk = count > 0;
        int itemId = 10;
        for (int i = 0; i < count; i++) {
            BillInfoTree.BillTreeNode treeNode = filterItems.get(i);
            listMenuItem.addSubItem(itemId + i, treeNode.name.toString(), 0);
        }
        listMenuItem.setVisibility(isOk ? View.VISIBLE : View.GONE);
    }

    /**
     * The position comes from id - 30 in onItemClick. Before the action is queued, it gets the
     * template GUID, the bill GUID from billConfig and the right-model GUID.
     */
    private void onBillActionSelected(int position) {
        if (facade != null) {
            MenuAction action = facade.getCommand(position);
            action.putParam("BILLTEMPLATEGUID", billConfig.templateGuid);
            action.putParam("BILLGUID", billConfig.billGuid);
            action.rightModeGuid = billConfig.rightModelGuid;
            facade.enqueue(action);
        }
    }

    /**
     * Places a new brief card in the content container and passes it the title, template GUID,
     * bill type and right-model GUID.
     */
    private void showBriefCard(String templateType) {
        Bundle arg = new Bundle();
        arg.putString("EXTRA_BILLTITLE", billConfig.title);
        arg.putString("EXTRA_BILLTEMPLATEGUID", billConfig.templateGuid);
        arg.putString("EXTRA_BILLTYPE", templateType);
        arg.putString("RightModel", billConfig.rightModelGuid);
        briefCard = new BillBriefCardFragment();
        briefCard.setSummaryListener(new BillBriefFragment.BriefStateListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                // When the card starts loading, both drawer edges are unlocked and the filter
                // drawer opens; when it reports that it is not loading, the activity finishes.
                if (isLoading) {
                    setDrawerLock(false, Gravity.START);
                    setDrawerLock(false, Gravity.END);
                    toggleFilterDrawer(true);
                } else {
                    finish();
                }
            }
        });
        briefCard.setArguments(arg);
        // Rows opened in the card arrive as a bundle and lead to the detail screen.
        briefCard.setListener(new BundleConsumer() {
            @Override
            public void accept(Bundle bundle) {
                openBillDetail(bundle);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content, briefCard).commit();
    }


    /**
     * Adds the title, template GUID and right-model GUID to the bundle from the card, overwriting
     * entries with the same keys, and starts BillFormDetailActivity with it.
     */
    private void openBillDetail(Bundle args) {
        Intent intent = new Intent();
        intent.setClass(this, BillFormDetailActivity.class);
        args.putString("TITLE", billConfig.title);
        args.putString("BILLTEMPLATEGUID", billConfig.templateGuid);
        args.putString("RIGHTMODEL", billConfig.rightModelGuid);
        intent.putExtras(args);
        BillTemplateActivity.this.startActivity(intent);
    }

    /**
     * ArrayList.get throws if index is outside filterItems. A node with an empty value gives an
     * empty list; otherwise the list holds one FilterValue keyed by the tree's main key with type
     * 9. For example, value A01 gives value array [A01]. filterLoader is non-null here because
     * nodes come only from it.
     */
    public List<FilterValue> buildFilterValues(int index) {
        BillInfoTree.BillTreeNode treeNode = filterItems.get(index);
        String v = treeNode.value;
        List<FilterValue> filterStringValues = new ArrayList<>(0);

        if (!TextUtils.isEmpty(v)) {
            FilterValue filterValue = new FilterValue();
            filterValue.key = filterLoader.getMainKey();
            filterValue.type = 9;
            filterValue.value = new String[]{v};
            filterStringValues.add(filterValue);
        }

        return filterStringValues;
    }

    /**
     * Filters the brief card by the tree's source code; an empty value list is passed on as well.
     */
    private void applyFilterItem(int i) {
        List<FilterValue> filterStringValues = buildFilterValues(i);
        if (filterStringValues != null) {
            String sourceTable = filterLoader.getSourceCode();
            briefCard.filter(sourceTable, filterStringValues);
        }
    }

    /**
     * Collapses the card on each configuration change that reaches this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (briefCard != null) {
            briefCard.collapseIfAdded();
        }
    }

    /**
     * The soft input mode is set before super.onCreate. billConfig must exist before
     * readIntentArguments fills it, the drawer must exist before the action bar can toggle it, and
     * the title must be read before initActionBar uses it. The template request then builds the
     * rest asynchronously.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill, R.id.action_bar);

        billConfig = new BillConfig();

        readIntentArguments();
        initDrawer();
        lockDrawer();
        initActionBar();
        loadTemplate(billConfig.templateGuid);
    }

    /**
     * Cancels the tree load and destroys the command controller before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (filterLoader != null) {
            filterLoader.cancel();
        }
        if (facade != null) {
            facade.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void readIntentArguments() {
        Intent intent = getIntent();
        readArguments(intent.getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {

    }


}
