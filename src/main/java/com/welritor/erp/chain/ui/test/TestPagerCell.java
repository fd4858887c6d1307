/*
 * A vertical LinearLayout holding one ViewPager that pages through views supplied by the caller.
 * Every constructor calls initView, which creates the pager and attaches it. setAdapter wraps a
 * list of views in a new MyPagerAdapter. That adapter adds the view at a position to the pager
 * when the page is instantiated and removes it again when the page is destroyed.
 */
package com.welritor.erp.chain.ui.test;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class TestPagerCell extends LinearLayout {
    private ViewPager viewPager;

    public TestPagerCell(Context context) {
        super(context);
        initView(context);
    }

    public TestPagerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TestPagerCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /**
     * Each call builds a fresh adapter. The list's elements are copied into the adapter's own
     * list, so later changes to the caller's list itself are not seen.
     */
    public void setAdapter(List<View> viewList) {
        MyPagerAdapter adapter = new MyPagerAdapter();
        adapter.setItems(viewList);
        viewPager.setAdapter(adapter);
    }

    public class MyPagerAdapter extends PagerAdapter {
        private List<View> items;

        public MyPagerAdapter() {
            items = new ArrayList<>();
        }

        public void setItems(List<View> views) {
            items.clear();
            // A null or empty list leaves the pager with zero pages rather than throwing.
            if (views != null && views.size() > 0) {
                this.items.addAll(views);
            }
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = items.get(position);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = items.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // matches a page to its view.
            return arg0 == arg1;
        }
    }
}
