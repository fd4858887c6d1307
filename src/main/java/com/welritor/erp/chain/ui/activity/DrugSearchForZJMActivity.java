/*
 * Searches drugs by a typed ZJM code and lists matching drug titles, opening factory data for the
 * one tapped. Enter or the search button calls searchDrug, which clears the list, shows the
 * spinner and posts the key with the app token. The JSON array that comes back is turned into
 * DrugSimpleEntity rows on an io thread, then handed to DrugSearchAdapter on the main thread.
 * progressBar, emptyHintView and resultAdapter are the shared state that searchDrug,
 * showSearchResults and showEmptyHint toggle, and they exist only after onCreate has built the
 * view tree.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DrugSearchForZJMActivity extends LibDarkActionBarActivity {

    private ScannerInputView searchInput;
    private ProgressBar progressBar;
    private TextView emptyHintView;
    /**
     * Instruction text carrying the search icon span, built once in onCreate. showEmptyHint
     * appends it to every hint it builds, so it must be set before any search can finish.
     */
    private CharSequence emptyHintText;
    private DrugSearchAdapter resultAdapter;

    /**
     * Converts the response off the main thread and applies it on the main thread. The server is
     * expected to return a JSON array of objects, each with PM_ZJM and MedicineTitle fields.
     */
    private void showSearchResults(JsonNode response) {
        RxObservable.just(response)
                .observeOn(Schedulers.io())
                .map(new Func1<JsonNode, List<DrugSimpleEntity>>() {
                    @Override
                    public List<DrugSimpleEntity> call(JsonNode response) {
                        List<DrugSimpleEntity> entityList = new ArrayList<>();
                        // A null response counts as zero elements, so it yields an empty list and
                        // the "nothing found" hint, not an error.
                        int suggessCount = response == null ? 0 : response.size();
                        for (int s = 0; s < suggessCount; s++) {
                            JsonNode sn = response.get(s);
                            DrugSimpleEntity ds = new DrugSimpleEntity();
                            // PM_ZJM is stored as the guid and MedicineTitle as the title. Only
                            // the title is used later, for the row text and the item click.
                            ds.setGuid(sn.get("PM_ZJM").asText());
                            ds.setTitle(sn.get("MedicineTitle").asText());
                            entityList.add(ds);
                        }
                        return entityList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DrugSimpleEntity>>() {
                    @Override
                    public void call(List<DrugSimpleEntity> drugSimpleEntities) {
                        // An empty list shows the hint with its "nothing found" prefix. Any rows
                        // hide the hint, so it never covers the list.
                        showEmptyHint(drugSimpleEntities.isEmpty());
                        resultAdapter.setItems(drugSimpleEntities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path only empties the list. The hint stays hidden, as
                        // searchDrug left it.
                        resultAdapter.setItems(null);
                    }
                });
    }

    /**
     * Starts one search request. A second call while one is still running is not blocked, and each
     * reply refreshes the list when it arrives.
     */
    private void searchDrug(String key) {
        AndroidUtilities.hideKeyboard(searchInput);
        setProgressVisible(true);
        // Clearing rows and hiding the hint first means old results never show beside the spinner
        // while the request is pending.
        resultAdapter.setItems(null);
        showEmptyHint(false);

        Map<String, Object> data = new HashMap<>();
        data.put("key", key);
        final XProtocol searchSuggestsProtocol = new XProtocol("http://drugsearch.example:8021/", "UnHandle", "GetDataForZJM", data);
        searchSuggestsProtocol.withToken(AppFacadeToken.getInstance().getToken());
        // classGuid ties the request to this screen in XConnectionManager. The delegate receives
        // either a JSON body or an exception, never both as used here.
        XConnectionManager.getInstance().sendXRequest(classGuid, searchSuggestsProtocol, new XDelegate() {
            @Override
            public void run(JsonNode resp, Exception e) {
                setProgressVisible(false);
                if (e == null) {
                    // A body with an ERROR key is dropped silently: the spinner is gone, the list
                    // is empty and the hint stays hidden.
                    if (!resp.has("ERROR")) {
                        showSearchResults(resp);
                    }
                } else {
                    // On a transport or parse failure, the list is emptied and the exception
                    // message is shown as a toast.
                    resultAdapter.setItems(null);
                    ToastCell.show(DrugSearchForZJMActivity.this, e.getMessage());
                }
            }
        });
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the hint text and sets its visibility in one place. With showEmpty true, the text is
     * the "nothing found" line, a blank line, then the instruction span. With false, the whole
     * view is hidden, instruction included.
     */
    private void showEmptyHint(boolean showEmpty) {
        final SpannableStringBuilder emptyHint = new SpannableStringBuilder();
        if (showEmpty) {
            emptyHint.append("没有检索到相关药品信息\n\n");
        }
        emptyHint.append(emptyHintText);

        emptyHintView.setText(emptyHint);
        emptyHintView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String key = searchInput.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                searchDrug(key);
            }
            // Enter is consumed even when the field is empty, so it never reaches the base class
            // or the focused view.
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ActionBarLayout.LinearLayoutContainer layoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        layoutContainer.addView(actionBar);
        setContentView(layoutContainer, actionBar);

        setActionBarColor(actionBar, 0xff0f9d58);
        actionBar.setTitle("助记码查询");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                // Only id -1 is handled; it closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout headerPanel = new FrameLayout(this);
        layoutContainer.addView(headerPanel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        {
            searchInput = new ScannerInputView(this);
            searchInput.setBaseColor(0xff212121);
            searchInput.setPrimaryColor(0xff0f9d58);
            searchInput.setFloatingLabel(0);
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
            searchInput.setMaxLines(1);
            searchInput.setSingleLine(true);
            searchInput.setHint("输入助记码");
            searchInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The 64 dp right margin leaves room for the 56 dp search button that the same
            // FrameLayout places at its right edge.
            headerPanel.addView(searchInput, LayoutHelper.createFrame(
                    LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.LEFT,
                    16, 16, 64, 16));

            ImageButton searchButton = new ImageButton(this);
            searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
            searchButton.setBackgroundResource(R.drawable.list_selector);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        searchDrug(key);
                    }
                }
            });
            headerPanel.addView(searchButton, LayoutHelper.createFrame(
                    56, 48,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                    0, 16, 0, 16));
        }

        TextView titleView = new TextView(this);
        titleView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        titleView.setTextColor(0x8a000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setText("检索结果");
        titleView.setBackgroundColor(0xfff0f0f0);
        layoutContainer.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout contentView = new FrameLayout(this);
        // Children of this FrameLayout stack in the order they are added, so the spinner and the
        // hint draw over the list, centred.
        layoutContainer.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        {
            ListView resultsListView = new ListView(this);
            resultsListView.setDividerHeight(0);
            resultsListView.setDivider(null);

            contentView.addView(resultsListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));
            resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes straight into the adapter's internal list. Only the
                    // title is passed on to the drug factory data screen.
                    DrugSimpleEntity ds = resultAdapter.getItemAt(position);
                    ActivityNavigator.openDrugFactoryData(DrugSearchForZJMActivity.this, ds.getTitle());
                }
            });
            resultAdapter = new DrugSearchAdapter(this);
            resultsListView.setAdapter(resultAdapter);

            progressBar = new ProgressBar(this);
            progressBar.setVisibility(View.GONE);
            contentView.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

            emptyHintView = new TextView(this);
            emptyHintView.setTextColor(0xff808080);
            emptyHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emptyHintView.setLineSpacing(AndroidUtilities.dp(4), 1);
            emptyHintView.setGravity(Gravity.CENTER);
            String hintText = "手工输入助记码点击 # 进行搜索";
            SpannableString span = new SpannableString(hintText);
            // The '#' placeholder is found by index and replaced with a one-character ImageSpan,
            // so the search icon appears inline in the sentence.
            int keywordIndex = hintText.indexOf("#");
            span.setSpan(new ImageSpan(this, R.drawable.ic_search_grey600_24dp), keywordIndex, keywordIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyHintText = span;
            emptyHintView.setText(emptyHintText);
            contentView.addView(emptyHintView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

            // The field and the list's adapter are reassigned together, so resultAdapter is always
            // the instance the ListView displays and setItems updates.
            resultAdapter = new DrugSearchAdapter(this);
            resultsListView.setAdapter(resultAdapter);
        }
    }

    /**
     * Holds its own copy of the rows and draws each one as a TextSettingsCell showing the drug
     * title.
     */
    class DrugSearchAdapter extends BaseAdapter {

        private final List<DrugSimpleEntity> items = new ArrayList<>();
        private Context context;

        public DrugSearchAdapter(Context context) {
            this.context = context;
        }

        public DrugSimpleEntity getItemAt(int idx) {
            return items.get(idx);
        }

        /**
         * Replaces the contents in place rather than keeping the caller's list. Null or an empty
         * list leaves zero rows, and the list view is refreshed either way.
         */
        public void setItems(List<DrugSimpleEntity> data) {
            items.clear();
            if (data != null && data.size() > 0) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Only TextSettingsCell views are ever created here, so the cast of a recycled
            // convertView below always holds.
            if (convertView == null) {
                view = new TextSettingsCell(context);
            } else {
                view = convertView;
            }

            TextSettingsCell cell = (TextSettingsCell) view;
            DrugSimpleEntity ds = getItemAt(position);
            cell.setText(ds.getTitle(), true);

            return view;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, so the list's own empty-view handling never triggers. The
            // activity shows emptyHintView itself instead.
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }
    }
}
