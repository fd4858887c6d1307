/*
 * Abstract inventory-count screen that builds the layout and input handling, while subclasses
 * supply initData, onCodeSubmitted, canCheck and onCheck. A code comes either from the hardware
 * scanner through onScan or from the submit view; it is passed to onCodeSubmitted and the scan
 * field is then cleared. Subclasses then use the protected helpers to read or set the quantity,
 * blink views, count records, show check progress and reset input. Views are bound in
 * onCreateView, the info panel in onViewCreated, and data and the list adapter in
 * onActivityCreated, so the helpers need those steps done first.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.widget.button.ProgressFabButton;
import com.welritor.erp.library.R;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.inventory.EditTextHelper;
import com.welritor.erp.library.ui.inventory.PairListAdapter;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.extend.scanner.core.ScannerHelper;

public abstract class InventoryInputFragment extends InventoryScanFragment {

    private SlidingUpPanelLayout slidingLayout;

    private ListView listView;
    private ListView infoList;
    private View quantityContainer;
    private TextView markInfoView;
    private TextView checkedQuantityView;
    private EditText quantityEdit;
    private ScannerInputView scanInput;
    private ProgressFabButton checkButton;

    /**
     * Created lazily by startBlink; blinkBackground reads it without a null check, so blinking
     * must start through startBlink.
     */
    private Handler handler;
    /**
     * Blink state is shared by every blink, so a new startBlink resets the counter and color that
     * runnables already posted also read.
     */
    private int blinkColor;
    private int blinkCount;

    private PairListAdapter listAdapter;
    private InventoryInfoAdapter infoAdapter;

    /**
     * Row layout of the info panel, read by InventoryInfoAdapter on every call; all stay 0 until
     * initRowIndexes runs.
     */
    private int rowCount;
    private int rangeRowIndex;
    private int planRowIndex;
    private int operatorRowIndex;
    /**
     * Shown by markInfoView and changed only through increaseRecordCount.
     */
    private int recordCount = 0;

    /**
     * Called from the check button only when no progress is shown and canCheck returns true.
     */
    protected abstract void onCheck();

    /**
     * Read-only panel of three label/value rows; no row is enabled, so taps on the list do
     * nothing.
     */
    private class InventoryInfoAdapter extends BaseFragmentAdapter {

        private Context context;

        public InventoryInfoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            // Zero until initRowIndexes has run, in which case the list shows no rows.
            return rowCount;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == rangeRowIndex) {

            } else if (position == planRowIndex) {

            } else if (position == operatorRowIndex) {

            }
            // Every position yields type 0, so getView always builds or reuses a
            // TextDetailSettingsCell.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cellView = convertView;
            int type = getItemViewType(position);
            if (type == 0) {
                // A recycled view is reused as is; only a missing one causes a new cell.
                if (convertView == null) {
                    cellView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell cell = (TextDetailSettingsCell) cellView;
                // Values come from fields that this class does not declare, while the second
                // argument is the fixed label.
                if (position == rangeRowIndex) {
                    cell.setTextAndValue(unitName, "盘点范围", true);
                } else if (position == planRowIndex) {
                    cell.setTextAndValue(billNo, "盘点方案", true);
                } else if (position == operatorRowIndex) {
                    cell.setTextAndValue(String.format("%s  %s", accountName, accountCode), "操作人员", true);
                }
            }
            return cellView;
        }
    }

    /**
     * Static so other screens can reuse the menu; the listener gets a signed step, not a new
     * total.
     */
    public static void showQuantityMenu(Context context, View anchor, final QuantityChangeListener changeListener) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenuInflater().inflate(R.menu.menu_inventory_quantity, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An item id that matches no branch leaves the step at 0, which is still sent to
                // the listener.
                int adjustCount = 0;
                int itemId = item.getItemId();
                if (itemId == R.id.add1) {
                    adjustCount = 1;
                } else if (itemId == R.id.add2) {
                    adjustCount = 2;
                } else if (itemId == R.id.add3) {
                    adjustCount = 3;
                } else if (itemId == R.id.add4) {
                    adjustCount = 4;
                } else if (itemId == R.id.add5) {
                    adjustCount = 5;
                } else if (itemId == R.id.add6) {
                    adjustCount = 6;
                } else if (itemId == R.id.add7) {
                    adjustCount = 7;
                } else if (itemId == R.id.add8) {
                    adjustCount = 8;
                } else if (itemId == R.id.add9) {
                    adjustCount = 9;
                } else if (itemId == R.id.add10) {
                    adjustCount = 10;
                } else if (itemId == R.id.add20) {
                    adjustCount = 20;
                } else if (itemId == R.id.sub1) {
                    adjustCount = -1;
                } else if (itemId == R.id.sub10) {
                    adjustCount = -10;
                }
                if (changeListener != null) {
                    changeListener.onQuantitySelected(adjustCount);
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });
        menu.show();
    }

    private void setupScanInput(View rootView) {
        scanInput = (ScannerInputView) rootView.findViewById(R.id.scancode_value);
        scanInput.setHideUnderline(true);
        scanInput.setBaseColor(0xFF212121);
        scanInput.setFloatingLabel(0);
        scanInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        scanInput.setMaxLines(1);
        scanInput.setSingleLine(true);
        scanInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Keeps the keyboard from opening a full-screen editor and labels its action key as
        // search.
        scanInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        View submitText = rootView.findViewById(R.id.scancode_submit);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit view and onScan both take this same path.
                submitScanCode();
            }
        });
    }

    /**
     * Adds a signed step to the typed quantity and writes the result back as text.
     */
    private void adjustQuantity(int adjustCount) {
        String quantityString = quantityEdit.getText().toString();
        int quantity;
        try {
            // Empty text counts as 0, so a first +5 on an empty field gives 5.
            quantity = TextUtils.isEmpty(quantityString) ? 0 : Integer.parseInt(quantityString);
        } catch (NumberFormatException e) {
            // Non-numeric text, or digits beyond the int range, leave the field unchanged.
            return;
        }
        quantity += adjustCount;
        // Floors at zero, e.g. "3" with a step of -10 becomes "0", not "-7".
        if (quantity < 0) {
            quantity = 0;
        }
        quantityEdit.setText(String.valueOf(quantity));
    }

    private void setupQuantityViews(View rootView) {
        quantityContainer = rootView.findViewById(R.id.inventory_quantity_container);
        quantityEdit = (EditText) rootView.findViewById(R.id.inventory_concrete_quantity);
        EditTextHelper.setTextValue(quantityEdit, "");

        checkedQuantityView = (TextView) rootView.findViewById(R.id.inventory_checked_quantity);

        View quantityAdjuster = rootView.findViewById(R.id.inventory_quantity_func);
        quantityAdjuster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuantityMenu(getActivity(), v, new QuantityChangeListener() {
                    @Override
                    public void onQuantitySelected(int adjustCount) {
                        adjustQuantity(adjustCount);
                    }
                });
            }
        });

        checkButton = (ProgressFabButton) rootView.findViewById(R.id.inventory_check);
        checkButton.setIcon(R.drawable.ic_done_all_white_24dp);
        checkButton.setCircleColor(getResources().getColor(R.color.theme_primary));
        checkButton.setProgressColor(getResources().getColor(R.color.theme_primary_light));
        checkButton.setIndeterminate(true);
        checkButton.setRingWidth(0.2f);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button shows progress, so onCheck cannot run twice
                // for one pending check.
                if (!checkButton.isProgress()) {
                    if (canCheck()) {
                        onCheck();
                    }
                }
            }
        });
    }

    // Toggles the background between the two colors every 400 ms, a few times.
    private void blinkBackground(final View v, final int color1, final int color2) {
        // Trace from startBlink with count 0: the first run shows color1 and posts again (count
        // 1), the second shows color2 and posts again (count 2), and the third shows color1 and
        // stops, so the view ends on color1 after about 1200 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                blinkColor = (blinkColor == color1 ? color2 : color1);
                v.setBackgroundColor(blinkColor);
                if (blinkCount > 1) {
                    return;
                }
                blinkBackground(v, color1, color2);
                // The count rises after the next run is posted; this still takes effect first,
                // because that run waits 400 ms on the handler.
                blinkCount++;
            }
        }, 400);
    }

    private void setupMarkInfo(View rootView) {
        markInfoView = (TextView) rootView.findViewById(R.id.inventory_mark_info);
        updateMarkInfo();
    }

    private void updateMarkInfo() {
        String labelText = "录入条数:\t";
        String infoText = labelText + String.valueOf(recordCount);

        // Spans cover only the number after the label, e.g. a count of 12 styles the last two
        // characters.
        int labelLength = labelText.length();
        int infoLength = infoText.length();

        SpannableString sString = new SpannableString(infoText);
        // The inclusive end lets text appended after the number keep the color span, while the
        // bold span does not grow.
        sString.setSpan(new ForegroundColorSpan(0xFF000000), labelLength, infoLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sString.setSpan(new StyleSpan(Typeface.BOLD), labelLength, infoLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        markInfoView.setText(sString);
    }

    private void submitScanCode() {
        String code = scanInput.getText().toString();
        // The subclass gets the code first, even an empty string, and the field is cleared only
        // afterwards.
        onCodeSubmitted(code);

        scanInput.setText("");
        AndroidUtilities.hideKeyboard(scanInput);
    }

    private void initRowIndexes() {
        rowCount = 0;
        int rowIndex = 0;
        rangeRowIndex = rowIndex;
        // Gives range 0, plan 1, operator 2, and so a rowCount of 3.
        planRowIndex = ++rowIndex;
        operatorRowIndex = ++rowIndex;
        rowCount = rowIndex + 1;
    }

    protected void setQuantity(int quantity) {
        quantityEdit.setText(String.valueOf(quantity));
    }

    protected abstract void initData(Bundle bundle);

    /**
     * Sets color2 at once and then starts the delayed toggling, so the first visible change comes
     * 400 ms later.
     */
    protected void startBlink(View v, int color1, int color2) {
        if (handler == null) {
            handler = new Handler();
        }
        blinkColor = color2;
        v.setBackgroundColor(blinkColor);
        blinkCount = 0;
        blinkBackground(v, color1, color2);
    }

    protected void showCheckProgress(boolean show) {
        checkButton.showProgress(show);
    }

    protected abstract void onCodeSubmitted(String code);

    /**
     * Each case blinks the quantity area with its own second color and ends on the shared first
     * color.
     */
    protected void highlightQuantity(boolean valid) {
        if (valid) {
            startBlink(quantityContainer, 0xffffffff, 0xfffde0dc);
        } else {
            startBlink(quantityContainer, 0xffffffff, 0xffd0f8ce);
        }
    }

    protected abstract boolean canCheck();

    protected void setCheckedQuantity(String value) {
        checkedQuantityView.setText(value);
    }

    @Override
    public void onScan(String barcode) {
        // Fills the scan field so a scanned code is submitted exactly like a typed one.
        ScannerHelper.setScanInputData(scanInput, barcode);
        submitScanCode();
    }

    protected int getQuantity() {
        String quantityText = quantityEdit.getText().toString();
        int quantity = 0;
        // Empty or unparseable text gives 0, so callers cannot tell an empty field from a typed
        // zero.
        if (!TextUtils.isEmpty(quantityText)) {
            try {
                quantity = Integer.parseInt(quantityText);
            } catch (NumberFormatException e) {
            }
        }
        return quantity;
    }

    protected void increaseRecordCount() {
        recordCount++;
        updateMarkInfo();
    }

    protected void dismissInput() {
        AndroidUtilities.hideKeyboard(scanInput);
        // Moves focus from the scan field to the quantity field, which EditTextHelper clears.
        scanInput.clearFocus();
        EditTextHelper.clearAndFocus(quantityEdit);
    }

    protected void resetInput() {
        quantityEdit.setText("");
        checkedQuantityView.setText("0");
        // Empties the pair list; resetInput needs listAdapter from onCreate and the views from
        // onCreateView.
        listAdapter.setData(null, null);
        listAdapter.notifyDataSetChanged();
        // Leaves the scan field empty and focused, ready for the next code.
        EditTextHelper.clearAndFocus(scanInput);
    }

    protected void focusQuantityInput() {
        // Selecting on focus lets the next typed digit replace the old quantity instead of adding
        // to it.
        quantityEdit.setSelectAllOnFocus(true);
        AndroidUtilities.showKeyboard(quantityEdit);
    }

    protected PairListAdapter getListAdapter() {
        return listAdapter;
    }

    protected ListView getListView() {
        return listView;
    }

    protected void highlightList() {
        startBlink(listView, 0xffffffff, 0xfffff59d);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclass data is loaded before the list adapter is set and the input is reset.
        initData(getArguments());
        listView.setAdapter(listAdapter);
        // Also clears the quantity and the checked-quantity text and empties the list.
        resetInput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onActivityCreated sets it on the list and resetInput
        // fills it.
        listAdapter = new PairListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inventory, container, false);

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        slidingLayout.setPanelHeight(AndroidUtilities.dp(48));
        View drag = rootView.findViewById(R.id.inventory_info_drag);
        slidingLayout.setDragView(drag);
        // Starts with only the 48 dp drag strip of the info panel visible.
        slidingLayout.collapsePanel();

        infoList = (ListView) rootView.findViewById(R.id.inventory_info_list);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setDividerHeight(0);

        setupScanInput(rootView);
        setupQuantityViews(rootView);
        setupMarkInfo(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoAdapter = new InventoryInfoAdapter(getActivity());
        infoList.setAdapter(infoAdapter);
        // Runs after setAdapter, so getCount returns 0 before this point.
        initRowIndexes();
    }

    public interface QuantityChangeListener {
        void onQuantitySelected(int adjustCount);
    }
}
