/*
 * Shows a dialog with a report's caption, its cache time and the rows still left to page in, and
 * offers actions to discard the cache or to load the remaining rows. onCreate reads these values
 * from the arguments bundle and creates the adapter. onActivityCreated calls refreshRows, which
 * assigns each row its position. The adapter maps positions to cell types, and a tap on an action
 * row is passed to the listener together with the dialog itself.
 */
package com.welritor.erp.library.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.config.ThemeColors;

public class ReportCacheFragment extends DialogFragment {
    /**
     * Both callbacks receive the dialog, so the listener can dismiss it or act on it.
     */
    public interface OnCacheActionListener {
        void onClearCache(DialogFragment fragment);

        void onLoadSurplus(DialogFragment fragment);
    }

    private String caption;
    private String cacheTime;
    /**
     * Read from the arguments. A value above zero adds the load action and its tip.
     */
    private int surplusRows;

    private ListView listView;
    private ReportAdapter adapter;
    /**
     * Row positions are assigned by refreshRows, and -1 marks a row that is not shown. rowCount
     * stays 0 until refreshRows runs, so the list is empty before then.
     */
    private int rowCount = 0;
    private int headerRow;
    private int cacheTimeRow;
    private int clearRow;
    private int spacerRow;
    private int surplusRow;
    private int loadRow;
    private int tipRow;

    /**
     * While this is null, taps on the action rows are ignored.
     */
    private OnCacheActionListener listener;

    /**
     * With surplusRows 0: header 0, cache time 1, clear 2, spacer 3, surplus 4, rowCount 5, and
     * load and tip are -1. With surplusRows 120, load is 5, tip is 6 and rowCount is 7. It relies
     * on the adapter created in onCreate, which runs before onActivityCreated.
     */
    private void refreshRows() {
        rowCount = 0;
        headerRow = rowCount++;
        cacheTimeRow = rowCount++;
        clearRow = rowCount++;
        spacerRow = rowCount++;
        surplusRow = rowCount++;
        if (surplusRows > 0) {
            loadRow = rowCount++;
            tipRow = rowCount++;
        } else {
            loadRow = -1;
            tipRow = -1;
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(OnCacheActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshRows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Needs a non-null arguments bundle whose keys, spelled exactly as here, match those set
        // by the caller. A missing string key yields null.
        caption = bundle.getString("KEY_REPORT_CATION");
        cacheTime = bundle.getString("KEY_CACHE_TIME");
        // Defaults to 0 when absent, which hides the load row and its tip.
        surplusRows = bundle.getInt("KEY_CACHE_SURPLUS_ROWS", 0);
        adapter = new ReportAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        LinearLayout innerView = new LinearLayout(activity);
        innerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        innerView.setBackgroundColor(Color.WHITE);
        innerView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));

        listView = new ListView(activity);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        innerView.addView(listView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return innerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clear and load positions trigger a callback. When loadRow is -1, no
                // position can match it.
                if (position == clearRow) {
                    if (listener != null) {
                        listener.onClearCache(ReportCacheFragment.this);
                    }
                } else if (position == loadRow) {
                    if (listener != null) {
                        listener.onLoadSurplus(ReportCacheFragment.this);
                    }
                }
            }
        });
    }

    class ReportAdapter extends BaseFragmentAdapter {
        private Context context;

        public ReportAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The type chooses the cell class. Since getViewTypeCount declares the types, a
            // recycled convertView is always of the same type and the cast is sound.
            int type = getItemViewType(position);

            View view = convertView;
            if (type == 0) {
                if (view == null) {
                    view = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell cell = (TextDetailSettingsCell) view;
                if (position == cacheTimeRow) {
                    cell.setTextAndValue(cacheTime, "当前数据生产日期", true);
                } else if (position == surplusRow) {
                    // Shows the remaining count when rows are left, and the completion text when
                    // none are.
                    String text = surplusRows > 0 ? String.format("剩余 %d 行数", surplusRows) : "加载完成";
                    cell.setTextAndValue(text, "当前报表分页剩余数据", true);
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new TextSettingsCell(context);
                }
                TextSettingsCell cell = (TextSettingsCell) view;
                cell.setTextColor(ThemeColors.textPrimaryColor);
                if (position == clearRow) {
                    cell.setText("抛弃当前数据，重新查询", true);
                } else if (position == loadRow) {
                    cell.setText("一次性加载剩余数据", true);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new TextInfoPrivacyCell(context);
                }
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) view;
                cell.setBackgroundColor(0xfff0f0f0);
                if (position == tipRow) {
                    cell.setText("如果剩余数据量过大，加载数据的时间会有所增加");
                }
            } else if (type == 3) {
                // The spacer cell needs no data, so it is only created.
                if (view == null) {
                    view = new ShadowSectionCell(context);
                }
            } else if (type == 4) {
                if (view == null) {
                    view = new HeaderCell(context);
                }
                HeaderCell cell = (HeaderCell) view;
                cell.setTextColor(ThemeColors.textPrimaryColor);
                if (position == headerRow) {
                    cell.setText(caption);
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // This must cover every value getItemViewType returns, 0 through 4.
            return 5;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Only the two action rows respond to taps.
            return i == clearRow || i == loadRow;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order. Rows shown as -1 match no real position, and the spacer row
            // matches none of the checks, so it falls through to type 3.
            if (position == cacheTimeRow || position == surplusRow) {
                return 0;
            } else if (position == clearRow || position == loadRow) {
                return 1;
            } else if (position == tipRow) {
                return 2;
            } else if (position == headerRow) {
                return 4;
            } else {
                return 3;
            }
        }
    }
}
