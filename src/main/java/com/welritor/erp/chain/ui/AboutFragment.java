/*
 * Shows the about screen. It inflates fragment_about, sets the activity title, and writes "版本 name
 * (code)" into the version view. Each version lookup fails on its own, falling back to an empty
 * name or a code of 0. For example, "版本  (0)" appears when both lookups fail.
 */
package com.welritor.erp.chain.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.utils.AppVersionHelper;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.about_title);
        TextView versionText = (TextView) view.findViewById(R.id.version);
        int versionCode = 0;
        try {
            versionCode = AppVersionHelper.getVersionCode(getActivity());
        } catch (Exception e) {
        }
        String versionName = "";
        try {
            versionName = AppVersionHelper.getVersionName(getActivity());
        } catch (Exception e) {
        }
        versionText.setText(String.format("版本 %s (%d)", versionName, versionCode));
    }
}
