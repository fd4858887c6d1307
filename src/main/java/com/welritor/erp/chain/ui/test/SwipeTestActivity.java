/*
 * A demo screen with an action bar over a 72dp grey strip holding a TestPagerCell. createCells
 * turns four fixed title and icon pairs into SwipeCell views, and that list is passed to the pager
 * as its content.
 */
package com.welritor.erp.chain.ui.test;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;

import java.util.ArrayList;
import java.util.List;

public class SwipeTestActivity extends BaseActionBarActivity {
    /**
     * Builds one SwipeCell per pair, in list order, all with the same launcher icon.
     */
    private List<View> createCells() {
        List<View> cells = new ArrayList<>();
        List<Pair<String, Integer>> datas = new ArrayList<>();

        datas.add(new Pair<String, Integer>("so  cold ", R.drawable.ic_launcher));
        datas.add(new Pair<String, Integer>("so  hot ", R.drawable.ic_launcher));
        datas.add(new Pair<String, Integer>("so  prefect ", R.drawable.ic_launcher));
        datas.add(new Pair<String, Integer>("so   scare", R.drawable.ic_launcher));

        for (int i = 0; i < datas.size(); i++) {
            SwipeCell swipeCell = new SwipeCell(this);
            cells.add(swipeCell);
            final Pair<String, Integer> datum = datas.get(i);
            swipeCell.setData(datum.first, datum.second);
        }
        return cells;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer layContent = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar myActionBar = new ActionBar(this);
        layContent.addView(myActionBar);
        // The container is built in code and installed together with its action bar before the
        // other rows are added to it.
        setContentView(layContent, myActionBar);

        myActionBar.setTitle("测试");



        TestPagerCell pagerCell = new TestPagerCell(this);
        pagerCell.setBackgroundColor(0xfff0f0f0);
        // Full width and 72dp tall.
        layContent.addView(pagerCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 72));

        // The cells are handed over after the pager is already in the layout.
        pagerCell.setAdapter(createCells());
    }
}
