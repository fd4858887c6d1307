/*
 * Loads the chosen kinds of entries from the local database once, then filters them in memory on
 * every change to the search text. The bar's search field is opened at once, and collapsing it
 * closes the screen. The adapter reads the shared results list, which search rebuilds before
 * notifying. A tapped row opens the drug or disease detail page depending on the entry's class.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.AppDaoSession;
import com.welritor.erp.chain.db.entity.DiseaseSimpleEntity;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.DrugCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the drugs ("search_type" 0), the diseases (1) or both (no type) kept by the knowledge
 * screens, by name or subtitle as the user types; a result opens its detail page.
 */
public class SearchActivity extends LibDarkActionBarActivity {

    /**
     * Holds every candidate, drugs before diseases, loaded once in onCreate; database changes made
     * later are not seen by this screen.
     */
    private final List<Object> entries = new ArrayList<>();
    /**
     * The current matches: the same objects as in entries, in entries' order. Both the adapter and
     * the click handler index into this list.
     */
    private final List<Object> results = new ArrayList<>();
    private ResultAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is neither 0 nor 1, so both kinds are loaded and the
        // combined hint is shown.
        int type = getIntent().getIntExtra("search_type", -1);

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(Color.WHITE);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        ActionBarMenuItem searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_search_white_24dp)
                .setIsSearchField(true, true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onTextChanged(EditText editText) {
                        search(editText.getText().toString());
                    }

                    @Override
                    public void onSearchCollapse() {
                        finish();
                    }
                });
        searchItem.getSearchField().setHint(type == 0 ? "搜索药品" : type == 1 ? "搜索疾病" : "搜索药品、疾病");

        FrameLayout content = new FrameLayout(this);
        root.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.list_selector);
        content.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(this);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(16);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        adapter = new ResultAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Anything that is not a DrugSimpleEntity is cast to DiseaseSimpleEntity, because
                // entries only ever receives those two kinds.
                Object entry = results.get(position);
                if (entry instanceof DrugSimpleEntity) {
                    DrugSimpleEntity drug = (DrugSimpleEntity) entry;
                    ActivityNavigator.openDrugDetailWeb(SearchActivity.this, drug.getGuid(), drug.getTitle());
                } else {
                    DiseaseSimpleEntity disease = (DiseaseSimpleEntity) entry;
                    ActivityNavigator.openDiseaseDetailWeb(SearchActivity.this, disease.getGuid(), disease.getTitle());
                }
            }
        });

        AppDaoSession db = MessagesStorage.getInstance().openReadableDb();
        // Drugs load for every type except 1 and diseases for every type except 0, so any other
        // value, such as -1, loads both.
        if (type != 1) {
            entries.addAll(db.getDrugSimpleDao().loadAll());
        }
        if (type != 0) {
            entries.addAll(db.getDiseaseSimpleDao().loadAll());
        }
        // Opens the search field straight away, and search("") starts the screen with an empty
        // list and the prompt text.
        actionBar.openSearchField("");
        search("");
    }

    /**
     * Trims and lowercases the text, then keeps every entry whose title or subtitle contains it,
     * ignoring case. For example, "  Amox " becomes "amox" and matches the title "Amoxicillin". An
     * empty or all-space key yields no results and shows the prompt instead of "not found". Each
     * call scans all entries from scratch.
     */
    private void search(String text) {
        String key = text.trim().toLowerCase();
        results.clear();
        if (key.length() > 0) {
            for (Object entry : entries) {
                if (titleOf(entry).toLowerCase().contains(key) || subTitleOf(entry).toLowerCase().contains(key)) {
                    results.add(entry);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setText(key.length() == 0 ? "输入名称进行搜索" : "没有找到相关信息");
        // The empty view is shown whenever nothing matches, and its text tells apart "nothing
        // typed yet" from "no match".
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null title becomes "", so contains() never fails on it and such an entry can still match
     * through its subtitle.
     */
    private static String titleOf(Object entry) {
        String title = entry instanceof DrugSimpleEntity ? ((DrugSimpleEntity) entry).getTitle() : ((DiseaseSimpleEntity) entry).getTitle();
        return title == null ? "" : title;
    }

    private static String subTitleOf(Object entry) {
        String subTitle = entry instanceof DrugSimpleEntity ? ((DrugSimpleEntity) entry).getSubTitle() : ((DiseaseSimpleEntity) entry).getSubTitle();
        return subTitle == null ? "" : subTitle;
    }

    /**
     * Reads the activity's results list directly, so it needs notifyDataSetChanged after every
     * rebuild of that list.
     */
    class ResultAdapter extends BaseAdapter {
        private final Context context;

        ResultAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across searches.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a DrugCell, so a recycled view can always be cast back and refilled.
            DrugCell cell = convertView == null ? new DrugCell(context) : (DrugCell) convertView;
            Object entry = results.get(position);
            // The one-character label marks the row as a drug or a disease, since both kinds share
            // the same cell.
            cell.setValue(entry instanceof DrugSimpleEntity ? "药" : "病", titleOf(entry), subTitleOf(entry), true);
            return cell;
        }
    }
}
