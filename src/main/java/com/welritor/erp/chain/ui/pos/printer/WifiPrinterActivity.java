/*
 * Lists the stored ZJIANG_WIFI printers, most recently used first. In select mode it returns the
 * tapped printer's name and address to the caller as the activity result. onCreate reads the
 * KEY_SELECT extra, wires the action bar and list, creates the adapter and then calls
 * loadPrinters, which fills the shared printers list that PrinterAdapter renders. Outside select
 * mode, tapping a row does nothing.
 */
package com.welritor.erp.chain.ui.pos.printer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PrinterDao;
import com.welritor.erp.chain.db.entity.PrinterEntity;
import com.welritor.erp.chain.ui.activity.BaseListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WifiPrinterActivity extends BaseListActivity {
    /**
     * Shared by loadPrinters, the item click listener and PrinterAdapter. List positions index
     * straight into it.
     */
    private final List<PrinterEntity> printers = new ArrayList<>();
    private PrinterAdapter adapter;
    /**
     * True only when the launching intent carries KEY_SELECT set to true.
     */
    private boolean selectMode = false;

    // Adds a single test printer when no printers are stored, then lists the WiFi printers.
    private void loadPrinters() {
        // The count covers every stored printer of any type. If a non-WiFi printer exists, no
        // sample is inserted and the filtered list below can come back empty.
        final PrinterDao printerDao = MessagesStorage.getInstance().openWritableDb().getPrinterDao();
        if (printerDao.count() == 0) {
            PrinterEntity twoIOne = new PrinterEntity();
            twoIOne.setName("示例公司测试打印机");
            twoIOne.setType("ZJIANG_WIFI");
            twoIOne.setAddress("192.168.2.200");
            // Both the updated and last-used fields get the current time, and insertOrReplace
            // writes the row through the writable database.
            twoIOne.setUpdated(Calendar.getInstance().getTimeInMillis());
            twoIOne.setLastUsed(Calendar.getInstance().getTimeInMillis());
            twoIOne.setStatus(0);
            printerDao.insertOrReplace(twoIOne);
        }

        // Reads back only ZJIANG_WIFI rows, sorted by LastUsed descending, so a freshly inserted
        // sample row is included.
        List<PrinterEntity> printerList = MessagesStorage.getInstance().openReadableDb().getPrinterDao()
                .queryBuilder()
                .where(PrinterDao.Properties.Type.eq("ZJIANG_WIFI"))
                .orderDesc(PrinterDao.Properties.LastUsed).list();
        printers.clear();
        if (printerList != null && printerList.size() > 0) {
            printers.addAll(printerList);
        }
        // The adapter must already exist; onCreate assigns it before calling loadPrinters.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra, selectMode keeps its default of false.
        if (intent.hasExtra("KEY_SELECT")) {
            selectMode = getIntent().getBooleanExtra("KEY_SELECT", false);
        }
        setRefreshEnabled(false);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("可用打印机列表");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it finishes the activity.
                if (id == -1) {
                    finish();
                }
            }
        });
        ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if (selectMode) {
                    // Position i indexes printers directly, because the adapter draws row i from
                    // printers.get(i).
                    PrinterEntity printerEntity = printers.get(i);
                    Intent intent = new Intent();
                    intent.putExtra("PRINTNAME", printerEntity.getName());
                    intent.putExtra("PRINTADDRESS", printerEntity.getAddress());
                    // The PRINTNAME and PRINTADDRESS extras carry the choice back, and the
                    // activity finishes right after setting RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The adapter is assigned here, before loadPrinters calls notifyDataSetChanged on it.
        listView.setAdapter(adapter = new PrinterAdapter(this));
        loadPrinters();
    }

    /**
     * Renders each printer as one TextDetailSettingsCell showing its name and address. With a
     * single view type, getView only handles case 0.
     */
    class PrinterAdapter extends BaseFragmentAdapter {
        private Context context;

        public PrinterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return printers.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are plain positions, consistent with hasStableIds returning false.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(i);
            switch (viewType) {
                case 0: {
                    // A recycled view is reused as the cell; a new cell is built only when none is
                    // passed in.
                    if (view == null) {
                        view = new TextDetailSettingsCell(context);
                    }
                    TextDetailSettingsCell textDetailCell = (TextDetailSettingsCell) view;
                    PrinterEntity printer = printers.get(i);
                    textDetailCell.setTextAndValue(printer.getName(), printer.getAddress(), true);
                    break;
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when printers has no rows.
            return false;
        }
    }
}
