/*
 * Shows a single settings switch for the app's background connection in a RecyclerView, made of a
 * header, a check row and a shadow divider. assignPositions numbers the rows before the adapter is
 * set. The adapter maps each position to a view type, creates the matching cell and binds it. The
 * check row reads the stored flag through NotificationHelper on each bind, and a click flips that
 * flag and rebinds, so the row always follows the stored state.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.navigation.NotificationHelper;

import rx.functions.Action1;

public class AppSettingActivity extends BaseActionBarActivity {
    /**
     * Row count and row positions are filled in by assignPositions; the adapter reads them on
     * every call.
     */
    private int itemCount;
    private int headerPosition;
    private int checkPosition;
    private int shadowPosition;

    private void assignPositions() {
        // Counts up from 0, giving header 0, check 1, shadow 2 and itemCount 3. Reordering these
        // lines reorders the rows on screen.
        itemCount = 0;
        headerPosition = itemCount++;
        checkPosition = itemCount++;
        shadowPosition = itemCount++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        setContentView(linearLayoutContainer, actionBar);
        actionBar.setTitle("应用设置");

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        linearLayoutContainer.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Must run before the adapter is attached, so that its first getItemCount already returns
        // 3.
        assignPositions();

        SettingAdapter adapter = new SettingAdapter(this);
        recyclerView.setAdapter(adapter);


    }

    private class SettingAdapter extends RecyclerView.Adapter {

        private Context context;

        private SettingAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Types 1 to 3 name the three rows. Type 0 is returned only for a position outside
            // them, and onCreateViewHolder builds a shadow cell for it.
            if (position == headerPosition) {
                return 1;
            }
            if (position == checkPosition) {
                return 2;
            }
            if (position == shadowPosition) {
                return 3;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Shadow rows need no binding, so types 3 and 0 match no case here.
            switch (getItemViewType(position)) {
                case 1: {
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    headerCell.setText("设置");
                }
                break;
                case 2: {
                    TextCheckCell textCheckCell = (TextCheckCell) holder.itemView;
                    // The check state is read from storage on each bind rather than cached in the
                    // adapter.
                    textCheckCell.setTextAndCheck("开启后台连接", NotificationHelper.isBackgroundEnabled(AppSettingActivity.this), false);
                    RxViewAction.click(textCheckCell).subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // Reads the current value again at click time, so the toggle stays
                            // correct even if storage changed after binding.
                            boolean isEnabled = NotificationHelper.isBackgroundEnabled(AppSettingActivity.this);
                            NotificationHelper.setBackgroundEnabled(AppSettingActivity.this, !isEnabled);
                            // Rebinding all rows refreshes the check mark from the new stored
                            // value.
                            notifyDataSetChanged();
                        }
                    });
                }
                break;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder v = null;
            // The default case covers type 3 and the otherwise unused type 0 with a shadow cell.
            switch (viewType) {
                case 1: {
                    HeaderCell cell = new HeaderCell(context);
                    cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                    v = new SettingViewHolder(cell);
                }
                break;
                case 2: {
                    TextCheckCell cell = new TextCheckCell(context);
                    cell.setBackgroundResource(R.drawable.list_selector);
                    cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                    v = new SettingViewHolder(cell);
                }
                break;
                default: {
                    ShadowSectionCell cell = new ShadowSectionCell(context);
                    cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                    v = new SettingViewHolder(cell);
                }
                break;
            }
            return v;
        }
    }

    /**
     * Minimal holder; binding reaches the cell through itemView, using a cast that matches the
     * view type.
     */
    private class SettingViewHolder extends RecyclerView.ViewHolder {

        public SettingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
