/*
 * Shows a POS bill's customer and goods as a read-only list and prints a ticket that carries the
 * customer number as a barcode. onCreate reads the bill number from the "billno" extra, builds the
 * screen, sets up the printer and sends the detail query. The reply goes through loadDetailTable
 * into bindGroups, which turns the rows into sections, assigns every list position and refreshes
 * the total and the adapter. The adapter and findGroupIndex read these shared positions and the
 * groups array, so their results only make sense after bindGroups has run. Printing goes straight
 * to the OBM printer, or for the Wi-Fi printer it waits for a printer picked in another activity
 * and continues in onActivityResult.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.DividerCell;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.pos.cells.ActionBtnCell;
import com.welritor.erp.chain.ui.pos.cells.PosAmountCell;
import com.welritor.erp.chain.ui.pos.cells.PosCartManifestItemCell;
import com.welritor.erp.chain.ui.pos.cells.PosSubmitCustomerCell;
import com.welritor.erp.chain.ui.pos.printer.PrinterBaseActivity;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.BrLine;
import com.welritor.extend.pos.line.DividerLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class PosPrintOrderPreviewActivtity extends PrinterBaseActivity {

    private ListView listView;
    private OrderPreviewAdapter adapter;
    private ActionBtnCell actionButton;
    private PosAmountCell amountCell;

    /**
     * Bill number from the launching intent and the only condition sent with the detail query.
     */
    private String billNo;
    /**
     * Taken from the reply's extended properties only when the key is present, otherwise kept as
     * before (null on the first load). It is shown in the customer row and encoded in the printed
     * barcode.
     */
    private String customerNo;
    private String memberGuid;

    /**
     * Sections keyed by the list position where each one begins, except that the first is keyed 0.
     * SparseArray keeps its keys ascending, and findGroupIndex depends on that order.
     */
    private final SparseArray<CartSection> groups = new SparseArray<>();

    /**
     * Total number of list rows, returned by getCount. It is 0 until the first reply arrives, so
     * the list starts out empty.
     */
    private int itemCount;
    /**
     * Fixed rows assigned in bindGroups: 0 is the customer header, 1 the customer cell and 2 the
     * goods header.
     */
    private int customerHeaderPosition;
    private int submitCellPosition;
    private int goodsHeaderPosition;

    /**
     * Builds one cart entity per reply row, each with state 2 and the bill's customer number, then
     * hands the list to bindGroups. Every column is read as formatted text, so the entity setters
     * receive strings rather than numbers.
     */
    private void loadDetailTable(RCPDataTable tb) {
        if (tb.ExtendedPropertites.containsKey("CUSTOMERNO")) {
            customerNo = tb.GetExtendedPropertity("CUSTOMERNO");
        }
        if (tb.ExtendedPropertites.containsKey("MEMBERGUID")) {
            memberGuid = tb.GetExtendedPropertity("MEMBERGUID");
        }
        List<PosCartGoodsEntity> goodsEntities = new ArrayList<>();
        int count = tb.RowsCount();
        for (int i = 0; i < count; i++) {
            PosCartGoodsEntity entity = new PosCartGoodsEntity();
            entity.setCustomerNo(null, customerNo);
            entity.setGuid(CellFormatter.formatCellByType(tb, i, "GUID", false).toString());
            entity.setEmployee(CellFormatter.formatCellByType(tb, i, "EMPLOYEEGUID", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "EMPLOYEEGUID", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "EMPLOYEENAME", false).toString());
            entity.setMateriel(CellFormatter.formatCellByType(tb, i, "MATERIELGUID", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "MATERIELGUID", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "MATERIELNAME", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "WAREHOUSEGUID", false).toString(), "");
            entity.batchNo = CellFormatter.formatCellByType(tb, i, "BATCHNO", false).toString();
            entity.batchNumber = CellFormatter.formatCellByType(tb, i, "BATCHNUMBER", false).toString();
            entity.setOperator(CellFormatter.formatCellByType(tb, i, "OPERATORGUID", false).toString());
            entity.setQuantityAndPriceAndTotal(CellFormatter.formatCellByType(tb, i, "AUXQUANTITY", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "UNITPRICETAX", false).toString(),
                    CellFormatter.formatCellByType(tb, i, "AMOUNTTAX", false).toString());
            entity.state = 2;
            entity.packageGuid = CellFormatter.formatCellByType(tb, i, "APPGUID", false).toString();
            // An empty APPGUID marks a plain item and any other value a package member; bindGroups
            // later uses that same value as the row's section key.
            entity.packageDesc = TextUtils.isEmpty(entity.packageGuid) ? "商品" : "组合套餐";
            String count2 = CellFormatter.formatCellByType(tb, i, "FCOUNT", false).toString();
            // An empty FCOUNT counts as 0. Any other non-integer text makes Integer.parseInt throw
            // NumberFormatException, and bindGroups is then never reached for this reply.
            entity.fCount = TextUtils.isEmpty(count2) ? 0 : Integer.parseInt(count2);
            entity.setSingleQuantity(CellFormatter.formatCellByType(tb, i, "SINGLEQUANTITY", false).toString());
            goodsEntities.add(entity);
        }
        bindGroups(goodsEntities);
    }

    /**
     * Rebuilds all positions from scratch, so a second reply replaces the list instead of
     * extending it. Each section's layoutIndexes takes the next free position and returns the
     * position after its rows, which becomes both itemCount and the key of the next section.
     */
    private void bindGroups(List<PosCartGoodsEntity> goodsEntities) {
        itemCount = 0;
        customerHeaderPosition = itemCount++;
        submitCellPosition = itemCount++;
        goodsHeaderPosition = itemCount++;

        groups.clear();

        // goods without a package share the "NULL" key and are listed first
        Map<String, CartSection> cartSectionMap = new HashMap<>();
        // A null list leaves only the three fixed rows, an empty groups array and a zero total.
        if (goodsEntities != null) {
            for (PosCartGoodsEntity entity : goodsEntities) {
                String groupGuid = TextUtils.isEmpty(entity.packageGuid) ? "NULL" : entity.packageGuid;
                if (!cartSectionMap.containsKey(groupGuid)) {
                    cartSectionMap.put(groupGuid, new CartSection(entity.packageGuid, entity.packageDesc));
                }
                cartSectionMap.get(groupGuid).addGoods(entity);
            }
            // The first section is keyed 0 rather than 3, so findGroupIndex also maps the fixed
            // rows 0–2 to it. getItemViewType looks up a section only for rows below the fixed
            // ones.
            int group = 0;
            if (cartSectionMap.containsKey("NULL")) {
                CartSection cartSection = cartSectionMap.get("NULL");
                itemCount = cartSection.layoutIndexes(itemCount);
                groups.append(group, cartSection);
                // Example: if layoutIndexes(3) returns 10, the plain section is keyed 0, and the
                // next section is keyed 10 and laid out from 10.
                group = itemCount;
            }
            // Package sections follow the plain one in HashMap iteration order, which is not the
            // order in which the rows arrived.
            for (Map.Entry<String, CartSection> entry : cartSectionMap.entrySet()) {
                if (!TextUtils.equals("NULL", entry.getKey())) {
                    CartSection cartSection = entry.getValue();
                    itemCount = cartSection.layoutIndexes(itemCount);
                    groups.append(group, cartSection);
                    group = itemCount;
                }
            }
        }
        // The total and the redraw come last because both read itemCount and groups. The adapter
        // and listView must already exist here, which onCreate ensures before it sends the query.
        refreshTotal();
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    /**
     * Asks the CloudPosFacade service for the bill's detail, with BILLNO as the only condition.
     * The reply reaches loadDetailTable through the delegate; a failed call or a null reply only
     * shows a toast and leaves the list as it was.
     */
    private void queryBillDetail() {
        Map<String, Object> headCondition = new HashMap<>();
        headCondition.put("BILLNO", billNo);

        ERPRequestSender.sendRequest(this, "facade_app", AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "QueryPOSSelloutBillDetail", headCondition),
                new ERPDelegate() {

                    public void handleResult(RCPDataTable result, Exception error) {
                        if (error == null) {
                            if (result == null) {
                                ToastCell.show(PosPrintOrderPreviewActivtity.this, "获取数据失败");
                            } else {
                                loadDetailTable(result);
                            }
                        } else {
                            ToastCell.show(PosPrintOrderPreviewActivtity.this, "获取数据异常" + error.getMessage());
                        }
                    }

                    @Override
                    public void run(Object o, Exception e) {
                        // run is the entry point the sender calls: it casts the reply to
                        // RCPDataTable and defers to handleResult.
                        handleResult((RCPDataTable) o, e);
                    }
                });
    }

    /**
     * Renders rows from the activity's positions and groups rather than from data of its own, and
     * its count is itemCount. isEnabled returns false for every row, so the list is display-only.
     */
    class OrderPreviewAdapter extends BaseFragmentAdapter {

        private Context context;

        public OrderPreviewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        @Override
        public int getCount() {
            return itemCount;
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

        /**
         * ListView only hands back a recycled view that was created for the same view type, which
         * keeps the cast in each branch valid.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 1) {
                PosSubmitCustomerCell cell;
                if (view == null) {
                    cell = new PosSubmitCustomerCell(context);
                } else {
                    cell = (PosSubmitCustomerCell) view;
                }
                cell.setNoteImage(false);
                cell.setTextAndValue(customerNo, memberGuid, true);
                view = cell;
            } else if (type == 2) {
                HeaderCell cell;
                if (view == null) {
                    cell = new HeaderCell(context);
                } else {
                    cell = (HeaderCell) view;
                }
                // The colour is set on every bind because a recycled header may last have been a
                // section title drawn in dark grey. The fixed headers use the theme colour.
                cell.setTextColor(ThemeColors.backgroundColor);
                if (i == customerHeaderPosition) {
                    cell.setText("订单客户信息");
                } else {
                    if (i == goodsHeaderPosition) {
                        cell.setText("订单商品信息");
                    } else {
                        cell.setTextColor(0xFF212121);
                        // Any other type-2 row is a section title, and findGroupIndex returns the
                        // section that starts at or before i.
                        int sectionIndex = findGroupIndex(i);
                        CartSection section = groups.valueAt(sectionIndex);
                        cell.setText(String.format("** %s **", section.subtitle));
                    }
                }
                view = cell;
            } else if (type == 3) {
                DividerCell cell;
                if (view == null) {
                    cell = new DividerCell(context);
                } else {
                    cell = (DividerCell) view;
                }
                cell.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
                view = cell;
            } else {
                PosCartManifestItemCell cell;
                if (view == null) {
                    cell = new PosCartManifestItemCell(context);
                } else {
                    cell = (PosCartManifestItemCell) view;
                }
                int sectionIndex = findGroupIndex(i);
                CartSection section = groups.valueAt(sectionIndex);
                // getGoodsAt receives the absolute list position i, not an offset within the
                // section.
                PosCartGoodsEntity entity = section.getGoodsAt(i);
                String goodsDesc = entity.materielName;
                // The quantity is shown as the current quantity followed by the unit. Price and
                // total are both formatted by PosFormatUtils with the same prefix.
                String goodsQty = String.format("%s %s", entity.getCurrQuantity().toString(), entity.unit);
                cell.setValue(goodsDesc, PosFormatUtils.formatAmount(entity.getCurrPrice(), "\uffe5"), goodsQty, PosFormatUtils.formatAmount(entity.getCurrTotal(), "\uffe5"));
                view = cell;
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // The submit cell and the fixed headers are checked first, so a bill without sections
            // never looks one up; then the title row of the section that owns i.
            if (i == submitCellPosition) {
                return 1;
            }
            if (i == customerHeaderPosition ||
                    i == goodsHeaderPosition) {
                return 2;
            }
            // Example: with sections keyed 0 and 10, row 12 belongs to the second section and is
            // compared with that section's title and footer rows. Any other row in that range is a
            // goods row of type 0.
            int section = findGroupIndex(i);
            CartSection sectionInfo = groups.valueAt(section);
            if (i == sectionInfo.titleIndex) {
                return 2;
            }
            if (i == sectionInfo.footerIndex) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover types 0 to 3 returned by getItemViewType, because ListView keeps a
            // separate recycling pool for each type.
            return 4;
        }

        @Override
        public boolean isEmpty() {
            // Reports the list as non-empty even while itemCount is 0.
            return false;
        }
    }

    /**
     * Returns the array index, not the key, of the last section whose key is at or below index. It
     * scans the keys in ascending order and stops at the first larger one. Example: keys 0 and 10
     * give 0 for positions 0 to 9 and 1 from 10 on. With no sections it still returns 0.
     */
    public int findGroupIndex(int index) {
        int group = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.keyAt(i) <= index) {
                group = i;
            } else {
                break;
            }
        }
        return group;
    }

    /**
     * Adds up each section's total amount as a BigDecimal starting from zero and shows the sum in
     * the bottom amount cell with the RMB label.
     */
    private void refreshTotal() {
        BigDecimal sum = BigDecimal.ZERO;
        int sz = groups.size();
        for (int i = 0; i < sz; i++) {
            sum = sum.add(groups.valueAt(i).getTotalAmount());
        }
        String totalDesc = PosFormatUtils.formatAmount(sum, "RMB");
        amountCell.setTextAndValue(R.drawable.ic_shopping_cart_grey600_18dp, "总合计", totalDesc, true);
    }

    /**
     * For the OBM printer the lines are printed directly, and the progress, completion and error
     * callbacks are posted to the UI thread with a 100 ms delay. For the Wi-Fi printer a picker
     * opens with request code 0 and printing continues in onActivityResult. When neither check
     * passes, nothing happens.
     */
    private void printOrder() {
        if (isObmPrinter()) {
            List<Line> lines = buildPrintLines();
            printWithObm(lines, new PrintDelegate() {
                @Override
                public void onProgress() {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            PosPrintOrderPreviewActivtity.this.needShowProgress("正在打印购物清单...");
                        }
                    }, 100);
                }

                @Override
                public void onComplete() {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            PosPrintOrderPreviewActivtity.this.needHideProgress();
                        }
                    }, 100);
                }

                @Override
                public void onError(final String msg) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            PosPrintOrderPreviewActivtity.this.needHideProgress();
                            ToastCell.show(PosPrintOrderPreviewActivtity.this, msg);
                        }
                    }, 100);
                }
            });
        } else if (isZjiangWifi()) {
            ActivityNavigator.openWifiPrinterForResult(this, 0);
        }
    }

    /**
     * The ticket holds no goods: a divider, a blank line, a title with the current time, a barcode
     * of customerNo, a notice and a closing divider. Text parts are separated by carriage returns.
     */
    private List<Line> buildPrintLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(DividerLine.create());
        lines.add(new BrLine());
        // The timestamp is taken when printing starts and uses the device's default locale and
        // time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        lines.add(new TextLine("购物清单 取号联" + "\r" + time + "\r").setAlign(2));
        lines.add(new BarcodeLine(customerNo));
        String text = "\r";
        text += "此购物序号，在结账时提供给药店营业员进行付款结算使用";
        text += "\r";
        text += "\r";
        lines.add(new TextLine(text).setAlign(0));
        lines.add(DividerLine.create());
        return lines;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // billNo stays null when the extra is missing, and the query is then sent with a null
        // condition.
        billNo = intent.getStringExtra("billno");

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        setContentView(root, actionBar);
        actionBar.setTitle("订单详情");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    PosPrintOrderPreviewActivtity.this.finish();
                }
            }
        });

        FrameLayout listLayout = new FrameLayout(this);
        listLayout.setBackgroundColor(0xffffff);
        root.addView(listLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        // The bottom margin of 48 + 48 keeps the last rows clear of the amount cell and the
        // button, which overlay the list from the bottom of the same FrameLayout.
        listLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 48 + 48));

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        amountCell = new PosAmountCell(this);
        bottomLayout.addView(amountCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout bottomPanelLayout = new LinearLayout(this);
        bottomPanelLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.addView(bottomPanelLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        actionButton = new ActionBtnCell(this);
        actionButton.setValue(ThemeColors.primaryColor, Color.WHITE, " 打印订单");
        // Stays hidden until onPrinterStateChanged reports that a printer is available.
        actionButton.setVisibility(View.GONE);
        bottomPanelLayout.addView(actionButton, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
        RxViewAction.clickNoDouble(actionButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                printOrder();
            }
        });

        // The adapter, listView and amountCell must all exist before queryBillDetail runs, because
        // bindGroups uses all three when the reply arrives.
        adapter = new OrderPreviewAdapter(this);
        listView.setAdapter(adapter);

        initPrinter();

        queryBillDetail();
    }

    @Override
    protected void onPrinterStateChanged(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles the Wi-Fi printer picker opened with request code 0. On success it prints the same
     * lines as the OBM path, using the printer name and address from the result; a cancelled pick
     * prints nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String printerName = data.getStringExtra("PRINTNAME");
            String printerAddress = data.getStringExtra("PRINTADDRESS");
            List<Line> lines = buildPrintLines();

            printToWifi(printerName, printerAddress, lines);
        }
    }
}
