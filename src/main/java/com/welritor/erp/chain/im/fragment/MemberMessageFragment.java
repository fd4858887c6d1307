/*
 * An empty BaseFragment subclass that adds no behavior of its own.
 */
package com.welritor.erp.chain.im.fragment;

import com.welritor.android.ui.base.BaseFragment;

public class MemberMessageFragment extends BaseFragment {
}
