/*
 * Reports page visits to StatService: tracking begins in onResume and ends in onPause, both under
 * getPageName, which must return the same name each time.
 */
package com.welritor.erp.chain.ui;

import com.welritor.erp.library.ui.base.BaseFragment;
import com.tencent.stat.StatService;

public abstract class BaseFragmentWithAnalytics extends BaseFragment {
    protected abstract String getPageName();

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), getPageName());
    }
}
