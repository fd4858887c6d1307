/*
 * Collects a list of strings for one named field, here serial numbers, by scan or typed entry, and
 * returns them to the caller. The intent supplies the field's name, its key and optional length
 * limits. Each accepted entry is added at the top of the list, and each row has a remove icon. The
 * check menu item returns the name, key and list as RESULT_OK, but only when the list is not
 * empty. Back and the close button return RESULT_CANCELED.
 */
package com.welritor.erp.library.ui.inventory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.TextIconCell;

import java.util.ArrayList;

public class SNScanActivity extends ScannerActivity {

    private String snName;
    private String snKey;
    private ScanListAdapter adapter;
    private ScannerInputView inputView;
    private ListView listView;
    /**
     * Both limits come from the intent, and 0 means no limit was given.
     */
    private int maxLength = 0;
    private int minLength = 0;

    /**
     * Despite its name, this only cancels and closes the activity; it is used by back press and
     * the close button.
     */
    private void connectBluetooth() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Guards the check action: an empty list shows a toast and blocks the return.
     */
    private boolean startSystemScanner() {
        int count = adapter.getCount();
        if (count <= 0) {
            Toast.makeText(SNScanActivity.this, "无数据,不能提交", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void dismiss() {
        Intent intent = new Intent();
        intent.putExtra("sn_name", snName);
        intent.putExtra("sn_key", snKey);
        // Passes the adapter's own list, newest entry first.
        intent.putStringArrayListExtra("sn_data", adapter.getItems());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The length check applies only when both limits are non-zero. Example: min 8 and max 12
     * reject "12345" (length 5) with a toast and return early, so the text stays in the field and
     * the keyboard is not reopened. Empty text is never added, but the field is still cleared.
     * Duplicates are accepted.
     */
    private void submitInput() {
        String content = inputView.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            if (maxLength != 0 && minLength != 0) {
                int length = content.length();
                if (length < minLength) {
                    Toast.makeText(SNScanActivity.this, String.format("字符限制最小长度%d", minLength),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (length > maxLength) {
                    Toast.makeText(SNScanActivity.this, String.format("字符限制最大长度%d", maxLength),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            adapter.addItem(content);
        }
        inputView.setText("");
        AndroidUtilities.showKeyboard(inputView);
    }

    @Override
    protected void onScanData2(String dataString) {
        // The keyboard is hidden first; submitInput reopens it only when the entry is accepted.
        inputView.setText(dataString);
        AndroidUtilities.hideKeyboard(inputView);
        submitInput();
    }

    @Override
    public void onBackPressed() {
        connectBluetooth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        snName = intent.getStringExtra("sn_name");
        snKey = intent.getStringExtra("sn_key");
        maxLength = intent.getIntExtra("max_length", 0);
        minLength = intent.getIntExtra("min_length", 0);

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        contentView.setBackgroundColor(Color.WHITE);
        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        FrameLayout inputLayout = new FrameLayout(this);
        contentView.addView(inputLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        inputView = new ScannerInputView(this);
        inputView.setBaseColor(0xff212121);
        inputView.setPrimaryColor(getResources().getColor(R.color.theme_primary_text));
        inputView.setFloatingLabel(0);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setHint(String.format("请输入%s", snName));
        inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The right margin of 16+48 keeps the text clear of the 56-wide add button laid over the
        // right edge of the same frame.
        inputLayout.addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8, 16 + 48, 8));
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // The view-level limits are set separately for each bound, while submitInput checks only
        // when both are given.
        if (maxLength > 0) {
            inputView.setMaxCharacters(maxLength);
        }
        if (minLength > 0) {
            inputView.setMinCharacters(minLength);
        }
        ImageButton queryImageView = new ImageButton(this);
        queryImageView.setImageResource(R.drawable.ic_add_grey600_24dp);
        queryImageView.setBackgroundResource(R.drawable.list_selector);
        queryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInput();
            }
        });
        inputLayout.addView(queryImageView, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 0, 8));

        TextView headerCell = new TextView(this);
        headerCell.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        headerCell.setTextColor(0xff757575);
        headerCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerCell.setLines(1);
        headerCell.setMaxLines(1);
        headerCell.setSingleLine(true);
        headerCell.setEllipsize(TextUtils.TruncateAt.END);
        headerCell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerCell.setText(String.format("已收集的%s列表", snName));
        headerCell.setBackgroundColor(0xfff0f0f0);
        contentView.addView(headerCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        contentView.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(contentView, actionBar);

        actionBar.setBackgroundColor(0xfff0f0f0);
        actionBar.setBackButtonImage(R.drawable.ic_close_black_24dp);
        actionBar.setTitle(snName);
        // Menu item 0 is the check button. It is handled below together with id -1, which closes.
        actionBar.createMenu().addItemWithWidth(0, R.drawable.ic_check_black_24dp, AndroidUtilities.dp(56));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            public void onItemClick(int id) {
                if (id == -1) {
                    connectBluetooth();
                } else if (id == 0) {
                    if (startSystemScanner()) {
                        dismiss();
                    }
                }
            }
        });
        // Created after the content view is set, so submitInput must not run before onCreate
        // finishes.
        adapter = new ScanListAdapter(this);
        listView.setAdapter(adapter);

        bindInputField(inputView);
    }

    /**
     * Holds the collected strings, newest first, as disabled rows with a remove icon.
     */
    private class ScanListAdapter extends BaseFragmentAdapter {
        private ArrayList<String> items = new ArrayList<>();
        private Context context;

        public ScanListAdapter(Context context) {
            this.context = context;
        }

        public String getItemAt(int position) {
            return items.get(position);
        }

        public ArrayList<String> getItems() {
            return items;
        }

        public void addItem(String item) {
            // Inserting at index 0 keeps the latest scan at the top of the list.
            items.add(0, item);
            notifyDataSetChanged();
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
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Ids are plain positions, and they shift on every insert at the front and every removal.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextIconCell cell;
            if (convertView == null) {
                cell = new TextIconCell(context);
            } else {
                cell = (TextIconCell) convertView;
            }
            cell.setData(getItemAt(position), R.drawable.ic_highlight_remove_grey600_24dp, true);
            // The click handler captures the position at bind time. The bounds check stops a stale
            // handler from removing past the end after the list has shrunk.
            cell.setIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((position >= 0) && (position < items.size())) {
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return cell;
        }

        /**
         * Always reports non-empty, even with zero items, so the ListView never switches to an
         * empty view for this adapter.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
