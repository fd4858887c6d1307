/*
 * Lets the user edit one stored POS cart line, found by the id in the launching Intent: its sale
 * price, its quantity, or, for goods with monitor codes, its list of codes. onCreate loads the
 * entity, binds the adapter and lays out the rows, then asks the server for the stock count; the
 * reply decides whether the stock-dependent rows appear. Each edit goes through
 * applyQuantityChange or refreshValues, which update the summary cell and recompute the row
 * indexes that getCount, getItemViewType and the click handling all read. The complete button
 * writes the values back through PosCartHelper off the main thread, the remove button deletes or
 * marks the stored row, and each of these paths ends the activity with a result code.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCartGoodsDao;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.chain.ui.pos.cells.MonitorCell;
import com.welritor.erp.chain.ui.pos.cells.MonitorCodeTitleCell;
import com.welritor.erp.chain.ui.pos.cells.POSCartGoodsCell;
import com.welritor.erp.chain.ui.pos.cells.PosEditQuantityCell;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PosCartGoodsModifyActivity extends BaseActionBarActivityWithAnalytics {
    private PosCartGoodsEntity goodsEntity;
    private POSCartGoodsCell cartGoodsCell;
    private CartItemAdapter adapter;
    private ListView goodsListView;

    private BigDecimal salePrice;
    private BigDecimal quantity;
    /**
     * Stock count string from the server reply; it is null until checkStockQuantity answers, and
     * increaseQuantity parses it.
     */
    private String stockCount;
    private boolean enablePriceChange = false;
    /**
     * Stays false until the stock check replies; when true, the hand-input quantity row or the
     * add-code row is added to the list.
     */
    private boolean enableStockCheck = false;
    /**
     * Stays -1 when the Intent carries no id, and onCreate then finishes at once.
     */
    private long cartGoodsId;

    private String employeeStockId;
    private String employeeCode;
    private String customerVipCode;

    /**
     * Row positions recomputed by rebuildRowIndexes; a hidden row holds -1, which no list position
     * can equal.
     */
    private int rowCount;
    private int headerRow;
    private int priceRow;
    private int quantityRow;
    private int handInputRow;
    private int monitorTitleRow;
    private int changePriceRow;
    private int addMonitorRow;

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * Compares the exact values and needs stockCount to hold a decimal string. For example,
     * quantity 2.5 plus 1 gives 3.5, which is refused against a stock of 3.
     */
    private void increaseQuantity(String span) {
        BigDecimal count = new BigDecimal(stockCount);
        BigDecimal newQuantity = this.quantity.add(new BigDecimal(span));

        if (newQuantity.compareTo(count) > 0) {
            ToastCell.show(this, "商品数量超出库存量");
        } else if (newQuantity.compareTo(count) <= 0) {
            this.quantity = newQuantity;
            applyQuantityChange();
        }
    }

    /**
     * Refuses whenever the whole part of the result is below 1, because intValue truncates. For
     * example, 1.5 minus 1 is 0.5, which truncates to 0, so the quantity stays 1.5; 3 minus 2
     * gives 1 and is accepted.
     */
    private void decreaseQuantity(String span) {
        BigDecimal newQuantity = this.quantity.subtract(new BigDecimal(span));
        int newQuantityInt = newQuantity.intValue();

        if (newQuantityInt < 1) {
            ToastCell.show(this, "商品数量超出最小值");
        } else if (newQuantityInt >= 1) {
            this.quantity = newQuantity;
            applyQuantityChange();
        }
    }

    /**
     * Opens hand input with request code 1, passing the stock string, the current quantity as a
     * float and 4 decimal places; onActivityResult case 1 reads the reply.
     */
    private void startQuantityModify() {
        Intent intent = new Intent(this, POSGoodsShipModifyQuantityActivity.class);

        Bundle args = new Bundle();
        args.putString("kccount", stockCount);
        args.putFloat("quantity", this.quantity.floatValue());
        args.putInt("decimal", 4);
        intent.putExtras(args);

        startActivityForResult(intent, 1);
    }

    /**
     * Uses request code 3; onActivityResult case 3 parses the returned price string.
     */
    private void startPriceModify() {
        Intent intent = new Intent(this, POSGoodsShipModifyPriceActivity.class);

        Bundle args = new Bundle();
        args.putInt("decimal", 2);
        intent.putExtras(args);

        startActivityForResult(intent, 3);
    }

    /**
     * Reads the cart row by cartGoodsId from a readable database; unique() gives null when no row
     * matches, and onCreate handles that by finishing.
     */
    private PosCartGoodsEntity loadCartGoods() {
        PosCartGoodsEntity goodsEntity = MessagesStorage.getInstance().openReadableDb().getPosCartGoodsDao().queryBuilder()
                .where(PosCartGoodsDao.Properties.Id.eq(cartGoodsId)).unique();

        PosCartHelper.setBlockTitles(this, goodsEntity);
        return goodsEntity;
    }

    /**
     * Opens the goods detail screen with the stock, employee and customer context and the materiel
     * code as the query input; no result is expected back.
     */
    private void openGoodsDetail() {
        Bundle parameter = new Bundle();
        parameter.putString("curr_employee_stockid", employeeStockId);
        parameter.putString("curr_customervip_no", customerVipCode);
        parameter.putString("curr_employee_guid", employeeCode);
        parameter.putString("dataselect_name", String.format("#详情%s", this.goodsEntity.materielName));
        parameter.putString("dataselect_handlername", "CloudPosFacade");
        parameter.putString("dataselect_querytype", "PosDataSelectForMateriel");
        parameter.putString("dataselect_inputinfo", this.goodsEntity.materielCode);
        parameter.putString("dataselect_empty_text", "无该检索条件的商品信息");
        Bundle other = new Bundle();
        other.putString("STOCKID", employeeStockId);
        parameter.putBundle("dataselect_other", other);

        Intent intent = new Intent(this, PosGoodsDescActivity.class);
        intent.putExtras(parameter);
        startActivity(intent);
    }

    /**
     * Reads quantity and price back from the entity, so the fields, the summary cell and the rows
     * all show the entity's current values.
     */
    private void refreshValues() {
        this.quantity = this.goodsEntity.getCurrQuantity();
        this.salePrice = this.goodsEntity.getCurrPrice();
        cartGoodsCell.setValue(this.goodsEntity, false, true, false, false);
        rebuildRowIndexes();
    }

    // Assigns list positions to the rows; -1 marks a row that is not shown.
    private void rebuildRowIndexes() {
        rowCount = 0;
        headerRow = rowCount++;
        priceRow = rowCount++;
        if (enablePriceChange) {
            changePriceRow = rowCount++;
        } else {
            changePriceRow = -1;
        }
        // Example: with price change on, goods not monitored and stock check on, the rows are
        // header 0, price 1, change price 2, quantity 3, hand input 4, and rowCount is 5. With
        // monitored goods holding three codes and both flags on, the title is 3, the codes take 4
        // to 6, the add row is 7, and rowCount is 8.
        if (!this.goodsEntity.isMonitor()) {
            quantityRow = rowCount++;
            if (enableStockCheck) {
                handInputRow = rowCount++;
            } else {
                handInputRow = -1;
            }
            monitorTitleRow = -1;
            addMonitorRow = -1;
        } else {
            quantityRow = -1;
            handInputRow = -1;
            monitorTitleRow = rowCount++;
            // Reserves one row per code right after the title; the adapter must already exist, so
            // this can only run after onCreate creates it.
            rowCount += adapter.getMonitorCodeCount();
            if (enableStockCheck) {
                addMonitorRow = rowCount++;
            } else {
                addMonitorRow = -1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Pushes the field into the entity first, because refreshValues reads the quantity back from
     * it.
     */
    private void applyQuantityChange() {
        this.goodsEntity.updateCurrQuantity(quantity);
        refreshValues();
    }

    /**
     * Rows in state 4 are deleted outright; a row in any other state is kept, set to 8 and
     * updated. Either way the activity finishes with RESULT_OK.
     */
    private void deleteCartGoods() {
        int state = this.goodsEntity.state;

        final PosCartGoodsDao cartGoodsDao = MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao();
        if (state == 4) {
            cartGoodsDao.delete(goodsEntity);
        } else {
            this.goodsEntity.state = 8;
            cartGoodsDao.update(goodsEntity);
        }
        finishWithResult(RESULT_OK);
    }

    /**
     * A zero quantity is reached when every monitor code row is removed; the dialog then offers to
     * delete the line or to leave without saving.
     */
    private void confirmComplete() {
        if (this.quantity.compareTo(BigDecimal.ZERO) == 0) {
            new AlertDialog.Builder(PosCartGoodsModifyActivity.this).setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage("已经移除商品所有数量，是否删除此商品?")
                    .setPositiveButton("删除商品", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCartGoods();
                        }
                    })
                    .setNegativeButton("放弃修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PosCartGoodsModifyActivity.this.finishWithResult(RESULT_CANCELED);
                        }
                    })
                    .setCancelable(true).create().show();
        } else {
            saveGoodsChanges();
        }
    }

    /**
     * Back leaves without saving any edit.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * The reply sets stockCount and enableStockCheck. When ENABLEFKC equals 1, the flag is turned
     * on. Any other value turns it on only when PosNavigator.isNotGreater holds for the current
     * quantity and the parsed stock, and an unparseable stock counts as zero. A missing ENABLEFKC
     * or a request error turns the flag off.
     */
    private void checkStockQuantity() {
        needShowProgress("正在检测库存数量...");

        HashMap<String, String> args = new HashMap<>();
        args.put("STOCKID", employeeStockId);
        args.put("HH", goodsEntity.materielGuid);

        // Batch fields are sent only when the line has a batch number.
        if (!TextUtils.isEmpty(goodsEntity.batchNo)) {
            args.put("BATCHNO", goodsEntity.batchNo);
            args.put("BATCHNUMBER", goodsEntity.batchNumber);
        }

        ERPRequestSender.sendRequest(this, "facade_app", AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "CheckPosGoodsCountChanged", args), new ERPDelegate() {
            @Override
            public void run(Object o, Exception e) {
                HashMap<String, String> result = (HashMap<String, String>) o;
                needHideProgress();
                if (e == null) {
                    PosCartGoodsModifyActivity.this.stockCount = result.get("KCCOUNT");
                    if (result.containsKey("ENABLEFKC")) {
                        if (TextUtils.equals("1", result.get("ENABLEFKC"))) {
                            PosCartGoodsModifyActivity.this.enableStockCheck = true;
                        } else {
                            BigDecimal count;
                            try {
                                count = new BigDecimal(PosCartGoodsModifyActivity.this.stockCount);
                            } catch (Exception e2) {
                                count = BigDecimal.ZERO;
                            }
                            boolean enabled = PosNavigator.isNotGreater(PosCartGoodsModifyActivity.this.goodsEntity.getCurrQuantity(), count);
                            PosCartGoodsModifyActivity.this.enableStockCheck = enabled;
                        }
                    } else {
                        PosCartGoodsModifyActivity.this.enableStockCheck = false;
                    }
                } else {
                    String msg = e.getMessage();
                    msg = String.format("检测库存数量异常!%s", msg == null ? "" : msg);
                    ToastCell.show(PosCartGoodsModifyActivity.this, msg);
                    PosCartGoodsModifyActivity.this.enableStockCheck = false;
                }
                // Rebuilding here shows or hides the hand-input and add-code rows to match the new
                // flag.
                rebuildRowIndexes();
            }
        });
    }

    /**
     * Runs the lookup and copy on the io scheduler and the final update on the main thread. For
     * monitored goods the code list is copied instead of the quantity, and the price is copied in
     * both cases. A failure shows a toast and leaves the activity open.
     */
    private void saveGoodsChanges() {
        RxObservable.just(goodsEntity)
                .observeOn(Schedulers.io())
                .map(new Func1<PosCartGoodsEntity, PosCartGoodsEntity>() {

                    @Override
                    public PosCartGoodsEntity call(PosCartGoodsEntity goodsEntity) {
                        PosCartGoodsEntity posCartGoodsEntity = PosCartHelper.findCartGoods(goodsEntity.getId());
                        if (goodsEntity.isMonitor()) {
                            posCartGoodsEntity.setMaterielMonitorCodes(goodsEntity.getMonitorCodeList());
                        } else {
                            posCartGoodsEntity.updateCurrQuantity(goodsEntity.getCurrQuantity());
                        }
                        posCartGoodsEntity.updateCurrPrice(goodsEntity.getCurrPrice());
                        return posCartGoodsEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PosCartGoodsEntity>() {
                    @Override
                    public void call(PosCartGoodsEntity goodsEntity) {
                        PosCartHelper.updateCartGoods(goodsEntity);
                        finishWithResult(RESULT_OK);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastCell.show(PosCartGoodsModifyActivity.this, "更新商品信息发生异常!");
                    }
                });
    }

    /**
     * Request code 1 carries a hand-input quantity, 2 added monitor codes and 3 a new price. A
     * result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    float value = data.getFloatExtra("value", this.quantity.floatValue());
                    // Float.toString keeps the short decimal form, so 0.1f becomes BigDecimal 0.1
                    // rather than the float's full binary expansion.
                    this.quantity = new BigDecimal(Float.toString(value));
                    applyQuantityChange();
                }

                break;
            }
            case 2: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    ArrayList<PosCartItemTemp> temps = bundle.getParcelableArrayList("temps");
                    // Only a single returned item with no package guid is merged. Its codes are
                    // appended and the quantity becomes the new code count, so 2 codes plus 1
                    // gives 3.
                    if (temps.size() == 1) {
                        PosCartItemTemp item = temps.get(0);
                        if (TextUtils.isEmpty(item.goods.packageGuid)) {
                            adapter.getMonitorCodes().addAll(item.goods.getMonitorCodeList());
                            goodsEntity.setMaterielMonitorCodes(adapter.getMonitorCodes());
                            this.quantity = PosFormatUtils.parseDecimal(Integer.toString(adapter.getMonitorCodes().size()));
                            applyQuantityChange();
                        }
                    }
                }

                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("value");
                    this.salePrice = new BigDecimal(value);
                    this.goodsEntity.updateCurrPrice(this.salePrice);
                    refreshValues();
                }

                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the adapter is created and bound before refreshValues, because
        // rebuildRowIndexes reads its code count. checkStockQuantity runs after that, so its reply
        // rebuilds the rows over an existing adapter.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.cartGoodsId = intent.getLongExtra("pos_cart_goods_id", -1);
        if (this.cartGoodsId < 0) {
            finishWithResult(RESULT_CANCELED);
        } else {
            this.employeeStockId = intent.getStringExtra("employee_stock_id");
            this.employeeCode = intent.getStringExtra("employee_code");
            this.customerVipCode = intent.getStringExtra("customer_vip_code");
            enablePriceChange = intent.getBooleanExtra("enable_change_price", false);

            setContentView(R.layout.activity_pos_cart_goods_modify, R.id.action_bar);
            ActionBar actionBar = getMyActionBar();

            actionBar.setTitle("编辑");
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Item -1 finishes without setResult, so the caller receives RESULT_CANCELED.
                    if (id == -1) {
                        finish();
                    }
                }
            });

            this.goodsEntity = loadCartGoods();
            if (this.goodsEntity == null) {
                finishWithResult(RESULT_CANCELED);
            } else {
                cartGoodsCell = (POSCartGoodsCell) findViewById(R.id.pos_cart_goods);

                goodsListView = (ListView) findViewById(android.R.id.list);
                goodsListView.setDrawSelectorOnTop(true);
                goodsListView.setDivider(null);
                goodsListView.setDividerHeight(0);
                goodsListView.setItemsCanFocus(true);

                adapter = new CartItemAdapter(this);
                adapter.bindGoods(this.goodsEntity);

                goodsListView.setAdapter(adapter);

                refreshValues();
                checkStockQuantity();

                RxViewAction.clickNoDouble(findViewById(R.id.goods_item_modify_find))
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                if (PosCartGoodsModifyActivity.this.goodsEntity != null) {
                                    openGoodsDetail();
                                }
                            }
                        });

                RxViewAction.clickNoDouble(findViewById(R.id.remove))
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                deleteCartGoods();
                            }
                        });

                RxViewAction.clickNoDouble(findViewById(R.id.complete))
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                confirmComplete();
                            }
                        });

                goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter enables only these two rows, so taps on other positions do
                        // nothing here.
                        if (position == changePriceRow) {
                            startPriceModify();
                        } else if (position == addMonitorRow) {
                            // The whole entity goes to MonitorCodesActivity with request code 2.
                            ArrayList<PosCartItemTemp> values = new ArrayList<>();
                            values.add(new PosCartItemTemp(goodsEntity, null));

                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(PosCartGoodsModifyActivity.this, MonitorCodesActivity.class);
                            bundle.putParcelableArrayList("temps", values);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps its own copy of the monitor codes. goodsEntity is set from it when codes are added
     * in onActivityResult or removed from a row.
     */
    private class CartItemAdapter extends BaseAdapter {
        private Context context;
        private final ArrayList<String> monitorCodes = new ArrayList<>();

        public ArrayList<String> getMonitorCodes() {
            return monitorCodes;
        }

        public CartItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies codes only for monitored goods, so a goods line without monitoring leaves the
         * list empty and no code rows are reserved.
         */
        public void bindGoods(PosCartGoodsEntity goodsEntity) {
            monitorCodes.clear();
            if (goodsEntity.isMonitor()) {
                monitorCodes.addAll(goodsEntity.getMonitorCodeList());
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position == changePriceRow || position == addMonitorRow;
        }

        public int getMonitorCodeCount() {
            return monitorCodes.size();
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            // The position serves as both item and id, which fits hasStableIds only while the row
            // layout stays the same.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 1 is a text row (price, quantity, change price, add code), 2 is the monitor
            // title, 3 is the header, 4 is the quantity button row at handInputRow, and 0 is every
            // other position, which are the code rows.
            int type = getItemViewType(position);

            View view = convertView;

            if (type == 1) {
                if (view == null) {
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(Color.WHITE);
                }
                TextSettingsCell cell = (TextSettingsCell) view;

                cell.setValueTextColor(ThemeColors.backgroundColor);

                if (position == priceRow) {
                    // The last argument tells the cell whether the change-price row is hidden.
                    cell.setTextAndValue("销售单价", PosCartGoodsModifyActivity.this.salePrice.toString(), changePriceRow == -1);
                } else if (position == quantityRow) {
                    cell.setTextAndValue("数量", PosCartGoodsModifyActivity.this.quantity.toString(), handInputRow == -1);
                } else {
                    cell.setValueTextColor(0xFFFF9800);

                    if (position == changePriceRow) {
                        cell.setTextAndValue("", "点击修改销售单价", true);
                    } else if (position == addMonitorRow) {
                        cell.setTextAndValue("", "点击添加商品", true);
                    }
                }
            } else if (type == 2) {

                if (view == null) {
                    view = new MonitorCodeTitleCell(context);
                    view.setBackgroundColor(Color.WHITE);
                }
                MonitorCodeTitleCell cell = (MonitorCodeTitleCell) view;
                if (position == monitorTitleRow) {
                    cell.setValue("此商品已启用监管码", false);
                }
            } else if (type == 3) {
                if (view == null) {
                    view = new HeaderCell(context);
                    view.setBackgroundColor(Color.WHITE);
                }
                HeaderCell cell = (HeaderCell) view;

                if (position == headerRow) {
                    if (!enablePriceChange) {
                        cell.setText("商品详情 (不允许修改商品售价)");
                    } else {
                        cell.setText("商品详情");
                    }
                }
            } else if (type == 4) {
                if (view == null) {
                    view = new PosEditQuantityCell(context);
                }
                PosEditQuantityCell quantityCell = (PosEditQuantityCell) view;
                // The delegate is set on every bind, so a reused cell always calls this activity's
                // quantity methods.
                quantityCell.setDelegate(new PosEditQuantityCell.Delegate() {
                    @Override
                    public void addClick() {
                        increaseQuantity("1");
                    }

                    @Override
                    public void handInputClick() {
                        startQuantityModify();
                    }

                    @Override
                    public void onMoreClick() {
                        final String[] items = new String[]{"+ 2", "+ 5", "+ 10", "- 2", "- 5", "- 10"};
                        new AlertDialog.Builder(PosCartGoodsModifyActivity.this).setTitle("更多")
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Strips everything but digits, so "+ 5" and "- 5" both
                                        // give "5"; the first three items add and the rest
                                        // subtract.
                                        String span = Pattern.compile("[^0-9]").matcher(items[which]).replaceAll("").trim();
                                        if (which < 3) {
                                            increaseQuantity(span);
                                        } else {
                                            decreaseQuantity(span);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                    @Override
                    public void decClick() {
                        decreaseQuantity("1");
                    }
                });
            } else {
                if (view == null) {
                    view = new MonitorCell(context);
                    view.setBackgroundColor(Color.WHITE);
                }
                MonitorCell monitorCell = (MonitorCell) view;

                // Codes start right after the title row: with the title at 3, position 5 shows
                // code index 1.
                final int index = position - monitorTitleRow - 1;
                monitorCell.setValue(this.monitorCodes.get(index), true);
                monitorCell.setRemoveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a code updates the entity's codes and sets the quantity to the
                        // remaining count, which rebuilds the rows; at zero codes the complete
                        // button asks whether to delete the line.
                        monitorCodes.remove(index);
                        goodsEntity.setMaterielMonitorCodes(monitorCodes);
                        PosCartGoodsModifyActivity.this.quantity = PosFormatUtils.parseDecimal(Integer.toString(monitorCodes.size()));
                        applyQuantityChange();
                    }
                });
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * A hidden row's -1 never equals a position, so only rows that are shown match; the checks
         * run in this order.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == priceRow || position == quantityRow || position == changePriceRow || position == addMonitorRow) {
                return 1;
            } else if (position == monitorTitleRow) {
                return 2;
            } else if (position == headerRow) {
                return 3;
            } else if (position == handInputRow) {
                return 4;
            }
            return 0;
        }
    }
}
