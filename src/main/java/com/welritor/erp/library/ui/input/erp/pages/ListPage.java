/*
 * Single-choice list page. bindPage copies the model's item strings into a local list and reloads
 * the adapter, a tap moves the single checked row, and onNextPressed submits the model's item at
 * the selected index. A header above the list shows the required marker and hint. Selection resets
 * to the first row on each bind and on each showing.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.input.cells.TextSelectCell;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;

import java.util.ArrayList;
import java.util.List;

public class ListPage extends InputPage<ComboPage> {

    private ListView listView;
    private OptionAdapter adapter;
    private TextView headerView;

    /**
     * Local copy of the model's items that the adapter reads; it is filled only in bindPage.
     */
    private final List<CharSequence> items = new ArrayList<>();

    /**
     * Index of the checked row; reload sets it back to 0.
     */
    private int selectedIndex = 0;
    /**
     * Adapter count, taken from items only in reload, so changes to items show only after reload
     * runs.
     */
    private int itemCount;

    public ListPage(Context context, String queryKey, CardTemplateView delegate) {
        super(context, queryKey, delegate);

        headerView = new TextView(context);
        headerView.setTextColor(0xff757575);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(headerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 16, 24, 8));

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        linearLayout1.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Redrawing all rows moves the check mark, because getView checks only the row
                // equal to selectedIndex.
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindPage(PageSource source, Bundle arguments) {
        super.bindPage(source, arguments);

        boolean isEmpty = false;
        CharSequence hint = page.getHint();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (page.isRequired()) {
            isEmpty = true;
            String required = "此项为必录项";
            builder.append("*" + required);
            builder.append(" ");
        }

        // True when there is a required marker or a non-empty hint; otherwise the header is
        // hidden.
        isEmpty = isEmpty || !TextUtils.isEmpty(hint);
        if (isEmpty) {
            builder.append(TextUtils.isEmpty(hint) ? "" : hint);
        }

        headerView.setText(builder);
        headerView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        List<String> multiCodes = page.getItems();
        // Cleared before refilling so a rebound page does not keep the previous field's options; a
        // null list leaves it empty.
        items.clear();
        if (multiCodes != null) {
            for (String multiCode : multiCodes) {
                items.add(multiCode);
            }
        }

        reload();
    }

    @Override
    public void onNextPressed() {
        // The submitted text comes from the model at selectedIndex, which lines up with the shown
        // rows because items was copied in the same order.
        onPrepare(buildResult(page.getItem(selectedIndex)));
    }

    @Override
    public void onShow() {
        // Resets the checked row to the first item and scrolls to the top.
        reload();
        listView.smoothScrollToPosition(0);
    }

    @Override
    protected void clearContent() {

    }

    private void reload() {
        selectedIndex = 0;

        itemCount = 0;
        itemCount += items.size();

        adapter.notifyDataSetChanged();
    }

    class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public CharSequence getItemText(int position) {
            CharSequence text = items.get(position);
            return text;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled; a new TextSelectCell is made only when no view is passed in.
            if (view == null) {
                view = new TextSelectCell(getContext());
                view.setBackgroundColor(0xffffffff);
            }
            boolean checked = i == selectedIndex ? true : false;
            ((TextSelectCell) view).setValue(getItemText(i), checked, true);
            return view;
        }

    }
}
