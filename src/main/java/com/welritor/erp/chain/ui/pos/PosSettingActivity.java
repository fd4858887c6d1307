/*
 * Builds a POS settings list whose rows sit at positions held in int fields, which refreshRows
 * recomputes. The adapter turns each position into one of five view types and fills its label and
 * current value from PosSettings. The click listener checks the clicked position against the same
 * fields to flip a boolean setting, open scanner settings, pick a printer type or open the printer
 * list. Picking a printer type calls refreshRows again, which adds the printer-list row only for
 * one specific stored type, so the list can grow or shrink after each choice.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.H3HeaderCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.activity.BaseListActivity;
import com.welritor.erp.library.common.AppSessionHelper;

public class PosSettingActivity extends BaseListActivity {

    /**
     * Total row count; each row field below holds its position, or -1 when that row is absent, and
     * -1 never equals a real list position.
     */
    private int itemCount;
    private int posHeaderRow;
    private int batchRow;
    private int zeroStockRow;
    private int relatedSalesRow;
    private int disabledRow;
    private int barcodeHeaderRow;
    private int barcodeScannerRow;
    private int printerHeaderRow;
    private int printerTypeRow;
    private int printerListRow;

    private SettingsAdapter settingsAdapter;

    @Override
    protected void onRefresh3() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);

        ActionBar myActionBar = getMyActionBar();
        myActionBar.setTitle("POS设置");
        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        ListView posListView = getListView();
        // The adapter has to exist before refreshRows runs at the end of onCreate, since
        // refreshRows calls notifyDataSetChanged on it.
        settingsAdapter = new SettingsAdapter(this);
        posListView.setAdapter(settingsAdapter);
        posListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each toggle reads the stored value, writes its negation and updates only the
                // visible cell rather than rebuilding the list; batchRow is -1, so this branch
                // never matches.
                if (position == batchRow) {
                    boolean isBatch = PosSettings.isBatchMode(PosSettingActivity.this);
                    PosSettings.setBatchMode(PosSettingActivity.this, !isBatch);
                    // The cast is guarded because the clicked view is only a TextCheckCell when
                    // the adapter built one for this position.
                    if (view instanceof TextCheckCell) {
                        ((TextCheckCell) view).setChecked(!isBatch);
                    }
                } else if (position == zeroStockRow) {
                    boolean isZero = PosSettings.isShowZeroCountGoods(PosSettingActivity.this);
                    PosSettings.setShowZeroCountGoods(PosSettingActivity.this, !isZero);
                    if (view instanceof TextCheckCell) {
                        ((TextCheckCell) view).setChecked(!isZero);
                    }
                } else if (position == relatedSalesRow) {
                    boolean isRelated = PosSettings.isShowRelatedSales(PosSettingActivity.this);
                    PosSettings.setShowRelatedSales(PosSettingActivity.this, !isRelated);
                    if (view instanceof TextCheckCell) {
                        ((TextCheckCell) view).setChecked(!isRelated);
                    }
                } else if (position == barcodeScannerRow) {
                    AppSessionHelper.openScannerSettings(PosSettingActivity.this);
                } else if (position == printerTypeRow) {
                    // The dialog lists ioTypeNames, and the tapped index `which` is stored as the
                    // new type; refreshRows then rebinds the type row and adds or removes the
                    // printer-list row.
                    new AlertDialog.Builder(PosSettingActivity.this)
                            .setTitle("打印机类型")
                            .setItems(PosSettings.ioTypeNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PosSettings.setIoType(PosSettingActivity.this, which);
                                    refreshRows();
                                }
                            })
                            .create()
                            .show();
                } else if (position == printerListRow) {
                    ActivityNavigator.openWifiPrinter(PosSettingActivity.this);
                }
            }
        });

        // Until this runs, itemCount is 0 and every row field is 0, so the list is empty.
        refreshRows();
    }

    /**
     * Assigns positions in display order. Example: header 0, zero stock 1, related sales 2,
     * disabled 3, barcode header 4, scanner 5, printer header 6, printer type 7, and printer list
     * 8 only for the matching type, which gives itemCount 9 or else 8.
     */
    private void refreshRows() {
        itemCount = 0;
        posHeaderRow = itemCount++;
        // the batch row is currently hidden
        batchRow = -1;
        zeroStockRow = itemCount++;
        relatedSalesRow = itemCount++;
        disabledRow = itemCount++;
        barcodeHeaderRow = itemCount++;
        barcodeScannerRow = itemCount++;
        printerHeaderRow = itemCount++;
        printerTypeRow = itemCount++;
        printerListRow = -1;
        // TextUtils.equals also accepts a null stored type and then returns false, so the
        // printer-list row stays absent.
        if (TextUtils.equals("ZJIANG_WIFI", PosSettings.getIoType(this))) {
            printerListRow = itemCount++;
        }

        settingsAdapter.notifyDataSetChanged();
    }

    class SettingsAdapter extends BaseFragmentAdapter {

        private Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each position, which is what
            // makes disabledRow unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only disabledRow, drawn as a ShadowSectionCell, rejects clicks.
            return position != disabledRow;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            // No item objects back the rows; clicks and binding work from positions alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == batchRow || position == zeroStockRow || position == relatedSalesRow) {
                return 1;
            } else if (position == barcodeScannerRow) {
                return 2;
            } else if (position == posHeaderRow || position == barcodeHeaderRow || position == printerHeaderRow) {
                return 3;
            } else if (position == printerTypeRow || position == printerListRow) {
                return 4;
            }
            // Any position not named above, in practice disabledRow, gets type 0 and is drawn as a
            // ShadowSectionCell.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the types 0 to 4 returned by getItemViewType.
            return 5;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView reuses convertView only within the same view type, so each cast below
            // matches the cell built for that type.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new TextCheckCell(context);
                }
                TextCheckCell checkCell = (TextCheckCell) convertView;
                if (position == batchRow) {
                    checkCell.setTextAndCheck("启用批次", PosSettings.isBatchMode(context), true);
                } else if (position == zeroStockRow) {
                    checkCell.setTextAndCheck("显示零库存商品", PosSettings.isShowZeroCountGoods(context), true);
                } else if (position == relatedSalesRow) {
                    checkCell.setTextAndCheck("启用商品关联销售", PosSettings.isShowRelatedSales(context), true);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == barcodeScannerRow) {
                    textCell.setText("条码扫描器设置", true);
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new H3HeaderCell(context);
                }
                H3HeaderCell headerCell = (H3HeaderCell) convertView;
                // Reused header cells get their text size set on every bind, not just when they
                // are created.
                headerCell.setTextSize(16);
                if (position == posHeaderRow) {
                    headerCell.setText("POS");
                } else if (position == barcodeHeaderRow) {
                    headerCell.setText("条码扫描器");
                } else if (position == printerHeaderRow) {
                    headerCell.setText("POS打印机");
                }
            } else if (type == 4) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == printerTypeRow) {
                    // The value column shows the name of the stored printer type, so a change made
                    // in the dialog appears after refreshRows calls notifyDataSetChanged.
                    textCell.setTextAndValue("打印机类型", PosSettings.getIoTypeName(context), true);
                } else if (position == printerListRow) {
                    textCell.setText("查看可用的打印机列表", true);
                }
            }
            return convertView;
        }
    }
}
