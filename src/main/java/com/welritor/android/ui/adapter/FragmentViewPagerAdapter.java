/*
 * Serves fragments from the list passed in, which is kept by reference, so changing its size or
 * order affects the pages the adapter reports.
 */
package com.welritor.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per fragment of the given list. Callers build their pagers in code without an id, so a
 * pager without one gets a generated id (fragments are added to it by id).
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Checked on every update but assigned only once, because the id stays on the view.
        // View.generateViewId needs API 17 or later.
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        super.startUpdate(container);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
