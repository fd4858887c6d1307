/*
 * Loads one inventory item from the server by its GUID, shows its details, and lets the user enter
 * a counted quantity and submit it with the item's HH value and batch number. loadItem fetches the
 * item and showTable fills the fields that submitQuantity reads later: batchNo, the adapter's
 * group title and the quantity input. The result is shown by blinking the quantity container and a
 * toast, and on success the item's index goes to the OnItemDoneListener. onCreate reads the start
 * index and GUID, onCreateView binds the views, and onActivityCreated attaches the adapters and
 * auto-loads only when the start index is 0.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.widget.button.ProgressFabButton;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.UiUtils;
import com.welritor.erp.library.ui.inventory.EditTextHelper;
import com.welritor.erp.library.ui.inventory.PairListAdapter;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventoryAgainFragment extends InventoryBaseFragment {

    private EditText quantityInput;
    private ListView itemList;
    private PairListAdapter itemAdapter;
    /**
     * Set by showTable only when the table has a BATCHNO column, otherwise reset to null, so a
     * batch number never carries over to an item that has none; submitQuantity sends it as is.
     */
    private String batchNo;
    private ProgressFabButton submitButton;
    private View quantityContainer;
    private TextView markInfoView;
    /**
     * Created on first use in startBlink and reused for every later blink step.
     */
    private Handler handler;
    private SlidingUpPanelLayout slidingPanel;
    private ListView infoList;
    private InventoryAgainAdapter infoAdapter;
    private TextView checkedQuantityView;
    /**
     * GUID of the item on screen; it comes from the arguments or from loadItem, and reset clears
     * it.
     */
    private String guid;
    private OnItemDoneListener itemDoneListener;
    /**
     * Row count of the info list; resetCounters sets it together with the three row positions
     * below.
     */
    private int itemCount;
    private int rangeRow;
    private int planRow;
    private int operatorRow;

    /**
     * blinkColor and blinkCount are shared by startBlink and each posted blink step.
     */
    private int blinkColor;
    private int blinkCount;
    /**
     * -1 means no item. Only 0 triggers the automatic load in onActivityCreated, and the value is
     * passed to the listener when a submit succeeds.
     */
    private int startIndex = -1;

    public InventoryAgainFragment() {

    }

    /**
     * Adds a step from the quantity menu to the typed value. Empty text counts as 0, and text that
     * does not parse leaves the field unchanged. Example: "3" with -5 gives -2, which is clamped
     * to 0.
     */
    private void adjustQuantity(int quantity) {
        String s = quantityInput.getText().toString();
        int v;
        try {
            v = (TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return;
        }
        int value = v + quantity;
        if (value < 0) {
            value = 0;
        }
        quantityInput.setText(String.valueOf(value));
    }

    /**
     * Reads row 0 only. A null or empty table leaves HH null and the info list empty, and shows
     * "0" as the checked quantity, which clears the screen.
     */
    private void showTable(RCPDataTable table) {
        String HH = null;
        String PDSL = "0";
        List<Pair<String, String>> infos = new ArrayList<>();
        if (table != null && table.RowsCount() > 0) {
            HH = CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "HH"));
            infos.add(new Pair<>("货号", HH));
            infos.add(new Pair<>("品名", CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "PM"))));
            infos.add(new Pair<>("规格", CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "GG"))));
            infos.add(new Pair<>("条码", CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "TM"))));
            infos.add(new Pair<>("单位", CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "PDW"))));
            infos.add(new Pair<>("生产单位", CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "SCDW"))));
            if (table.ContainsColumn("BATCHNO")) {
                batchNo = CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "BATCHNO"));
                infos.add(new Pair<>("批号", batchNo));
            } else {
                batchNo = null;
            }
            // PDSL is shown read-only as the quantity already counted; the user types the new
            // count into quantityInput.
            PDSL = CellFormatter.toStringOrEmpty(CellFormatter.getCellValue(table, 0, "PDSL"));
        }
        checkedQuantityView.setText(PDSL);
        // The input is emptied and focused so a value from the previous item is not submitted for
        // this one.
        EditTextHelper.clearAndFocus(quantityInput);
        // HH becomes the adapter's group title, and submitQuantity reads it back as SPID.
        itemAdapter.setData(HH, infos);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Each step toggles the colour 400 ms after the last one. The count is checked before it is
     * incremented. Step 1 (count 0) sets fromColor, step 2 (count 1) sets toColor, step 3 (count
     * 2) sets fromColor and stops. The container therefore ends on fromColor.
     */
    private void blinkBackground(final View sender, final int fromColor, final int toColor) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blinkColor = blinkColor == fromColor ? toColor : fromColor;

                sender.setBackgroundColor(blinkColor);

                if (blinkCount <= 1) {
                    blinkBackground(sender, fromColor, toColor);
                }

                blinkCount++;
            }
        }, 400);
    }

    /**
     * Sends the typed quantity for the shown item. The button's progress state stays on until the
     * callback runs, and the click handler ignores taps while it is on.
     */
    private void submitQuantity() {
        showProgress(true);

        HashMap<String, Object> params = createParams();

        params.put("BATCHNO", batchNo);
        params.put("DJBH", billNo);
        params.put("FDBS", unitCode);
        params.put("DEVICECODE", deviceCode);
        params.put("SPID", itemAdapter.getGroupTitle());
        // Raw text is sent; the click handler runs validateQuantity first.
        params.put("SPSL", quantityInput.getText().toString());

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "UpdateInventoryAgainQuantity", params)
                .withToken(new RCPProtocol.TokenListener() {
                    @Override
                    public String createToken() {
                        // The token is the server URL that FacadeRequestHelper returns for this
                        // cookie.
                        return FacadeRequestHelper.getInstance().getServerUrl(cookie);
                    }
                });
        Message request = new Message.MessageBuilder<String>()
                .withProtocol(protocol)
                .withParser(new FacadeParser<String>())
                .build();

        FacadeClient.requestFacade(getActivity(), request, new BaseClient.Callback() {
            @Override
            public void onResult(Message req, Message res) {
                showProgress(false);

                // A null res means the call itself went through. The reply text then decides:
                // empty means success, and any other text is a server message shown as a failure.
                if (res == null) {
                    ResponseProtocol<String> response = (ResponseProtocol<String>) req.protocol;
                    String s = response.getResponse();
                    if (TextUtils.isEmpty(s)) {
                        highlightQuantity(false);
                        Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
                        // The listener is told only on success, so a failed item stays current for
                        // a retry.
                        notifyItemDone();
                    } else {
                        highlightQuantity(true);
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    highlightQuantity(true);
                    Toast.makeText(getActivity(), res.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new SessionAuthHandler(getActivity(), cookie));
    }

    /**
     * Passes startIndex so the listener knows which item was finished.
     */
    private void notifyItemDone() {
        if (itemDoneListener != null) {
            itemDoneListener.onItemDone(startIndex);
        }
    }

    /**
     * The quantity must pass UiUtils.isValidNumber. On failure the field is selected and the
     * keyboard opened so the user can retype.
     */
    private boolean validateQuantity() {
        if (!UiUtils.isValidNumber(quantityInput.getText().toString())) {
            Toast.makeText(getActivity(), "复盘数量输入不符合", Toast.LENGTH_SHORT).show();
            focusQuantity();

            return false;
        }

        return true;
    }

    /**
     * Assigns consecutive positions: range 0, plan 1, operator 2, leaving itemCount at 3. It must
     * run before the info list draws, because getCount returns itemCount.
     */
    private void resetCounters() {
        itemCount = 0;
        rangeRow = itemCount++;
        planRow = itemCount++;
        operatorRow = itemCount++;
    }

    /**
     * Clears the shown item and inputs. loadItem calls it first, then sets startIndex and guid
     * again.
     */
    protected void reset() {
        startIndex = 0;
        guid = null;
        quantityInput.setText("");
        checkedQuantityView.setText("0");
        itemAdapter.setData(null, null);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the item for the given GUID and shows it. The marker label is one-based, so index 4
     * shows as item 5.
     */
    public void loadItem(int index, String value) {
        reset();
        startIndex = index;
        guid = value;

        markInfoView.setText(String.format("第%d条", index + 1));

        showProgress("正在加载数据...");

        HashMap<String, Object> params = createParams();

        params.put("DJBH", billNo);
        params.put("FDBS", unitCode);
        params.put("DEVICECODE", deviceCode);
        params.put("GUID", value);

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "GetInventoryAgainSPItem", params)
                .withToken(new RCPProtocol.TokenListener() {
                    @Override
                    public String createToken() {
                        return FacadeRequestHelper.getInstance().getServerUrl(cookie);
                    }
                });
        Message message = new Message.MessageBuilder<RCPDataTable>()
                .withProtocol(protocol)
                .withParser(new FacadeParser<RCPDataTable>())
                .build();

        FacadeClient.requestFacade(getActivity(), message, new BaseClient.Callback() {
                    @Override
                    public void onResult(Message req, Message res) {
                        hideProgress();

                        RCPDataTable table = null;

                        if (res == null) {
                            ResponseProtocol<RCPDataTable> response = (ResponseProtocol<RCPDataTable>) req.protocol;
                            table = response.getResponse();
                        } else {
                            Toast.makeText(getActivity(), res.msg, Toast.LENGTH_SHORT).show();
                        }

                        // Runs on failure as well, with a null table, so the previous item's
                        // details are cleared rather than left showing.
                        showTable(table);
                    }
                }, new SessionAuthHandler(getActivity(), cookie)
        );
    }

    /**
     * Sets toColor at once and restarts the step count at 0, so a new blink always runs the full
     * three steps traced in blinkBackground.
     */
    protected void startBlink(View sender, int fromColor, int toColor) {
        if (handler == null) {
            handler = new Handler();
        }

        blinkColor = toColor;
        sender.setBackgroundColor(blinkColor);

        blinkCount = 0;
        blinkBackground(sender, fromColor, toColor);
    }

    public void setItemDoneListener(OnItemDoneListener listener) {
        itemDoneListener = listener;
    }

    protected void showProgress(boolean value) {
        submitButton.showProgress(value);
    }

    /**
     * Select-all makes the next typed value replace the bad text rather than append to it.
     */
    protected void focusQuantity() {
        quantityInput.setSelectAllOnFocus(true);
        AndroidUtilities.showKeyboard(quantityInput);
    }

    /**
     * Both cases blink between the same base colour and a different tint for failure and for
     * success.
     */
    protected void highlightQuantity(boolean failure) {
        if (failure) {
            startBlink(quantityContainer, 0xFFFFFFFF, 0xFFFDE0DC);
        } else {
            startBlink(quantityContainer, 0xFFFFFFFF, 0xFFD0F8CE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // itemAdapter was built in onCreate and the list in onCreateView, so both exist by now.
        itemList.setAdapter(itemAdapter);

        infoAdapter = new InventoryAgainAdapter(getActivity());
        infoList.setAdapter(infoAdapter);

        // Row positions must be set before infoAdapter is asked for its count.
        resetCounters();

        // Only the first item loads by itself; for other indexes the owner is expected to call
        // loadItem.
        if (startIndex == 0) {
            loadItem(startIndex, guid);
        }
    }

    /**
     * getArguments() must not be null here, because the start index and GUID are read from it
     * directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        startIndex = args.getInt("StartIndex", -1);
        // A missing GUID becomes "", not null.
        guid = args.getString("Guid", "");

        itemAdapter = new PairListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_again_new, container, false);

        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // The info panel starts collapsed with a 48dp strip, and the drag view is its handle.
        slidingPanel.setPanelHeight(AndroidUtilities.dp(48));
        slidingPanel.setDragView(view.findViewById(R.id.inventory_info_drag));
        slidingPanel.collapsePanel();

        infoList = (ListView) view.findViewById(R.id.inventory_info_list);

        quantityContainer = view.findViewById(R.id.inventory_quantity_container);

        quantityInput = (EditText) view.findViewById(R.id.inventory_concrete_quantity);
        quantityInput.setText("");

        checkedQuantityView = (TextView) view.findViewById(R.id.inventory_checked_quantity);
        checkedQuantityView.setText("0");

        itemList = (ListView) view.findViewById(android.R.id.list);
        // The item list only displays details and does not react to taps.
        itemList.setEnabled(false);

        view.findViewById(R.id.inventory_quantity_func).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen menu value is added to the current quantity, not set as it.
                        InventoryInputFragment.showQuantityMenu(getActivity(), view, new InventoryInputFragment.QuantityChangeListener() {
                            @Override
                            public void onQuantitySelected(int value) {
                                adjustQuantity(value);
                            }
                        });
                    }
                }
        );

        submitButton = (ProgressFabButton) view.findViewById(R.id.inventory_check);
        submitButton.setIcon(R.drawable.ic_done_all_white_24dp);
        submitButton.setCircleColor(getResources().getColor(R.color.theme_primary));
        submitButton.setProgressColor(getResources().getColor(R.color.theme_primary_light));
        submitButton.setIndeterminate(true);
        submitButton.setRingWidth(0.2f);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a submit is in flight, taps are ignored, so one quantity is not sent
                // twice.
                if (!submitButton.isProgress()) {
                    if (validateQuantity()) {
                        submitQuantity();
                    }
                }
            }
        });

        markInfoView = (TextView) view.findViewById(R.id.inventory_mark_info);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Three fixed rows showing unit name, bill number and operator from the fragment's fields. The
     * count comes from itemCount and no row is selectable.
     */
    private class InventoryAgainAdapter extends BaseFragmentAdapter {

        private Context context;

        public InventoryAgainAdapter(Context context) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            // getItemViewType returns 0 for every position, so each row is a
            // TextDetailSettingsCell, reused from convertView when one is given.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell settingsCell = (TextDetailSettingsCell) view;

                if (position == rangeRow) {
                    settingsCell.setTextAndValue(unitName, "盘点范围", true);
                } else if (position == planRow) {
                    settingsCell.setTextAndValue(billNo, "盘点方案", true);
                } else if (position == operatorRow) {
                    // Account name and code are joined with two spaces.
                    settingsCell.setTextAndValue(String.format("%s  %s", accountName, accountCode), "操作人员", true);
                }
            } else {
                view = convertView;
            }

            return view;
        }

        @Override
        public int getItemViewType(int i) {
            if (i == rangeRow) {
                return 0;
            } else if (i == planRow) {
                return 0;
            } else if (i == operatorRow) {
                return 0;
            }

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Called with the index of an item whose quantity was saved successfully.
     */
    public interface OnItemDoneListener {
        void onItemDone(int index);
    }

}
