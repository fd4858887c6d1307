/*
 * Guide step for app updates that moves on as soon as its activity is created. onCreateView
 * inflates the update layout with its content container invisible, and onActivityCreated runs
 * initContent, startGuide and continueGuide in turn, ending in notifyNext so the host builds the
 * next step.
 */
package com.welritor.erp.library.ui.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.erp.library.R;

public class LoginAppUpdateFragment extends GuideFragment {

    private View container;
    private TextView versionView;
    private TextView versionNoteView;
    private View downloadButton;
    private View cancelButton;

    private void continueGuide() {
        notifyNext();
    }

    private void startGuide() {
        continueGuide();
    }

    public void initContent() {
        startGuide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fragment_app_update, container, false);
        this.container = view.findViewById(R.id.container);
        // Hidden from the start, so no update content appears while the step passes straight on.
        this.container.setVisibility(View.INVISIBLE);
        versionView = (TextView) view.findViewById(R.id.version);
        versionNoteView = (TextView) view.findViewById(R.id.versionNote);
        downloadButton = view.findViewById(R.id.download_update);
        cancelButton = view.findViewById(R.id.cancel);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
