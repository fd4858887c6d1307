/*
 * Walks the user through each cart item whose goods report isMonitor() and collects a list of
 * scanned or typed codes for it. At the end it returns the whole cart list to the caller. onCreate
 * loads the Parcelable "temps" extra into a MonitorCodeTracker, which records the positions of
 * monitored items and a cursor over them. MonitorCodeAdapter holds the codes for the item under
 * the cursor, and each scan accepted by onScanData2 is appended to it. The next and complete
 * buttons first require at least one code, then store the adapter's list on the current goods.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.cells.MonitorCell;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.extend.scanner.core.ScannerHelper;
import com.welritor.extend.scanner.core.ScannerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in two places: tracker decides which cart item is current, and codeAdapter
 * holds the codes entered for that one item only.
 */
public class MonitorCodesActivity extends ScannerActivity {
    private MonitorCodeTracker tracker;

    private MonitorCodeAdapter codeAdapter;

    private ScannerInputView codeInput;
    private ListView codeList;
    private FloatingActionButton completeButton;
    private FloatingActionButton nextButton;
    private FloatingActionButton bluetoothButton;
    private FloatingActionButton cameraButton;

    private TextView itemNameView;
    private TextView countView;

    /**
     * Returns the list under "temps", the same key onCreate reads, so the caller gets back the
     * structure it sent. It includes every loaded item, monitored or not.
     */
    private void returnTemps(ArrayList<PosCartItemTemp> temps) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("temps", temps);
        Intent i = new Intent();
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * With force set, the whole item list is returned at once. Otherwise the break makes the loop
     * act like an if. When moveNext lands on another monitored item, the next button stays visible
     * only if one more follows, and the screen switches to the new item. When moveNext fails,
     * nothing on screen changes.
     */
    private void finishOrAdvance(boolean force) {
        if (force) {
            returnTemps(tracker.getItems());
        } else {
            while (tracker.moveNext()) {
                setNextButtonVisible(tracker.hasNext());
                showCurrentItem();
                break;
            }
        }
    }

