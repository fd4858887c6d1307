/*
 * Shows a read-only preview of one customer's POS cart and submits it as an order. reloadCart
 * reads the customer's cart rows from the local database and groups them into CartSection objects
 * by package GUID. It also gives every ListView row a fixed position, and PreviewAdapter maps
 * positions back to view types and sections through findGroupIndex. Submitting takes two server
 * calls in order: GetSubmitDataConfig returns an RCPDataTable, and submitOrder fills it from the
 * cart and sends it through PosSubmitOrder, guarded by the lock-protected submitting flag. Where
 * isPrinterAvailable holds, a second button prints a queue slip through OBMPrintController and
 * submits only after printing completes. The activity result tells the caller whether the order
 * went through.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.welritor.android.log.FileLog;
import com.welritor.android.network.FacadeArgs;
import com.welritor.rcp.RCPDataRow;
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
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCartGoodsDao;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.ui.activity.ThemeActionBarActivity;
import com.welritor.erp.chain.ui.pos.cells.ActionBtnCell;
import com.welritor.erp.chain.ui.pos.cells.PosAmountCell;
import com.welritor.erp.chain.ui.pos.cells.PosCartManifestItemCell;
import com.welritor.erp.chain.ui.pos.cells.PosNoteInfoCell;
import com.welritor.erp.chain.ui.pos.cells.PosSubmitCustomerCell;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.common.MessageHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.StringUtils;
import com.welritor.erp.library.utils.ToastHelper;
import com.welritor.extend.pos.PrintDelegate;
import com.welritor.extend.pos.line.BarcodeLine;
import com.welritor.extend.pos.line.BrLine;
import com.welritor.extend.pos.line.DividerLine;
import com.welritor.extend.pos.line.Line;
import com.welritor.extend.pos.line.TextLine;
import com.welritor.extend.pos.obmpos.OBMPrintController;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class PosSubmitPreviewActivity extends ThemeActionBarActivity {
    private String operatorCode;
    private String operatorName;
    /**
     * Existing order GUID; when it is empty, submitOrder also adds customer, member and device
     * properties to the table.
     */
    private String billNo;

    private ListView listView;
    private PreviewAdapter adapter;
    private PosAmountCell amountCell;
    private ActionBtnCell submitCell;
    private OBMPrintController printController;
    private ActionBtnCell printCell;

    /**
     * Cart owner key: every database query here filters on it, it is returned to the caller on
     * success, and it is printed as the slip barcode.
     */
    private String customerNo;
    private String memberGuid;

    /**
     * Total number of list rows, rebuilt by reloadCart; the position fields below are indexes into
     * that range, and reloadCart sets noteCellPos to -1 while there is no note.
     */
    private int itemCount;
    private int customerHeaderPos;
    private int customerCellPos;
    private boolean hasNote = false;
    private int noteCellPos;
    private int noteDividerPos;
    private int itemHeaderPos;
    /**
     * ***以上是ListView的显示元素***
     */

    private String note;
    /**
     * Guards submitting, which submitOrder sets when it starts and clears when the submit response
     * or an exception arrives, so a second submitOrder call is skipped while one is pending.
     */
    private final Object lock = new Object();
    private boolean submitting = false;

    /**
     * Sections are keyed by the first list position they cover, except the first section, which is
     * keyed 0. SparseArray keeps keys sorted, and findGroupIndex relies on that.
     */
    private final SparseArray<CartSection> groups = new SparseArray<>();

    /**
     * Builds every list row from the activity's fields rather than from an item list, so the count
     * and the view types change only when reloadCart recomputes positions and calls
     * notifyDataSetChanged.
     */
    class PreviewAdapter extends BaseFragmentAdapter {
        private Context context;

        public PreviewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Returns false for every row, so no list row reacts to clicks; the remark action goes
         * through the customer cell's delegate instead.
         */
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch casts convertView to its own cell class, which holds because the
            // ListView recycles views only within the same type from getItemViewType.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new PosSubmitCustomerCell(context);
                }
                PosSubmitCustomerCell cell = (PosSubmitCustomerCell) convertView;
                // Passes !hasNote as the third argument, so the cell is told whether a note
                // already exists.
                cell.setTextAndValue(customerNo, memberGuid, !hasNote);
                cell.setDelegate(new PosSubmitCustomerCell.Delegate() {
                    @Override
                    public void addRemarkClick() {
                        // Request code 0 is the code onActivityResult checks before it reads the
                        // note extra.
                        Intent intent = new Intent(PosSubmitPreviewActivity.this, PosAddNoteActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell cell = (HeaderCell) convertView;
                // The fixed customer and goods headers use the theme background colour; section
                // titles fall through to the branch below, which sets a dark colour.
                cell.setTextColor(ThemeColors.backgroundColor);
                if (position == customerHeaderPos) {
                    cell.setText("订单客户信息");
                } else if (position == itemHeaderPos) {
                    cell.setText("订单商品信息");
                } else {
                    cell.setTextColor(0xFF212121);
                    // Any other header position is a section title, so the section that covers
                    // this position supplies the subtitle.
                    int groupIndex = findGroupIndex(position);
                    CartSection group = groups.valueAt(groupIndex);
                    cell.setText(String.format("** %s **", group.subtitle));
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new DividerCell(context);
                }
                DividerCell dividerCell = (DividerCell) convertView;
                // Padding is set again on every bind, so recycled dividers look the same as new
                // ones.
                dividerCell.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(2),
                        AndroidUtilities.dp(16), AndroidUtilities.dp(2));
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new PosNoteInfoCell(context);
                }
                PosNoteInfoCell cell = (PosNoteInfoCell) convertView;
                cell.setValue(note);
            } else {
                if (convertView == null) {
                    convertView = new PosCartManifestItemCell(context);
                }
                PosCartManifestItemCell itemCell = (PosCartManifestItemCell) convertView;

                // Goods rows find their section by position, and getGoodsAt receives the list
                // position itself, not an index inside the section.
                int groupIndex = findGroupIndex(position);
                CartSection group = groups.valueAt(groupIndex);
                PosCartGoodsEntity entity = group.getGoodsAt(position);

                String name = entity.materielName;
                // Quantity and unit go on the left, unit price in the middle and line total on the
                // right, with amounts prefixed by ￥; setValue takes the middle text before the
                // left text.
                String leftText = String.format("%s %s", entity.getCurrQuantity().toString(), entity.unit);
                String midText = PosFormatUtils.formatAmount(entity.getCurrPrice(), "￥");
                String rightText = PosFormatUtils.formatAmount(entity.getCurrTotal(), "￥");

                itemCell.setValue(name, midText, leftText, rightText);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // A section is looked up even for fixed rows. findGroupIndex returns 0 for positions
            // before the second key, and group is null only when there are no sections, in which
            // case the section checks are skipped.
            int groupIndex = findGroupIndex(position);
            CartSection group = groups.size() > 0 ? groups.valueAt(groupIndex) : null;
            // The order of checks matters: fixed rows and section titles and footers are matched
            // first, and any position none of them claims is treated as a goods row. For example,
            // without a note, 0 is the header, 1 the customer cell, 2 the goods header, and
            // sections start at 3.
            if (position == customerCellPos) {
                return 0;
            } else {
                if ((group != null && position == group.titleIndex) || position == customerHeaderPos || position == itemHeaderPos) {
                    return 1;
                } else if ((group != null && position == group.footerIndex) || position == noteDividerPos) {
                    return 2;
                } else if (position == noteCellPos) {
                    return 3;
                } else {
                    return 4;
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the five types, 0 to 4, that getItemViewType returns.
            return 5;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are no goods, since the fixed header and customer
            // rows are always present.
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the remark screen started with request code 0 is handled. Setting hasNote and
        // calling reloadCart moves the list to the layout that has note rows.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            hasNote = true;
            note = data.getStringExtra("note");
            reloadCart();
        }
    }

    /**
     * Back counts as a cancel, so the caller gets RESULT_CANCELED without the customer number.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be present. bill_no, customer_no and customer_vip default to empty strings,
        // and an empty customer_no makes hasCartGoods return false.
        Bundle data = getIntent().getExtras();
        operatorCode = data.getString("KEY_OPERATOR_CODE");
        operatorName = data.getString("KEY_OPERATOR_NAME");
        billNo = data.getString("bill_no", "");
        customerNo = data.getString("customer_no", "");
        memberGuid = data.getString("customer_vip", "");

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);

        actionBar.setBackButtonImage(R.drawable.ic_close_grey600_24dp);
        // Menu id -1 is the back button and cancels; id 0 submits the same way as the submit
        // button.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishWithResult(false);
                } else if (id == 0) {
                    trySubmit();
                }
            }
        });
        setActionBarTitle(actionBar, "提交订单");
        actionBar.createMenu();

        FrameLayout contentFrame = new FrameLayout(this);
        contentView.addView(contentFrame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        // The bottom margin leaves room for the footer, which is laid over the bottom of the same
        // frame.
        contentFrame.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 96));

        LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        contentFrame.addView(footerLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        amountCell = new PosAmountCell(this);
        footerLayout.addView(amountCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.addView(actionLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        printCell = new ActionBtnCell(this);
        printCell.setValue(0xFFF9A825, 0xFF212121, "提交并打印清单");
        actionLayout.addView(printCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        // Hidden until onCreate confirms a usable printer further down.
        printCell.setVisibility(View.GONE);
        // Print-and-submit path: printReceipt calls trySubmit only after the printer reports
        // completion.
        RxViewAction.clickNoDouble(printCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                printReceipt();
            }
        });

        submitCell = new ActionBtnCell(this);
        submitCell.setValue(ThemeColors.primaryColor, 0xffffffff, "提交订单");
        actionLayout.addView(submitCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        RxViewAction.clickNoDouble(submitCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                trySubmit();
            }
        });

        // The adapter is attached before any positions exist; reloadCart below fills them and
        // calls notifyDataSetChanged.
        adapter = new PreviewAdapter(this);
        listView.setAdapter(adapter);

        // The controller exists only when a printer is usable, and every later printer call checks
        // it for null, so without it printing is skipped.
        if (isPrinterAvailable()) {
            printController = new OBMPrintController();
            printController.register(this);
            printController.onStart();

            printCell.setVisibility(View.VISIBLE);
        }
        // Must run after amountCell and adapter exist, because reloadCart updates both.
        reloadCart();
    }

    @Override
    public void onDestroy() {
        // Errors from the print controller teardown are logged and swallowed, so super.onDestroy
        // still runs.
        try {
            if (printController != null) {
                printController.unregister(this);
                printController.onDestroy();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is started in onCreate and again on each resume, and stopped in onStop,
        // following the activity's visibility.
        if (printController != null) {
            printController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (printController != null) {
            printController.onStop();
        }
    }

    private boolean isPrinterAvailable() {
        int type = getPrinterType();
        // True on a device whose Build.MODEL is "8610", or when getPrinterType maps the configured
        // IO type to 3.
        return TextUtils.equals("8610", Build.MODEL) || type == 3;
    }

    private void trySubmit() {
        // Checks the local database rather than the list, counting this customer's rows whose
        // RowState is not 8.
        if (!hasCartGoods()) {
            ToastHelper.showToast(this, "购物车内无可以提交的商品，请添加商品后提交");
        } else {
            requestSubmit();
        }
    }

    private void printReceipt() {
        // Checks the printer again; if none is usable, the click does nothing.
        if (isPrinterAvailable()) {
            printList(new PrintDelegate() {
                @Override
                public void onComplete() {
                    // Each callback is posted to the UI thread with a 100 ms delay because it
                    // touches views and progress dialogs; on completion the progress is hidden and
                    // the normal submit checks run.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            needHideProgress();
                            trySubmit();
                        }
                    }, 100);
                }

                @Override
                public void onError(final String message) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Printing failed, so nothing is submitted; the message is shown and
                            // the user can try again.
                            needHideProgress();
                            ToastCell.show(PosSubmitPreviewActivity.this,
                                    message);
                        }
                    }, 100);
                }

                @Override
                public void onProgress() {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            needShowProgress("正在打印购物清单...");
                        }
                    }, 100);
                }

            });
        }
    }

    private int getPrinterType() {

        // Maps the stored IO type string to a code: empty gives 1, LKL_V8 gives 2, OBM_S7 gives 3,
        // and anything else gives 0. Only the value 3 is used, by isPrinterAvailable.
        String ioType = PosSettings.getIoType(this);
        int type = 0;
        if (TextUtils.equals(ioType, "")) {
            type = 1;
        } else if (TextUtils.equals(ioType, "LKL_V8")) {
            type = 2;
        } else if (TextUtils.equals(ioType, "OBM_S7")) {
            type = 3;
        }
        return type;
    }

    /**
     * Builds the slip lines before checking the controller. When enablePrint returns false, the
     * error goes through the same delegate, so printReceipt hides the progress and shows the
     * message. With no controller, no callback fires.
     */
    private synchronized void printList(PrintDelegate listener) {
        List<Line> printList = buildPrintLines();
        if (printController != null) {
            if (!printController.enablePrint()) {
                listener.onError("打印设备电量低于20%，不允许打印！");
            } else {
                printController.print(printList, listener);
            }
        }
    }

    private List<Line> buildPrintLines() {
        List<Line> printList = new ArrayList<>();
        printList.add(DividerLine.create());
        printList.add(new BrLine());

        // Local time of printing, placed under the slip title.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        printList.add(new TextLine("购物清单 取号联\r" + date + "\r").setAlign(2));

        // The customer number is printed as a barcode, so the slip identifies the cart at
        // checkout.
        printList.add(new BarcodeLine(customerNo));

        StringBuilder builder = new StringBuilder();
        builder.append("\r");
        builder.append("此购物序号，在结账时提供给药店营业员进行付款结算使用");
        builder.append("\r");
        builder.append("\r");
        printList.add(new TextLine(builder.toString()).setAlign(0));

        printList.add(DividerLine.create());
        return printList;
    }

    /**
     * Success exit, used after PosSubmitOrder returns an empty response.
     */
    private void finishOk() {
        finishWithResult(true);
    }

    /**
     * Success returns RESULT_OK with the customer number under CustomerNo; otherwise the result is
     * RESULT_CANCELED with no data. Both paths close the activity.
     */
    private void finishWithResult(boolean status) {
        if (status) {
            Intent intent = new Intent();
            intent.putExtra("CustomerNo", customerNo);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Adds up each section's getTotalAmount in BigDecimal, so nothing is rounded before
     * formatting. With no sections the footer shows zero, formatted with the RMB prefix.
     */
    private void refreshTotal() {
        BigDecimal total = BigDecimal.ZERO;
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            CartSection group = groups.valueAt(i);
            total = total.add(group.getTotalAmount());
        }
        String amount = PosFormatUtils.formatAmount(total, "RMB");
        amountCell.setTextAndValue(R.drawable.ic_shopping_cart_grey600_18dp, "总合计", amount, true);
    }

    private void reloadCart() {
        // Positions are handed out in order by post-incrementing itemCount. Without a note, 0 is
        // the customer header, 1 the customer cell, 2 the goods header, and sections start at 3.
        // With a note, 2 and 3 are the note cell and its divider, and the goods header moves to 4.
        itemCount = 0;
        customerHeaderPos = itemCount++;
        customerCellPos = itemCount++;
        if (hasNote) {
            noteCellPos = itemCount++;
            noteDividerPos = itemCount++;
        } else {
            noteCellPos = -1;
        }
        itemHeaderPos = itemCount++;

        // Sections are rebuilt from scratch on every reload, so the previous layout's positions
        // are discarded.
        groups.clear();
        final String NULL = "NULL";

        // Only rows for this customer whose RowState is not 8 are shown, the same filter
        // hasCartGoods uses. Ordering by PackageGuid keeps each package's rows in query order
        // within its section.
        List<PosCartGoodsEntity> goodsEntities = MessagesStorage.getInstance().openReadableDb()
                .getPosCartGoodsDao()
                .queryBuilder()
                .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo),
                        PosCartGoodsDao.Properties.RowState.notEq(8))
                .orderAsc(PosCartGoodsDao.Properties.PackageGuid)
                .list();

        Map<String, CartSection> goodsSectionMap = new HashMap<>();
        if (goodsEntities != null) {
            for (PosCartGoodsEntity goods : goodsEntities) {
                // Goods without a package GUID share one section under the NULL key; every other
                // package GUID gets its own section, created the first time it appears, using that
                // row's description.
                String key = TextUtils.isEmpty(goods.packageGuid) ? NULL : goods.packageGuid;

                if (!goodsSectionMap.containsKey(key)) {
                    goodsSectionMap.put(key, new CartSection(goods.packageGuid, goods.packageDesc));

                }
                goodsSectionMap.get(key).addGoods(goods);
            }

            // sections are keyed by the list position where they start
            int seq = 0;
            // The section without a package is laid out first, directly under the goods header,
            // but stored under key 0, so positions before it also resolve to index 0.
            if (goodsSectionMap.containsKey(NULL)) {
                CartSection group = goodsSectionMap.get(NULL);
                itemCount = group.layoutIndexes(itemCount);
                groups.append(seq, group);
                seq = itemCount;
            }

            // The remaining sections follow in HashMap iteration order, which Java does not tie to
            // packageGuid order. Each is laid out from the current itemCount, and layoutIndexes
            // returns the next free position.
            Iterator<Map.Entry<String, CartSection>> iterator = goodsSectionMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CartSection> entry = iterator.next();
                if (!TextUtils.equals(NULL, entry.getKey())) {
                    CartSection group = entry.getValue();
                    itemCount = group.layoutIndexes(itemCount);
                    groups.append(seq, group);
                    seq = itemCount;
                }
            }
        }
        // The total, the adapter refresh and the scroll come last, so they see the finished
        // positions.
        refreshTotal();
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    /**
     * Returns the index of the last section whose key is at most position, or 0 if there is none;
     * the loop stops at the first larger key because keys are sorted. For example, keys 0, 8 and
     * 12 give index 1 for position 10 and index 2 for position 20.
     */
    public int findGroupIndex(int position) {
        int index = 0;
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            if (groups.keyAt(i) <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * Counts rows rather than loading them; an empty customer number returns false without
     * touching the database.
     */
    public boolean hasCartGoods() {
        if (!TextUtils.isEmpty(customerNo)) {
            int cartItemCount = (int) MessagesStorage.getInstance().openReadableDb()
                    .getPosCartGoodsDao()
                    .queryBuilder()
                    .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo),
                            PosCartGoodsDao.Properties.RowState.notEq(8))
                    .count();
            return cartItemCount > 0;
        }
        return false;
    }

    /**
     * Both accessors synchronize on lock, so every read and write of submitting uses the same
     * monitor.
     */
    private boolean isSubmitting() {
        synchronized (lock) {
            return submitting;
        }
    }

    private void setSubmitting(boolean submitting) {
        synchronized (lock) {
            this.submitting = submitting;
        }
    }

    /**
     * First step of submitting: fetches the table layout the server expects and hands it to
     * submitOrder. The submitting flag is only read here; submitOrder is what sets it.
     */
    private void requestSubmit() {
        if (!isSubmitting()) {
            needShowProgress("正在请求提交订单,请稍候...");

            ERPRequestSender.sendRequest(this,
                    "facade_app",
                    AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "GetSubmitDataConfig", new FacadeArgs.MapBuilder().build()),
                    new ERPDelegate<RCPDataTable>() {
                        @Override
                        public void run(RCPDataTable response, Exception error) {
                            // Responses that arrive after the activity began finishing are
                            // dropped.
                            if (!isFinishing()) {
                                // The config progress is hidden before submitOrder shows its own.
                                needHideProgress();
                                if (error == null) {
                                    try {
                                        submitOrder(response);
                                    } catch (Exception e) {
                                        setSubmitting(false);
                                        needHideProgress();
                                        ToastCell.show(PosSubmitPreviewActivity.this, e.getMessage());
                                    }
                                } else {
                                    // A failed config request leaves submitting alone, since it
                                    // was never set on this path.
                                    String err_msg = String.format("提交订单发生了一些异常！原因：%s", error.getMessage());
                                    ToastCell.show(PosSubmitPreviewActivity.this, err_msg);
                                }
                            }
                        }
                    });
        }
    }

    private void submitOrder(RCPDataTable dataTable) {
        // Skipped while another submit is pending.
        if (!isSubmitting()) {
            needShowProgress("正在提交订单,请稍候...");
            setSubmitting(true);
            // MAINGUID is always sent; the customer, member and device id are added only when
            // there is no existing bill number.
            dataTable.putExtendedPropertity("MAINGUID", billNo);
            if (TextUtils.isEmpty(billNo)) {
                dataTable.putExtendedPropertity("CUSTOMERNO", customerNo);
                dataTable.putExtendedPropertity("MEMBERGUID", memberGuid);
                dataTable.putExtendedPropertity("POSNAME", DeviceIdProvider.getDeviceId(this));
            }

            ArrayList<String> recycleItems = new ArrayList<>();
            // Unlike the preview query, this one has no RowState filter, so every cart row of the
            // customer reaches fillOrderRow, which decides by the entity's state field; rows are
            // sorted by EmployeeCode, descending.
            List<PosCartGoodsEntity> list = MessagesStorage.getInstance().openReadableDb()
                    .getPosCartGoodsDao()
                    .queryBuilder()
                    .where(PosCartGoodsDao.Properties.CustomerNo.eq(customerNo))
                    .orderDesc(PosCartGoodsDao.Properties.EmployeeCode)
                    .list();
            if (list != null) {
                for (PosCartGoodsEntity entity : list) {
                    fillOrderRow(entity, dataTable, recycleItems);
                }
            }

            // GUIDs of rows in state 8 are sent as one comma-joined property, not as table rows.
            dataTable.putExtendedPropertity("RECYCLEITEMS", StringUtils.join(recycleItems, ","));
            ERPRequestSender.sendRequest(this,
                    "facade_app", AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "PosSubmitOrder", dataTable),
                    new ERPDelegate<String>() {
                        @Override
                        public void run(String response, Exception error) {
                            if (!isFinishing()) {
                                needHideProgress();
                                // A transport error is turned into message text and then handled
                                // like a message from the server.
                                if (error != null) {
                                    String err_msg = String.format("提交订单发生了一些异常！原因：%s", error.getMessage());
                                    response = err_msg;
                                }
                                // An empty response means success, and the activity closes with
                                // RESULT_OK. Any text is shown as a message, the flag is cleared,
                                // and the user stays on the preview.
                                if (TextUtils.isEmpty(response)) {
                                    setSubmitting(false);
                                    //提交订单成功
                                    finishOk();
                                } else {
                                    setSubmitting(false);
                                    MessageHelper.showMessage(PosSubmitPreviewActivity.this, response, true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Turns one cart row into order data according to its state: 4 and 16 become a new table row,
     * 8 adds the GUID to the recycle list when it is not empty, and every other state is ignored.
     */
    private void fillOrderRow(PosCartGoodsEntity entity, RCPDataTable dataTable, ArrayList<String> recycleItems) {
        if (entity.state == 4
                || entity.state == 16) {
            RCPDataRow row = dataTable.newRow();
            // Every column the server's table declares is filled by name. VALIDDATE, BATCHPRICE
            // and any column not listed get null, and decimal amounts are sent as their toString
            // text.
            for (String header : dataTable.ColumnNames) {
                row.setCellValue(header, TextUtils.equals(header, "GUID") ? entity.guid :
                        TextUtils.equals(header, "WAREHOUSEGUID") ? entity.warehouseGuid :
                                TextUtils.equals(header, "EMPLOYEEGUID") ? entity.employeeGuid :
                                        TextUtils.equals(header, "DISCOUNTPRICE") ? entity.getUnitPrice().toString() :
                                                TextUtils.equals(header, "UNITPRICETAX") ? entity.getCurrPrice().toString() :
                                                        TextUtils.equals(header, "AUXQUANTITY") ? entity.getCurrQuantity().toString() :
                                                                TextUtils.equals(header, "BATCHNO") ? entity.batchNo :
                                                                        TextUtils.equals(header, "BATCHNUMBER") ? entity.batchNumber :
                                                                                TextUtils.equals(header, "VALIDDATE") ? null :
                                                                                        TextUtils.equals(header, "BATCHPRICE") ? null :
                                                                                                TextUtils.equals(header, "MATERIELGUID") ? entity.materielGuid :
                                                                                                        TextUtils.equals(header, "AMOUNTTAX") ? entity.getCurrTotal().toString() :
                                                                                                                TextUtils.equals(header, "SN") ? entity.getMonitorCodeString() :
                                                                                                                        TextUtils.equals(header, "APPGUID") ? entity.packageGuid :
                                                                                                                                TextUtils.equals(header, "FCOUNT") ? entity.fCount :
                                                                                                                                        TextUtils.equals(header, "SINGLEQUANTITY") ? entity.getSingleQuantity().toString() :
                                                                                                                                                null);
            }
            // The row keeps the entity's state, 4 or 16, alongside the cell values.
            row.state = entity.state;
        } else if (entity.state == 8) {
            String guid = entity.guid;
            if (!TextUtils.isEmpty(guid)) {
                recycleItems.add(guid);
            }
        }
    }
}
