/*
 * A settings list for the barcode scanner: it shows the scanner type, and for the SPP type also
 * shows the paired Bluetooth device and a help entry. Row positions are held in int fields that
 * updateItems reassigns in order, and hidden rows get -1 so they never match a list position.
 * Tapping the type row opens ScannerTypeSelectActivity for result; the returned type is saved,
 * announced through ScannerNotification, and the rows are rebuilt. Tapping the device row makes
 * sure Bluetooth is on, then shows BluetoothDeviceChooseFragment and saves the chosen device.
 * SettingsAdapter reads the row fields on every call, so updateItems must run before the list is
 * drawn.
 */
package com.welritor.erp.library.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.bluetooth.BluetoothEnabler;
import com.welritor.erp.library.bluetooth.BluetoothUtils;
import com.welritor.erp.library.ui.base.BaseListActivity;
import com.welritor.extend.scanner.core.ScannerManager;
import com.welritor.extend.scanner.core.ScannerNotification;

public class ScannerSettingActivity extends BaseListActivity {
    private SettingsAdapter adapter;

    private BluetoothEnabler bluetoothStateChecker;
    /**
     * Cached after the first successful enable, so later taps skip the enable request.
     */
    private boolean bluetoothReady = false;

    private int itemCount;
    private int scannerHeaderRow;
    private int scannerTypeRow;
    private int bluetoothDeviceRow;
    private int helpHeaderRow;
    private int manualRow;

    /**
     * Draws cells by comparing each position with the activity's row fields, and keeps no row data
     * of its own.
     */
    private class SettingsAdapter extends BaseFragmentAdapter {

        private Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Header rows cannot be clicked; the row fields set to -1 never match a real position.
            return i == scannerTypeRow || i == bluetoothDeviceRow || i == manualRow;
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
            // View types are 0 for headers, 1 for the two-line type and device cells, and 2 for
            // the manual cell, which must stay in line with getItemViewType and the count of 3.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell headerCell = (HeaderCell) convertView;
                if (position == scannerHeaderRow) {
                    headerCell.setText("条码扫描器");
                } else if (position == helpHeaderRow) {
                    headerCell.setText("帮助");
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell textDetailSettingsCell = (TextDetailSettingsCell) convertView;
                textDetailSettingsCell.setMultilineDetail(true);
                if (position == scannerTypeRow) {
                    textDetailSettingsCell.setTextAndValue(
                            ScanModeLabels.getModeName(ScannerManager.getScannerType(context)),
                            "条码扫描器类型", true);
                } else if (position == bluetoothDeviceRow) {
                    String bt = BluetoothUtils.getDeviceName(context);
                    // With no device saved, the title is empty and the detail line shows pairing
                    // guidance with a PIN; otherwise it shows the saved device's address.
                    if (TextUtils.isEmpty(bt)) {
                        textDetailSettingsCell.setTextAndValue(bt,
                                "选择蓝牙扫描器," +
                                        "如果配对蓝牙设备需要输入PIN码，PIN码为 1234",
                                true);
                    } else {
                        textDetailSettingsCell.setTextAndValue(bt, BluetoothUtils.getDeviceAddress(context), true);
                    }
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == manualRow) {
                    textCell.setText("蓝牙扫描器命令说明书", true);
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            if (i == scannerTypeRow || i == bluetoothDeviceRow) {
                return 1;
            } else if (i == manualRow) {
                return 2;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    private void chooseBluetoothDevice() {
        if (!bluetoothReady) {
            // requestEnable's return value says whether Bluetooth is already usable; if not, the
            // callback marks it ready on RESULT_OK and calls this method again so the dialog
            // opens, while any other result leaves it unready.
            bluetoothReady = bluetoothStateChecker.requestEnable(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == Activity.RESULT_OK) {
                        bluetoothReady = true;
                        chooseBluetoothDevice();
                    }
                    return true;
                }
            }));
        }
        if (bluetoothReady) {
            BluetoothDeviceChooseFragment fragment = new BluetoothDeviceChooseFragment();
            fragment.setDeviceSelectListener(new BluetoothDeviceChooseFragment.DeviceSelectListener() {
                @Override
                public void onDeviceSelected(String name, String address) {
                    // The device is saved before the rows are rebuilt, so the device cell reads
                    // the new name and address.
                    BluetoothUtils.saveDevice(ScannerSettingActivity.this, name, address);
                    updateItems();
                }
            });
            fragment.show(getSupportFragmentManager(), "BluetoothDeviceChooseFragment");
        }
    }

    /**
     * Positions are handed out in display order. For example, with type "SPP": header 0, type 1,
     * device 2, help header 3, manual 4, count 5; for any other type only header 0 and type 1
     * exist, count 2, and the rest are -1.
     */
    private void updateItems() {
        itemCount = 0;
        scannerHeaderRow = itemCount++;
        scannerTypeRow = itemCount++;
        if (TextUtils.equals("SPP", ScannerManager.getScannerType(this))) {
            bluetoothDeviceRow = itemCount++;
            helpHeaderRow = itemCount++;
            manualRow = itemCount++;
        } else {
            bluetoothDeviceRow = -1;
            helpHeaderRow = -1;
            manualRow = -1;
        }
        // Must come after the row fields change, because the adapter reads them again on the next
        // draw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(int position) {
        if (position == scannerTypeRow) {
            Intent intent = new Intent(ScannerSettingActivity.this, ScannerTypeSelectActivity.class);
            // Request code 0 is the value onActivityResult checks to recognise the type picker's
            // reply.
            startActivityForResult(intent, 0);
        } else if (position == bluetoothDeviceRow) {
            chooseBluetoothDevice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // The type is saved and announced first; updateItems then adds or removes the
            // Bluetooth rows, depending on whether the new type is "SPP".
            ScannerManager.setScannerType(this, data.getStringExtra("SCANNER_TYPE"));
            ScannerNotification.getInstance().postNotificationName(ScannerNotification.scannerTypeChanged);
            updateItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getMyActionBar(), "条码扫描器设置");

        ListView listView = getListView();
        adapter = new SettingsAdapter(this);
        listView.setAdapter(adapter);

        bluetoothStateChecker = new BluetoothEnabler(this);

        // Builds the rows for the stored scanner type before the list first draws.
        updateItems();
    }
}
