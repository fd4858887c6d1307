/*
 * Screen where the user reorders dashboard cards and switches them on or off, working directly on
 * DashboardConfigManager's visible list. onCreate rebuilds that list. The adapter then reads it
 * through the singleton each time the ListView asks for a count or a row, so every move or toggle
 * appears after notifyDataSetChanged. Only the save button writes anything: it calls save and
 * finishes with RESULT_OK. Back and the action bar item -1 finish with RESULT_CANCELED without
 * saving.
 */
package com.welritor.erp.chain.ui.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.DashboardConfigEntity;
import com.welritor.erp.chain.ui.cells.DashConfigCell;

import rx.functions.Action1;

public class DashboardEditActivity extends BaseActionBarActivity {

    private ListView listView;
    private ConfigAdapter adapter;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("编辑我的首页");
        contentView.addView(actionBar);

        setContentView(contentView, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 cancels the same way as onBackPressed; other ids are ignored.
                if (id == -1) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        FrameLayout childFrameLayout = new FrameLayout(this);
        contentView.addView(childFrameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // A bottom margin of 64 leaves room for the save button below it, which is 48 high with
        // top and bottom margins of 8 + 8.
        childFrameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 64));

        TextView actionView = new TextView(this);
        actionView.setText("保存");
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        actionView.setBackgroundResource(R.drawable.btn_primary);
        actionView.setTextColor(0xffffffff);
        actionView.setGravity(Gravity.CENTER);
        actionView.setSingleLine();

        // Saving writes all configs, including this screen's in-memory edits, before reporting
        // RESULT_OK.
        RxViewAction.clickNoDouble(actionView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DashboardConfigManager.getInstance().save();
                setResult(RESULT_OK);
                finish();
            }
        });

        childFrameLayout.addView(actionView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM,
                16, 8, 16, 8));

        // Must run before the adapter is set, because reload leaves the visible list empty and the
        // screen would otherwise show no rows.
        DashboardConfigManager.getInstance().rebuildVisibleList();
        adapter = new ConfigAdapter(this);
        listView.setAdapter(adapter);

        // With no visible configs there is nothing to save, so the button starts disabled; it is
        // not checked again later.
        actionView.setEnabled(!adapter.isEmpty());
    }

    /**
     * Keeps no copy of the rows; every read goes to DashboardConfigManager, so the manager's list
     * alone decides the rows and their order.
     */
    public class ConfigAdapter extends BaseAdapter {

        private Context context;
        /**
         * Row last toggled or moved, drawn with a grey background in getView; -1 means none.
         */
        private int selectedPosition = -1;

        public ConfigAdapter(Context context) {
            this.context = context;
        }

        public DashboardConfigEntity getEntity(int position) {
            return DashboardConfigManager.getInstance().getVisibleConfigs().get(position);
        }

        @Override
        public int getCount() {
            return DashboardConfigManager.getInstance().getVisibleConfigs().size();
        }

        @Override
        public Object getItem(int i) {
            return getEntity(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions serve as ids, so an item's id changes when it moves.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new DashConfigCell(context);
            }
            DashConfigCell cell = (DashConfigCell) view;

            cell.setBackgroundColor(selectedPosition == position ? 0xfff0f0f0 : 0xffffffff);

            DashboardConfigEntity entity = getEntity(position);
            boolean enabled = entity.getHidden() == 0;
            cell.setValue(entity.getConfigName(), enabled, true);
            // The delegate is replaced on every bind, so a recycled cell acts on the position it
            // now shows, not the one it was first built for.
            cell.setDelegate(new DashConfigCell.Delegate() {
                @Override
                public void hiddenClick() {
                    // A toggled row keeps its place; only its enabled look changes on redraw.
                    if (DashboardConfigManager.getInstance().toggleHidden(position)) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void upClick() {
                    // moveUp returns where the item ended up, so the highlight follows it; on the
                    // top row the position comes back unchanged.
                    selectedPosition = DashboardConfigManager.getInstance().moveUp(position);
                    notifyDataSetChanged();
                }

                @Override
                public void downClick() {
                    selectedPosition = DashboardConfigManager.getInstance().moveDown(position);
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
