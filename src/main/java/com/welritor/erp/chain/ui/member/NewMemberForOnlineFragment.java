/*
 * Shows only a centered placeholder message in a FrameLayout. It sends no request and keeps no
 * state. Its lifecycle overrides do nothing beyond calling the base class.
 */
package com.welritor.erp.chain.ui.member;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.base.BaseFragment;

public class NewMemberForOnlineFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The text is half-transparent black (alpha 0x80) at 16dip. It is centered both within the
     * frame and within its own bounds, and it is cut with an ellipsis at the end if it does not
     * fit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FrameLayout contentView = new FrameLayout(activity);
        TextView textView = new TextView(activity);
        textView.setText("敬请期待！");
        textView.setTextColor(0x80000000);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
