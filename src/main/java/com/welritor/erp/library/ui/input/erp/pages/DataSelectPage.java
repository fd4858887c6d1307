/*
 * Input page that hosts a data-selection fragment for fields backed by a remote lookup. onShow
 * builds the fragment from the page model's source code, facade name, multi-select flag and quote
 * columns, and places it in the frame made by the constructor. The fragment's delegate turns
 * chosen rows into ERPDataSelectTemplate items plus mapped extra columns and reports them through
 * onPrepare; cancel goes back instead. clearContent removes the fragment, and the next showing
 * builds a fresh one.
 */
package com.welritor.erp.library.ui.input.erp.pages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.components.DataSelectBaseFragment;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.extend.hy.DataSelectFragmentForHYSelloutGoods;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;
import com.welritor.erp.library.ui.input.erp.template.ERPDataSelectTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataSelectPage extends InputPage<DataSelectPageModel> {

    private DataSelectBaseFragment dataSelectFragment;
    private AppCompatActivity activity;

    public DataSelectPage(AppCompatActivity activity, String queryKey, CardTemplateView delegate) {
        super(activity, queryKey, delegate);
        this.activity = activity;

        // This frame, with id view_fragment, is the container that showDataSelect replaces into
        // and clearContent empties.
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.view_fragment);
        frame.setBackgroundColor(0xffffffff);
        addView(frame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));
    }

    /**
     * Expects the bundle's COLUMNS list to name at least three columns: the first holds the value,
     * the second the filter and the third the label, each read from the same bundle.
     */
    private ERPDataSelectTemplate.Item parseItem(Bundle bundle) {
        ArrayList<String> columns = bundle.getStringArrayList("COLUMNS");
        String value = bundle.getString(columns.get(0));
        String filter = bundle.getString(columns.get(1));
        String label = bundle.getString(columns.get(2));
        return new ERPDataSelectTemplate.Item(value, filter, label);
    }

    private void showDataSelect() {
        final String type = page.getSourceCode();
        // An empty source code leaves the frame empty and creates no fragment.
        if (!TextUtils.isEmpty(type)) {
            final String name = page.getText().toString();
            // One specific source code gets its own fragment subclass; every other code uses
            // ERPDataSelectFragment.
            if (TextUtils.equals("662453-SellOrderGoodsSlect", type)) {
                dataSelectFragment = new DataSelectFragmentForHYSelloutGoods();
            } else {
                dataSelectFragment = new ERPDataSelectFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("datatselect_cookie_key", page.getFacadeName());
            bundle.putString("dataselect_name", name);
            bundle.putBoolean("dataselect_multi_select", page.isMultiSelect());
            bundle.putString("dataselect_handlername", "CloudBaseFacade");
            bundle.putString("dataselect_querytype", "LoadDataSelectData");
            bundle.putString("dataselect_type", type);

            bundle.putString("dataselect_empty_text", String.format("无该检索条件的%s数据", name));

            bundle.putBundle("dataselect_quote_columns", page.getQuoteBundle());
            dataSelectFragment.setArguments(bundle);
            dataSelectFragment.setIsMultiSelect(false);
            dataSelectFragment.enableInput(true);
            dataSelectFragment.setDataSelectDelegate(new DataSelectDelegate() {
                @Override
                public boolean onSelected(List<Bundle> bundleList) {
                    ArrayList<ERPDataSelectTemplate.Item> items = new ArrayList<>();
                    Bundle extras = new Bundle();
                    // Single selection reads only the first returned bundle and fills extras;
                    // multi-selection parses every bundle and leaves extras empty.
                    if (!page.isMultiSelect()) {
                        Bundle bItem = bundleList.get(0);
                        items.add(parseItem(bItem));
                        // copy the mapped columns of the selected row into the extras
                        HashMap<String, String> relations = page.getOtherParams();
                        if (relations != null) {
                            Set<String> keys = relations.keySet();
                            // Each entry maps a column of the selected row to a result name: with
                            // a relation CODE to CUSTCODE, the row's CODE value is stored in
                            // extras under CUSTCODE, and a missing column stores null.
                            for (String key : keys) {
                                String r = relations.get(key);
                                extras.putString(r, bItem.getString(key));
                            }
                        }
                    } else {
                        for (int i = 0, count = bundleList.size(); i < count; i++) {
                            items.add(parseItem(bundleList.get(i)));
                        }
                    }
                    // onPrepare clears the fragment and hands the bundle to the delegate, so the
                    // page finishes on selection without a next button.
                    onPrepare(buildResult(items, extras));
                    return true;
                }

                @Override
                public void onCancel(String userInput) {
                    onBackPressed();
                }
            });

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment, dataSelectFragment).commit();
        }
    }

    /**
     * Uses the same keys as the text result in InputPage, but RESULT_VALUE holds a parcelable list
     * of items and RESULT_EXTRAS holds the mapped columns.
     */
    protected Bundle buildResult(ArrayList<ERPDataSelectTemplate.Item> values, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putString("RESULT_KEY", page.getKey());
        bundle.putParcelableArrayList("RESULT_VALUE", values);
        bundle.putBundle("RESULT_EXTRAS", extras);
        return bundle;
    }

    @Override
    public void bindPage(PageSource pageSource, Bundle stateBundle) {
        super.bindPage(pageSource, stateBundle);
    }

    @Override
    public boolean needNextButton() {
        // Selection in the fragment completes the page by itself, so no next button is shown and
        // onNextPressed does nothing.
        return false;
    }

    @Override
    public void onShow() {
        showDataSelect();
    }

    @Override
    public void onNextPressed() {
    }

    @Override
    protected void clearContent() {
        if (dataSelectFragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(dataSelectFragment)
                    .commit();
            // Nulling the field makes a second clearContent call a no-op.
            dataSelectFragment = null;
        }
    }
}
