/*
 * Collects drug electronic supervision codes for one bill, typed into a numeric field or delivered
 * by a scanner, checks each one, lists them, and uploads the whole list in one request. Both the
 * add button and onScanData2 feed showMessage, which rejects duplicates, runs validateCode and
 * appends to monitorCodes, the list that MonitorCodeAdapter renders and removeItem shrinks. The
 * floating button calls connectBluetooth, which joins the codes into one string and posts them
 * with the bill number. showUploadResult then either keeps only the codes the server returned or
 * asks whether to keep collecting. onCreate must run first, since it builds the views, the list
 * and the adapter that every other method uses.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.cells.TextDeleteCell;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitorCodeUploadActivity extends ScannerActivity {
    private TextView sectionView;
    private TextView emptyView;
    /**
     * Hint text with the add icon drawn in place of the # character, built once in onCreate.
     */
    private CharSequence emptyHint;
    /**
     * Bill number read from the BillNO intent extra; it is shown in the title and the success
     * dialog, and sent as BILLNO with the upload.
     */
    private String billNo;
    /**
     * Codes collected so far, in entry order and without duplicates; the adapter reads this list
     * directly, so every change must be followed by notifyDataSetChanged.
     */
    private List<String> monitorCodes;
    private ScannerInputView inputView;
    private MonitorCodeAdapter adapter;

    /**
     * Deletes the row at index i, refreshes the list and shows the empty hint again once the last
     * code is gone. i comes from the position bound in getView, so it must still be a valid index
     * into monitorCodes.
     */
    private void removeItem(int i) {
        monitorCodes.remove(i);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-empty result is treated as the codes still to upload: its keys replace the whole list,
     * in the map's iteration order, so the user can retry just those. An empty result counts as
     * full success and opens a dialog. The count in that dialog is read before anything is
     * cleared, so it is the number just uploaded.
     */
    private void showUploadResult(HashMap<String, String> result) {
        if (result.size() > 0) {
            monitorCodes.clear();
            Set<String> keys = result.keySet();
            for (String key : keys) {
                monitorCodes.add(key);
            }
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "部分电子监管码上传失败,请重试上传...", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("电子监管码采集");
            builder.setMessage(String.format("成功上传 %d 个电子监管码,是否继续采集单据#%s?", monitorCodes.size(), billNo));
            builder.setPositiveButton("继续采集", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    monitorCodes.clear();
                    adapter.notifyDataSetChanged();
                    resetInput(true);
                }
            });
            builder.setNegativeButton("不继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // The dialog is not cancelable, so the user must pick a button: continuing clears the
            // list for another batch of the same bill, and the other button closes the activity.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Puts the caret back in the field. b true empties the field first; false keeps the rejected
     * text so it can be corrected. The selection is set after any clearing, so it always points at
     * the end of the current text.
     */
    private void resetInput(boolean b) {
        if (b) {
            inputView.setText("");
        }
        inputView.requestFocus();
        inputView.setSelection(inputView.getText().length());
    }

    /**
     * Entry point for both manual and scanned input. A duplicate is dropped with a toast and the
     * field cleared. A valid code is appended and the field cleared. An invalid one stays in the
     * field for editing.
     */
    private void showMessage(String message) {
        if (monitorCodes.contains(message)) {
            Toast.makeText(this, String.format("电子监管码 %s 已存在", message), Toast.LENGTH_SHORT).show();
            resetInput(true);
            return;
        }
        if (validateCode(message)) {
            monitorCodes.add(message);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            resetInput(true);
        } else {
            resetInput(false);
        }
    }

    /**
     * Checks in a fixed order and reports only the first failure: empty, then a leading 8, then
     * exactly 20 characters. For example, "712..." fails the prefix check before length is looked
     * at, and "81234" passes the prefix but fails the length. Characters after the first are not
     * checked here.
     */
    private boolean validateCode(String code) {
        boolean status = false;
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入有效的电子监管码", Toast.LENGTH_SHORT).show();
        } else if (!code.startsWith("8")) {
            Toast.makeText(this, "电子监管码规定数字8开头", Toast.LENGTH_SHORT).show();
        } else if (code.length() != 20) {
            Toast.makeText(this, "电子监管码规定20位数字", Toast.LENGTH_SHORT).show();
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Sends every collected code in one authenticated request and shows progress until the
     * callback arrives. An empty list is not blocked and sends an empty string.
     */
    private void connectBluetooth() {
        needShowProgress("正在上传电子监管码...");
        final Map<String, Object> args = new HashMap<>();
        String monitorsCodeDetail = new String();
        // Each code is followed by a semicolon, so codes A and B become "A;B;" with a trailing
        // separator.
        for (int i = 0; i < monitorCodes.size(); i++) {
            String monitorCode = monitorCodes.get(i);
            monitorsCodeDetail += monitorCode + ";";
        }
        args.put("MONITORCODES", monitorsCodeDetail);
        args.put("BILLNO", billNo);
        ERPRequestSender.sendRequest(MonitorCodeUploadActivity.this, "facade_app",
                AuthenticatedERPProtocol.create("facade_app", "CloudPosFacade", "UploadMonitorCodes", args),
                new ERPDelegate() {
            @Override
            public void run(final Object args, final Exception err) {
                // The response object is cast to a map of strings; showUploadResult only uses its
                // keys.
                handleResult((HashMap<String, String>) args, err);
            }

            public void handleResult(final HashMap<String, String> result, Exception err) {
                // Progress is hidden on both success and error, before any result handling.
                needHideProgress();
                if (err == null) {
                    showUploadResult(result);
                } else {
                    MessageDialogs.showShortToastMessage(MonitorCodeUploadActivity.this, "电子监管码上传异常,请稍后再试!");
                }
            }
        });
    }

    @Override
    protected void onScanData2(String scanBarcode) {
        inputView.setText(scanBarcode);
        showMessage(scanBarcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING keeps the window from resizing when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        billNo = getIntent().getStringExtra("BillNO");
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        container.addView(LayoutInflater.from(this).inflate(R.layout.activity_monitor_code_collection, null),
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Menu id -1 closes the screen; other ids are ignored.
                if (id == -1) {
                    finish();
                }
            }
        });
        actionBar.setTitle(String.format("采集单据#%s", billNo));

        inputView = (ScannerInputView) findViewById(R.id.monitor_code_input);
        inputView.setBaseColor(0xFF212121);
        inputView.setPrimaryColor(ThemeColors.backgroundColor);
        inputView.setFloatingLabel(0);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        // The field allows at most 20 characters of number input, matching the length rule in
        // validateCode.
        inputView.setMaxCharacters(20);
        inputView.setHint("输入或扫描药品电子监管码");
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        bindInputField(inputView);

        ImageButton addToListButton = (ImageButton) findViewById(R.id.add_to_list);
        addToListButton.setImageResource(R.drawable.ic_add_grey600_24dp);
        addToListButton.setBackgroundResource(R.drawable.list_selector);
        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes whatever is in the field, including empty text, and lets showMessage
                // decide.
                String code = inputView.getText().toString();
                showMessage(code);
            }
        });

        sectionView = (TextView) findViewById(R.id.section);

        sectionView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        sectionView.setTextColor(0x8A000000);
        sectionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sectionView.setLines(1);
        sectionView.setMaxLines(1);
        sectionView.setSingleLine(true);
        sectionView.setEllipsize(TextUtils.TruncateAt.END);
        sectionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        sectionView.setText("已采集的电子监管码");
        sectionView.setBackgroundColor(0xfff0f0f0);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);

        FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.upload_cloud);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectBluetooth();
            }
        });

        emptyView = (TextView) findViewById(R.id.empty_text);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        emptyView.setGravity(Gravity.CENTER);
        Spannable span = new SpannableString(
                "手工输入或扫描药品电子监管码点击 # 进行添加\n添加完成后点击右下角按钮进行上传"
        );
        // The span needs the index of #, which is found in a plain copy of the same text. The two
        // literals must stay identical or the icon lands on the wrong character.
        String spanString = "手工输入或扫描药品电子监管码点击 # 进行添加\n添加完成后点击右下角按钮进行上传";
        int index = spanString.indexOf("#");
        span.setSpan(new ImageSpan(this, R.drawable.ic_add_grey600_24dp),
                index, index + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyHint = span;
        emptyView.setText(emptyHint);

        // The list and adapter are created last, so nothing may read them before onCreate reaches
        // this point.
        monitorCodes = new ArrayList<>();
        adapter = new MonitorCodeAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Renders monitorCodes as rows whose only interaction is a delete control.
     */
    class MonitorCodeAdapter extends BaseAdapter {
        private Context context;

        public MonitorCodeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return monitorCodes.size();
        }

        /**
         * Returns the position itself rather than the code; callers that need the code must read
         * monitorCodes.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Rows are never enabled, so tapping a row does nothing; only the delete view reacts.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new TextDeleteCell(context);
            }
            TextDeleteCell cell = (TextDeleteCell) view;
            cell.setValue(monitorCodes.get(position), true);
            // The listener is set again on every bind because a recycled cell keeps its old one,
            // and the captured position must match the row now shown.
            cell.getDeleteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                }
            });
            return view;
        }
    }

}
