/*
 * Lets the user type a disease name, query the server's GetDiseaseKnowledgeList handler with it,
 * and pick a hit to open its related drug information. The layout is built in code: an action bar,
 * a text field with a search button, a fixed header, and one frame that stacks the list, a
 * progress spinner and a hint/empty view. Both the keyboard search action and the button go
 * through performSearch, which clears the shared results list and calls search. The response
 * callback appends parsed hits to that same list, which the adapter reads directly, and
 * onSearchDone then redraws the list and decides whether the empty message shows.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout.LinearLayoutContainer;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.DiseaseGroupCell;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseSearchActivity extends BaseActionBarActivity {

    private MaterialEditText searchEditText;
    private DiseaseGroupAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * One list shared by the activity, the adapter and the click listener. It is cleared only in
     * performSearch and filled only in the search callback, so its positions always match the
     * visible rows.
     */
    private final List<SearchResultItem> results = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING stops the layout from resizing when onResume opens the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        final LinearLayoutContainer root = new LinearLayoutContainer(this);
        root.setBackgroundColor(Color.WHITE);
        final ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        setActionBarColor(actionBar, 0xff0f9d58);
        actionBar.setTitle("关联用药");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        // Row for the search field. The field's 64 right margin leaves room for the 56-wide
        // button, which is laid over the same frame at the right edge.
        FrameLayout toolbarLayout = new FrameLayout(this);
        root.addView(toolbarLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        searchEditText = new MaterialEditText(this);
        searchEditText.setBaseColor(0xff212121);
        searchEditText.setPrimaryColor(0xff0f9d58);
        searchEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        searchEditText.setMaxLines(1);
        searchEditText.setSingleLine(true);
        searchEditText.setHint("请输入疾病名称,比如:感冒");
        searchEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Gives the keyboard a search key, caught by the listener below, and prevents full-screen
        // extract editing in landscape.
        searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any other editor action returns false so the default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        toolbarLayout.addView(searchEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 8, 64, 8));

        ImageButton searchButton = new ImageButton(this);
        searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchButton.setBackgroundResource(R.drawable.list_selector);
        toolbarLayout.addView(searchButton, LayoutHelper.createFrame(56, 48, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 8, 0, 8));

        // 标题部分
        TextView titleView = new TextView(this);
        titleView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        titleView.setTextColor(0x8a000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setText("搜索结果");
        titleView.setBackgroundColor(0xfff0f0f0);
        root.addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // 列表部分
        FrameLayout listContainer = new FrameLayout(this);
        root.addView(listContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        listContainer.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // The spinner, the list and the hint share one FrameLayout, so the spinner and the hint
        // are drawn centred over the list.
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        listContainer.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        emptyView = new TextView(this);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1);
        emptyView.setGravity(Gravity.CENTER);

        // The '#' placeholder is replaced by a search icon: indexOf finds it and the span covers
        // exactly that one character. The text must keep a '#' for this span range to be valid.
        SpannableString str = new SpannableString("小提示\n输入相关疾病名称,比如:感冒\n点击 # 进行搜索");
        int start = str.toString().indexOf("#");
        str.setSpan(new ImageSpan(this, R.drawable.ic_search_grey600_24dp), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyView.setText(str);
        listContainer.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        adapter = new DiseaseGroupAdapter(this);
        listView.setAdapter(adapter);

        // position indexes results directly, which works because the adapter shows results in the
        // same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SearchResultItem item = results.get(position);
                ActivityNavigator.openDrugRelateInfo(DiseaseSearchActivity.this, item.guid, item.name);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });
    }


    /**
     * Empty input is ignored. Otherwise old results are dropped and the list is redrawn empty
     * before the request goes out, so stale rows never show while loading.
     */
    private void performSearch() {
        String text = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            results.clear();
            adapter.notifyDataSetChanged();
            search(text);
        }
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only after a successful reply. BaseAdapter.isEmpty is getCount() == 0, so a reply with
     * no hits shows the no-results message.
     */
    private void onSearchDone() {
        adapter.notifyDataSetChanged();
        setEmptyVisible(adapter.isEmpty());
    }

    /**
     * The first call swaps the initial hint for the no-results text, even when it is hiding the
     * view, so the hint never returns for this activity instance.
     */
    private void setEmptyVisible(boolean visible) {
        emptyView.setText("没有检索到相关疾病信息");
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the field and hides the keyboard before sending, so the typed text survives only in
     * the request. The empty view stays hidden until a successful reply; an error shows only a
     * toast.
     */
    public void search(String text) {
        searchEditText.setText("");
        AndroidUtilities.hideKeyboard(searchEditText);

        setLoading(true);
        setEmptyVisible(false);

        Map<String, String> params = new HashMap<>();
        params.put("SEARCHTEXT", text);
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "GetDiseaseKnowledgeList", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        // Goes through ConnectManager with a SessionAuthHandler for "facade_app". The body is
        // parsed as a plain String and decoded below with org.json.
        RMConnect connect = new RMConnect.Builder(DiseaseSearchActivity.class)
                .withProtocol(protocol)
                .withParser(new FacadeParser<String>())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message response, Message error) {
                        setLoading(false);
                        if (error == null) {
                            ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                            // getString throws when NAME or GUID is missing. Hits parsed before
                            // that point stay in results: if the third object lacks NAME, the
                            // first two are still shown, and onSearchDone still runs.
                            try {
                                JSONArray array = new JSONArray((String) protocol.getResponse());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    String diseaseName = obj.getString("NAME");
                                    String diseaseGuid = obj.getString("GUID");
                                    SearchResultItem item = new SearchResultItem(diseaseGuid, diseaseName);
                                    results.add(item);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onSearchDone();
                        } else {
                            // error.msg is shown as is. results stays empty from performSearch and
                            // the empty view stays hidden.
                            MessageDialogs.showShortToastMessage(DiseaseSearchActivity.this, error.msg);
                        }
                    }
                })
                .build();
        SessionAuthHandler authHandler = new SessionAuthHandler(this, "facade_app");
        ConnectManager.getInstance().request(this, connect, authHandler);
    }

    /**
     * Opens the keyboard on the search field every time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AndroidUtilities.showKeyboard(searchEditText);
    }

    /**
     * Reads the activity's results list directly instead of keeping a copy, so it needs only
     * notifyDataSetChanged after results changes.
     */
    public class DiseaseGroupAdapter extends BaseAdapter {
        private Context context;

        public DiseaseGroupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            if (v == null) {
                v = new DiseaseGroupCell(context);
            }

            final DiseaseGroupCell cell = (DiseaseGroupCell) v;
            final SearchResultItem item = results.get(i);
            cell.setValue(item.name, 16, true);

            return v;
        }

        /**
         * Returns the position itself, not the hit; the click listener reads results instead.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Immutable guid and name of one search hit, as read from the reply.
     */
    static class SearchResultItem {
        public final String guid;
        public final String name;

        public SearchResultItem(String guid, String name) {
            this.guid = guid;
            this.name = name;
        }
    }
}
