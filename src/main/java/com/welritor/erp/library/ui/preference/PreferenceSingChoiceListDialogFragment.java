/*
 * Abstract fragment, usable as a dialog or embedded, that shows a BundleListAdapter list with a
 * progress view, an empty view and a message line. The adapter is created in onCreate and the
 * views in onCreateView, so setMessage and setLoading work only after the view exists. Subclasses
 * supply row click handling through createItemClickListener and can report picks through the
 * SelectionListener.
 */
package com.welritor.erp.library.ui.preference;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.erp.library.R;

/**
 * 单列对话框
 */
public abstract class PreferenceSingChoiceListDialogFragment extends DialogFragment {
    /**
     * Only read in onActivityCreated, so setTitle has an effect only when called before that.
     */
    private String title;
    private View progressView;
    private View emptyView;
    private TextView messageView;
    private ListView listView;
    private BundleListAdapter adapter;

    /**
     * Set by callers and exposed only through getListener; subclasses decide when to call it.
     */
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected void setMessage(String message) {
        messageView.setText(message);
    }

    protected void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Emptiness is read from the list's adapter at call time, so fill the adapter before
        // clearing the loading state.
        boolean isEmpty = listView.getAdapter().isEmpty();

        // The message shows only when loading has finished and the list is still empty.
        messageView.setVisibility((isEmpty && !loading) ? View.VISIBLE : View.GONE);
    }

    protected void dismissLater() {
        if (getShowsDialog()) {
            // A Handler on the calling thread's looper posts the dismiss as a later message, so it
            // runs after the current callback, such as an item click, has returned. Nothing
            // happens when the fragment is embedded rather than shown as a dialog.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    PreferenceSingChoiceListDialogFragment.this.dismiss();
                }
            }.sendEmptyMessage(0);
        }
    }

    public BundleListAdapter getAdapter() {
        return adapter;
    }

    public SelectionListener getListener() {
        return listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getShowsDialog()) {
            getDialog().setTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new BundleListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fragment_preference_simple_list_single_choice, container, false);

        emptyView = view.findViewById(android.R.id.empty);
        progressView = view.findViewById(android.R.id.progress);
        messageView = (TextView) view.findViewById(android.R.id.text1);
        listView = (ListView) view.findViewById(android.R.id.list);

        listView.setOnItemClickListener(createItemClickListener());
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract AdapterView.OnItemClickListener createItemClickListener();

    public interface SelectionListener {
        void onItemSelected(Bundle item);
    }
}