    private void setNextButtonVisible(boolean visible) {
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The result carries no data, so the caller gets no list back.
     */
    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_codes, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    // Id -1 is the only handled action bar item, and it leaves without returning
                    // codes.
                    case -1:
                        cancel();
                        break;
                }
            }
        });
        actionBar.setTitle("药品电子监管码");

        completeButton = (FloatingActionButton) findViewById(R.id.complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeAll();
            }
        });
        nextButton = (FloatingActionButton) findViewById(R.id.next_goods);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextGoods();
            }
        });

        cameraButton = (FloatingActionButton) findViewById(R.id.scanner_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQrScanner();
            }
        });
        bluetoothButton = (FloatingActionButton) findViewById(R.id.scanner_bluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanning();
            }
        });

        codeInput = (ScannerInputView) findViewById(R.id.monitor_code_input);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bindInputField(codeInput);
        itemNameView = (TextView) findViewById(R.id.monitor_code_item);
        countView = (TextView) findViewById(R.id.monitor_code_item_counts);
        codeList = (ListView) findViewById(R.id.monitor_codes_list);
        codeAdapter = new MonitorCodeAdapter(this);
        codeList.setAdapter(codeAdapter);
        // Must run after the camera and bluetooth buttons are looked up, because it sets their
        // visibility.
        updateScannerButtons();
        Bundle b = getIntent().getExtras();
        // If the list is absent or empty, the tracker loads nothing and has no monitored items.
        ArrayList<PosCartItemTemp> temps = b.getParcelableArrayList("temps");
        tracker = new MonitorCodeTracker();
        tracker.load(temps);
        // This first call moves the cursor from -1 to the first monitored item and shows it. With
        // no monitored items, moveNext returns false, and the item name and counter are left
        // unset.
        finishOrAdvance(false);
    }

    /**
     * An "SPP" scanner shows only the bluetooth button, "CAMERA" shows only the camera button, and
     * any other type hides both.
     */
    private void updateScannerButtons() {
        String type = ScannerManager.getScannerType(this);
        if (TextUtils.equals("SPP", type)) {
            cameraButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("CAMERA", type)) {
            cameraButton.setVisibility(View.VISIBLE);
            bluetoothButton.setVisibility(View.GONE);
        } else {
            cameraButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.GONE);
        }
    }

    /**
     * The counter pairs the 1-based cursor with the size of the whole loaded list, not the number
     * of monitored items. With A (monitored), B, C (monitored), it shows 1/3 and then 2/3.
     */
    private void updateCountView() {
        int index = tracker.currentIndex() + 1;
        int count = tracker.size();
        countView.setText(String.format("%d/%d", index, count));
    }

    /**
     * Only checks that the current item has at least one code. With zero codes it shows a toast
     * and returns false, so callers neither save nor move on.
     */
    private boolean validateCodes() {
        PosCartItemTemp temp = tracker.current();
        boolean valid = true;
        if (codeAdapter.getCount() <= 0) {
            MessageDialogs.showShortToast(this, "当前商品已启用电子监管码,请扫描或输入商品电子监管码");
            valid = false;
        }
        return valid;
    }

    private void nextGoods() {
        // Validating and saving must come before finishOrAdvance, because advancing changes
        // tracker.current() and empties the adapter.
        if (validateCodes()) {
            saveCurrentCodes();
            finishOrAdvance(false);
        }
    }

    private void completeAll() {
        // Saves the item on screen before returning. Monitored items never reached are returned
        // without setMaterielMonitorCodes being called on them.
        if (validateCodes()) {
            saveCurrentCodes();
            finishOrAdvance(true);
        }
    }

    /**
     * Requires tracker.current() to be non-null, which holds once the tracker has moved onto a
     * monitored item.
     */
    private void saveCurrentCodes() {
        PosCartItemTemp temp = tracker.current();
        ArrayList<String> codes = codeAdapter.getCodes();
        temp.goods.setMaterielMonitorCodes(codes);
    }


    /**
     * The adapter is emptied so the new item starts with no codes; the counter is then refreshed
     * from the already advanced cursor.
     */
    private void showCurrentItem() {
        PosCartItemTemp temp = tracker.current();
        itemNameView.setText(temp.goods.materielName);
        codeAdapter.clear();
        updateCountView();
    }

    private void resetCodeInput() {
        codeInput.setText("");
        codeInput.requestFocus();
    }

    @Override
    protected void onScanData2(String data) {
        ScannerHelper.setScanInputData(codeInput, data);
        AndroidUtilities.hideKeyboard(codeInput);
        // Commas are stripped first. A code is accepted only if what remains starts with 8 and is
        // exactly 20 characters long. So 20 digits beginning with 8, with or without commas
        // between them, pass, while 19 digits or a leading 6 fail.
        String result = TextUtils.isEmpty(data) ? "" : data.replace(",", "");
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "错误的商品电子监管码", Toast.LENGTH_SHORT).show();
            resetCodeInput();
        } else if (result.startsWith("8") && result.length() == 20) {
            // Duplicates are checked only against the current item's codes, since the adapter
            // holds nothing else.
            boolean exists = codeAdapter.containsCode(result);
            if (exists) {
                Toast.makeText(this, "此监管码在待添加的商品已存在,请重新输入或者扫描", Toast.LENGTH_SHORT).show();
                resetCodeInput();
            } else {
                codeAdapter.add(result);
                resetCodeInput();
            }
        } else {
            // A malformed code stays in the field, fully selected, so the next input replaces it.
            // Empty input and duplicates clear the field instead.
            Toast.makeText(this, "错误的商品电子监管码", Toast.LENGTH_SHORT).show();
            codeInput.selectAll();
            codeInput.requestFocus();
        }
    }

    @Override
    protected void onScannerTypeChanged() {

    }

    @Override
    protected void onScannerConnected() {
        // The icon is refreshed only while the bluetooth button is showing, that is, when the
        // scanner type is SPP.
        if (bluetoothButton.getVisibility() == View.VISIBLE) {
            boolean e = isBluetoothConnected();
            bluetoothButton.setImageResource(e ? R.drawable.ic_bluetooth_connected_white_24dp : R.drawable.ic_bluetooth_disabled_white_24dp);
        }
    }


    /**
     * A cursor over the monitored subset of the cart. index counts positions in monitorIndexes and
     * starts at -1 before the first moveNext; each entry maps to a position in items.
     */
    static class MonitorCodeTracker {
        private final ArrayList<PosCartItemTemp> items;

        private final ArrayList<Integer> monitorIndexes;
        private int index;

        public MonitorCodeTracker() {
            items = new ArrayList<>();
            monitorIndexes = new ArrayList<>();
            index = -1;
        }

        public ArrayList<PosCartItemTemp> getItems() {
            return items;
        }

        /**
         * Clears first so a reload never mixes lists. It records, in list order, the positions of
         * items whose goods report isMonitor(). For A (monitored), B, C (monitored),
         * monitorIndexes becomes [0, 2].
         */
        public void load(List<PosCartItemTemp> itemTemps) {
            clear();
            if (itemTemps != null && itemTemps.size() > 0) {
                items.addAll(itemTemps);
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    PosCartItemTemp temp = items.get(i);
                    if (temp.goods.isMonitor()) {
                        monitorIndexes.add(i);
                    }
                }
            }
        }

        public int size() {
            return items.size();
        }

        public void clear() {
            items.clear();
            monitorIndexes.clear();
            index = -1;
        }

        /**
         * Increments index even when it runs past the end, and returns true only while index is a
         * valid position. With [0, 2], successive calls return true (index 0), true (index 1),
         * then false (index 2).
         */
        public boolean moveNext() {
            boolean next = false;
            if (monitorIndexes != null) {
                int count = monitorIndexes.size();
                if (count > 0) {
                    index++;
                    next = index < count;
                }
            }
            return next;
        }

        /**
         * True while another monitored item follows the cursor. With [0, 2] it is true at index 0
         * and false at index 1, which hides the next button.
         */
        public boolean hasNext() {
            boolean result = false;
            if (monitorIndexes != null) {
                int count = monitorIndexes.size();
                if (count > 0) {
                    int size = count - 1;
                    if (index < size) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * Returns null before the first moveNext. At index 1 of [0, 2] it returns items.get(2).
         */
        public PosCartItemTemp current() {
            PosCartItemTemp temp = null;
            if (index >= 0) {
                int item = monitorIndexes.get(index);
                temp = items.get(item);
            }
            return temp;
        }

        public int currentIndex() {
            return index;
        }

    }

    /**
     * Holds the codes of the current item only. Every mutator calls notifyDataSetChanged so the
     * list redraws.
     */
    class MonitorCodeAdapter extends BaseAdapter {
        private final ArrayList<String> codes;
        private Context context;

        public MonitorCodeAdapter(Context context) {
            this.codes = new ArrayList<>();
            this.context = context;
        }

        public void clear() {
            codes.clear();
            notifyDataSetChanged();
        }

        public void removeAt(int position) {
            codes.remove(position);
            notifyDataSetChanged();
        }

        public void add(String code) {
            codes.add(code);
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Returns the field itself rather than a copy.
         */
        public ArrayList<String> getCodes() {
            return codes;
        }

        public boolean containsCode(String code) {
            return codes.contains(code);
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        /**
         * Rows are not read through getItem; getView reads codes directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cells are reused, so the remove listener is replaced on every bind. It then removes the
         * position being shown, not the one the cell was first built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new MonitorCell(context);
            }
            MonitorCell cell = (MonitorCell) convertView;
            cell.setValue(codes.get(position), true);
            cell.setRemoveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonitorCodeAdapter.this.removeAt(position);
                }
            });
            return convertView;
        }
    }

}
