/*
 * Lets a POS clerk pick the customer a purchase is made for and finishes with RESULT_OK and an
 * intent built from the chosen code. A keyboard action, the search icon or a scan all run search()
 * and then searchCustomer(). That stores the condition in customerCode and in the
 * shared-preferences history, resets the panels and hands the condition to the inherited
 * showMessage. showResults and showLoading override base-class hooks that fill the list and toggle
 * the spinner. Tapping a listed member opens the member screen for a result and passes its answer
 * back. When nothing matches, the clerk can keep the typed code or fetch a generated queue number,
 * which a dialog confirms before returning.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.request.RObject;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.adapter.VipCardAdapter;
import com.welritor.erp.chain.ui.member.CustomerVIPInfoActivity;
import com.welritor.erp.library.auth.LoginCallbacks;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.List;

public class PosCustomerInputActivity extends PosCustomerVIPSearchBaseActivity {
    private VipCardAdapter adapter;
    private TextView searchConditionView;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private ScannerInputView inputView;

    private TextView manualInputHint;
    /**
     * Spannable hint built in onCreate, with the search icon drawn in place of the '#' character.
     */
    private CharSequence hintText;
    private TextView autoGenerateButton;

    private LinearLayout tipLayout;
    private TextView tipText;
    /**
     * Code handed back to the caller. It starts as the last saved search text, then each search
     * condition or fetched serial replaces it. The tip button and the confirm dialog read it when
     * they return.
     */
    private String customerCode;
    /**
     * The "searchistory" preferences file; saveHistory keeps a single entry in it under the key
     * "text".
     */
    SharedPreferences preferences = null;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        setContentView(root, actionBar);
        actionBar.setTitle("新购物客户");
        actionBar.setBackButtonImage(R.drawable.ic_close_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
        //搜索框 历史
        preferences = getSharedPreferences("searchistory", MODE_PRIVATE);
        editor = preferences.edit();
        customerCode = preferences.getString("text", "");
        if (!TextUtils.isEmpty(customerCode)) {
        }
        FrameLayout searchcontainer = new FrameLayout(this);
        root.addView(searchcontainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        //搜索框
        {

            inputView = new ScannerInputView(this);
            inputView.setBaseColor(0xff212121);
            inputView.setPrimaryColor(ThemeColors.backgroundColor);
            inputView.setFloatingLabel(0);
            inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            inputView.setMaxLines(1);
            inputView.setSingleLine(true);
            inputView.setHint("输入手机号码、会员卡号或者姓名拼音");
            inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The 64 dp right margin leaves room for the 56 dp search button placed at the right
            // edge of the same frame.
            searchcontainer.addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8, 64, 8));
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done, go, search and next all count as submit. These return true even when
                    // nothing is searched, so the editor does not act on them; any other action
                    // returns false.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String condition = inputView.getText().toString();
                        // The ready flag drops submits that arrive before onCreate has finished
                        // wiring the adapter.
                        if (ready && !TextUtils.isEmpty(condition)) {
                            searchCustomer(condition);
                        }
                        return true;
                    }
                    return false;
                }
            });
            ImageButton actionButton = new ImageButton(this);
            actionButton.setImageResource(R.drawable.ic_search_grey600_24dp);
            actionButton.setBackgroundResource(R.drawable.list_selector);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            searchcontainer.addView(actionButton, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 0, 8));
        }
        //搜索建议条件
        {
            searchConditionView = new TextView(this);
            searchConditionView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
            searchConditionView.setTextColor(0x8a000000);
            searchConditionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            searchConditionView.setLines(1);
            searchConditionView.setMaxLines(1);
            searchConditionView.setSingleLine(true);
            searchConditionView.setEllipsize(TextUtils.TruncateAt.END);
            searchConditionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            searchConditionView.setText("检索条件");
            searchConditionView.setBackgroundColor(0xfff0f0f0);
            // Strip between the search row and the results; showSearchCondition rewrites it on
            // every search.
            root.addView(searchConditionView, LayoutHelper.createFrame(
                    LayoutHelper.MATCH_PARENT,
                    LayoutHelper.WRAP_CONTENT
            ));
        }
        //搜索条件体
        FrameLayout conditionbox = new FrameLayout(this);
        root.addView(conditionbox, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        {
            recyclerView = new RecyclerView(this);
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
            linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager1);
            // The 64 dp bottom margin matches the height of the bottom bar added later, so the
            // last row is not hidden behind the auto-generate button.
            conditionbox.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 64));
        }
        //加载进度条
        {
            progressBar = new ProgressBar(this);
            progressBar.setVisibility(View.GONE);
            // Centred over the list and shown or hidden only by showLoading.
            conditionbox.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));
        }
        //搜索建议提示
        {
            // Not-found panel. Only showNotFound(true) shows it, and searchCustomer hides it again
            // at the start of every search.
            tipLayout = new LinearLayout(this);
            tipLayout.setOrientation(LinearLayout.VERTICAL);
            tipLayout.setGravity(Gravity.LEFT);
            tipLayout.setBackgroundResource(R.drawable.layout_round_grey);

            tipText = new TextView(this);
            tipText.setTextColor(0xff212121);
            tipText.setLineSpacing(AndroidUtilities.dp(4), 1);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tipText.setLines(3);
            tipText.setMaxLines(3);
            tipText.setGravity(Gravity.CENTER_VERTICAL);
            tipText.setEllipsize(TextUtils.TruncateAt.END);
            AndroidUtilities.setMaterialTypeface(tipText);
            tipLayout.addView(tipText, LayoutHelper.createLinear(
                    LayoutHelper.MATCH_PARENT,
                    LayoutHelper.WRAP_CONTENT,
                    Gravity.TOP,
                    16, 16, 8, 8
            ));

            TextView button = new TextView(this);
            button.setClickable(true);
            button.setText("使用此号码,开始购物");

            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setSingleLine(true);
            button.setGravity(Gravity.CENTER);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setTextColor(getResources().getColor(R.color.text_primary));
            button.setBackgroundResource(R.drawable.btn_primary_border);
            button.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the typed code at once with no confirmation, unlike the
                    // generated-serial path, which goes through confirmPurchase.
                    Intent data = CustomerVIPInfoActivity.createIntent(customerCode);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            tipLayout.addView(button, LayoutHelper.createLinear(
                    LayoutHelper.MATCH_PARENT,
                    40,
                    16, 0, 16, 0
            ));

            TextView hint = new TextView(this);
            hint.setTextColor(0x60000000);
            hint.setLineSpacing(AndroidUtilities.dp(4), 1);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            hint.setText("此号码将作为客户在POS前台结算收款时提取订单的唯一码");

            hint.setMaxLines(3);
            hint.setGravity(Gravity.CENTER_VERTICAL);
            hint.setEllipsize(TextUtils.TruncateAt.END);
            AndroidUtilities.setMaterialTypeface(hint);
            tipLayout.addView(hint, LayoutHelper.createLinear(
                    LayoutHelper.MATCH_PARENT,
                    LayoutHelper.WRAP_CONTENT,
                    16, 8, 16, 8
            ));

            TextView button1 = new TextView(this);
            button1.setClickable(true);
            button1.setText("自动生成购物客户序号");

            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button1.setSingleLine(true);
            button1.setGravity(Gravity.CENTER);
            button1.setEllipsize(TextUtils.TruncateAt.END);
            button1.setTextColor(0xff757575);
            button1.setBackgroundResource(R.drawable.btn_normal_border);
            button1.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same serial fetch as the bottom bar button, offered inside the not-found
                    // panel.
                    connectBluetooth();
                }
            });
            tipLayout.addView(button1, LayoutHelper.createLinear(
                    LayoutHelper.MATCH_PARENT,
                    40,
                    16, 0, 16, 0
            ));

            // Stays hidden until a search reports an empty result list.
            tipLayout.setVisibility(View.GONE);
            conditionbox.addView(tipLayout, LayoutHelper.createFrame(
                    LayoutHelper.MATCH_PARENT,
                    220,
                    Gravity.TOP,
                    16, 16, 16, 16
            ));
        }
        //手工输入手机号码字样
        {
            manualInputHint = new TextView(this);
            manualInputHint.setTextColor(0xff808080);
            manualInputHint.setTextSize(16);
            manualInputHint.setLineSpacing(AndroidUtilities.dp(4), 1);
            manualInputHint.setGravity(Gravity.CENTER);
            SpannableString spannableString = new SpannableString("手工输入手机号码、会员卡号或者姓名拼音点击 # 进行搜索");
            String searchCh = "#";
            // The '#' position is found at run time, so the text can be reworded as long as it
            // still holds one '#'.
            int searchIdex = spannableString.toString().indexOf(searchCh);
            int searchIndexEnd = searchIdex + searchCh.length();
            ImageSpan searchSpan = new ImageSpan(this, R.drawable.ic_search_grey600_24dp);
            // The image span covers just the one '#' character, so the search icon shows inline in
            // the sentence.
            spannableString.setSpan(searchSpan, searchIdex, searchIndexEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText = spannableString;
            manualInputHint.setText(hintText);
            conditionbox.addView(manualInputHint, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 32, 0, 32, 0));
        }
        //自动生成购物客户序号
        {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A 64 dp bar holds a 48 dp button with 8 dp margins above and below.
            conditionbox.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 64, Gravity.BOTTOM));

            autoGenerateButton = new TextView(this);
            autoGenerateButton.setClickable(true);
            autoGenerateButton.setText("自动生成购物客户序号");

            autoGenerateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            autoGenerateButton.setSingleLine(true);
            autoGenerateButton.setGravity(Gravity.CENTER);
            autoGenerateButton.setEllipsize(TextUtils.TruncateAt.END);
            autoGenerateButton.setTextColor(0xff212121);
            autoGenerateButton.setBackgroundResource(R.drawable.btn_primary_border);
            autoGenerateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectBluetooth();
                }
            });
            linearLayout.addView(autoGenerateButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 8));
        }
        //data
        {
            // Tapping a row opens the member info screen with request code 0, which
            // onActivityResult handles.
            adapter = new VipCardAdapter(this, new VipCardAdapter.VipClickListener() {
                @Override
                public void onItemClick(int position) {
                    ERPVIPEntity vip = adapter.getVip(position);
                    Bundle arguments = CustomerVIPInfoActivity.createArguments(vip, true);
                    ActivityNavigator.openCustomerVipInfoForResult(PosCustomerInputActivity.this, arguments, 0);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        // Set last, so that submits and scans reaching search() before the views and adapter exist
        // are ignored.
        ready = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the member screen, so the cursor is
        // always back in the search field with the keyboard up.
        inputView.requestFocus();
        AndroidUtilities.showKeyboard(inputView);
    }

    @Override
    protected void onScanData2(String data) {
        AndroidUtilities.hideKeyboard(inputView);
        inputView.setText(data);
        search();
    }

    /**
     * Does nothing on an empty field or before onCreate has set ready.
     */
    private void search() {
        String condition = inputView.getText().toString();
        if (ready && !TextUtils.isEmpty(condition)) {
            searchCustomer(condition);
        }
    }

    /**
     * Example: entering 13800000000 sets customerCode to it, empties the field, shows the
     * condition in the strip and saves it as history. It then clears the list, hides the hint,
     * shows the bottom button and passes the same text to showMessage.
     */
    private void searchCustomer(String condition) {
        tipLayout.setVisibility(View.GONE);
        // Read before the field is cleared on the next line; reversing the two would leave
        // customerCode empty.
        customerCode = inputView.getText().toString();
        inputView.setText("");
        AndroidUtilities.hideKeyboard(inputView);
        showSearchCondition(condition);
        saveHistory(condition);
        // Drops the previous rows so stale members are not shown while the new lookup runs.
        adapter.setVipList(null);
        showNotFound(false);
        showMessage(condition);
    }

    /**
     * Shows progress and asks CustomQueueNoCreator for a queue number. The callback hides progress
     * again and passes the result, or null when the result carries an exception.
     */
    private void connectBluetooth() {
        needShowProgress("正在获取自动生成购物序号...");
        CustomQueueNoCreator.createQueueNo(PosCustomerInputActivity.this, new LoginCallbacks.ResultCallback<String>() {
            @Override
            public void onResult(RObject<String> result) {
                needHideProgress();
                if (result.exception == null) {
                    onSerialFetched(result.result);
                } else {
                    onSerialFetched(null);
                }
            }
        });
    }

    /**
     * A null or empty serial only shows a toast and leaves customerCode as it was. Any other value
     * becomes customerCode and goes to the confirm dialog.
     */
    private void onSerialFetched(String serial) {
        if (!TextUtils.isEmpty(serial)) {
            customerCode = serial;
            confirmPurchase();
        } else {
            ToastCell.show(this, "获取序号失败，不能购物");
        }
    }

    private void saveHistory(String condition) {
        // Clearing first means the file only ever holds the latest condition. commit writes
        // synchronously on the calling thread.
        editor.clear();
        editor.putString("text", condition);
        editor.commit();
    }

    private void showSearchCondition(String condition) {
        searchConditionView.setText(String.format("检索条件:%s", condition));
    }

    @Override
    protected void showResults(List<ERPVIPEntity> results) {
        adapter.setVipList(results);
        boolean notFound = results.isEmpty();
        showNotFound(notFound);
    }

    @Override
    protected void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * With true, fills the tip with customerCode and shows the panel. With false, the panel keeps
     * its state, because searchCustomer already hides it. The manual-entry hint is hidden either
     * way. The bottom button shows only while the panel is hidden, since the panel carries its own
     * auto-generate button.
     */
    private void showNotFound(boolean show) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (show) {
            builder.append("没有检索到相关客户信息");
            builder.append("\n");
            tipText.setText(String.format("%s 未查询到有效会员\n\n您可以选择", customerCode));
            tipLayout.setVisibility(View.VISIBLE);
        }
        manualInputHint.setVisibility(View.GONE);
        autoGenerateButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void confirmPurchase() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("是否确定使用输入的号码 ");
        SpannableString spanCode = new SpannableString(customerCode);
        // Colour and bold span the whole code, from 0 to its length; an empty code gives a
        // zero-length span.
        spanCode.setSpan(new ForegroundColorSpan(0xff2baf2b), 0, customerCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanCode.setSpan(new StyleSpan(Typeface.BOLD), 0, customerCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spanCode);
        builder.append(" 进行购物?");
        builder.append("\n");
        builder.append("此号码将作为客户在POS前台结算收款时提取订单的唯一码");
        showDialog(
                new AlertDialog.Builder(this)
                        .setTitle("小提示")
                        .setMessage(builder)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Returns 200 ms after the dismiss. customerCode is read when the
                                // runnable runs, not when the button is pressed.
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent data = CustomerVIPInfoActivity.createIntent(customerCode);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    }
                                }, 200);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the member screen. RESULT_OK passes its intent on unchanged
        // and closes this screen too; any other result leaves the search open. Other request codes
        // go to the superclass.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
