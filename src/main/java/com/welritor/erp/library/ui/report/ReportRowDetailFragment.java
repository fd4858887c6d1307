/*
 * Shows every entry of the Bundle passed under the "data" argument as a list of two-line rows,
 * with the key as title and the value as subtitle. onCreate copies the entries into a SparseArray
 * indexed 0, 1, 2 and so on. onCreateView finds the ListView, and onActivityCreated attaches the
 * adapter once both exist. Row views are recycled, and their text views are cached in the view
 * tag.
 */
package com.welritor.erp.library.ui.report;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.erp.library.R;

import java.util.Set;

public class ReportRowDetailFragment extends DialogFragment {

    private RowAdapter adapter;
    private ListView listView;

    private SparseArray<Pair<String, CharSequence>> rows = new SparseArray<>();

    /**
     * Ids follow keySet iteration order and are appended in ascending order, which lets the
     * adapter use valueAt(position) directly. Values are read with getCharSequence, so an entry
     * stored under another type reads back as null.
     */
    private void loadRows(Bundle bundle) {
        rows.clear();
        Set<String> keys = bundle.keySet();
        int id = 0;
        for (String key : keys) {
            rows.append(id, new Pair<>(key, bundle.getCharSequence(key)));
            id++;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already set.
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RowAdapter();
        Bundle bundle = getArguments();
        // The arguments must hold a Bundle under "data".
        loadRows(bundle.getBundle("data"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_rowdetail, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class RowAdapter extends BaseAdapter {

        public Pair<String, CharSequence> getRow(int position) {
            return rows.valueAt(position);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return getRow(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, matching the SparseArray keys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(getActivity());
                convertView = li.inflate(R.layout.list_item_report_row_detail, parent, false);
            }
            RowViewHolder.RowViews views = RowViewHolder.getRowViews(convertView);
            Pair<String, CharSequence> row = getRow(position);
            RowViewHolder.bindRow(views, row.first, row.second);
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    private static class RowViewHolder {
        public static class RowViews {
            public TextView titleView;
            public TextView subtitleView;
        }

        public static RowViews getRowViews(View view) {
            // The tag caches both text views the first time a row view is bound, so later binds
            // skip findViewById.
            RowViews views = (RowViews) view.getTag();
            if (views == null) {
                views = new RowViews();
                view.setTag(views);
                views.titleView = (TextView) view.findViewById(android.R.id.text1);
                views.subtitleView = (TextView) view.findViewById(android.R.id.text2);
            }
            return views;
        }

        public static void bindRow(RowViews views, CharSequence title, CharSequence subtitle) {
            views.titleView.setText(title);
            views.subtitleView.setText(subtitle);
        }
    }
}
