/*
 * Builds a title-less dialog listing actions for the shopping customer. Without a member it shows
 * one select-card row; with a member it shows member info, change card, a disabled separator,
 * detail and consumption rows. rebuildRows gives each visible row a list position and -1 to the
 * rest. RowAdapter picks the cell type from those positions, and the item click handler maps the
 * clicked position back to an ActionListener callback, then dismisses. setCustomer stores memberNo
 * and customerNo and rebuilds; onActivityCreated recreates the adapter, attaches it and rebuilds
 * again.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.AvatarNameCell;
import com.welritor.android.ui.cells.IconTextCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;

public class PosCustomerFragment extends DialogFragment {

    private RowAdapter adapter;

    private ActionListener listener;

    public static interface ActionListener {

        void onSelectCard();

        void onMemberInfo();

        void onChangeCard();

        void onMemberDetail();

        void onMemberConsume();
    }

    /**
     * rowCount is the list size. Each of the following row fields holds that row's position, or -1
     * when the row is not shown.
     */
    private int rowCount;

    private int memberInfoRow;
    private int selectCardRow;

    private int changeCardRow;
    private int disabledRow;

    private int detailRow;
    private int consumeRow;

    // Rows that are not shown get -1 so no list position matches them
    private void rebuildRows() {
        // Example: with a member, positions become memberInfo 0, changeCard 1, disabled 2, detail
        // 3 and consume 4, with rowCount 5. Without a member, only selectCard gets 0 and rowCount
        // is 1.
        rowCount = 0;

        if (TextUtils.isEmpty(memberNo)) {
            //无会员
            selectCardRow = rowCount++;
            memberInfoRow = -1;

            changeCardRow = -1;
            disabledRow = -1;

            detailRow = -1;
            consumeRow = -1;
        } else {
            //有会员
            selectCardRow = -1;
            memberInfoRow = rowCount++;

            changeCardRow = rowCount++;
            disabledRow = rowCount++;

            detailRow = rowCount++;
            consumeRow = rowCount++;
        }
        // Makes getCount pick up the new rowCount and redraws the rows at their new positions; the
        // adapter must already exist at this point.
        adapter.notifyDataSetChanged();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    private ListView listView;

    private String customerNo;
    private String memberNo;

    /**
     * Can be called before onActivityCreated; it then creates an adapter so that rebuildRows has
     * one to notify. onActivityCreated later replaces that adapter and rebuilds from the stored
     * numbers.
     */
    public void setCustomer(String memberNo, String customerNo) {
        if (adapter == null) {
            adapter = new RowAdapter(getActivity());
        }
        this.memberNo = memberNo;
        this.customerNo = customerNo;
        rebuildRows();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new RowAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position is matched against the row fields. Hidden rows hold -1 and never
                // match, and isEnabled keeps the disabled row from being clicked.
                if (listener != null) {
                    if (position == selectCardRow) {
                        listener.onSelectCard();
                    } else if (position == memberInfoRow) {
                        listener.onMemberInfo();
                    }else if (position == changeCardRow) {
                        listener.onChangeCard();
                    } else if (position == detailRow) {
                        listener.onMemberDetail();
                    } else if (position == consumeRow) {
                        listener.onMemberConsume();
                    }
                }
                // Dismisses after every click, whether or not a listener is set or the position
                // matched a callback.
                dismiss();
            }
        });

        rebuildRows();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Drops the dialog's own title; the ActionBar added below carries the heading.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        FragmentActivity actionOwner=getActivity();
        LinearLayout containerView = new LinearLayout(actionOwner);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setBackgroundColor(Color.WHITE);

        ActionBar actionBar = new ActionBar(actionOwner);
        actionBar.setTitleColor(0xff212121);
        actionBar.setBackgroundResource(R.drawable.btn_normal);
        actionBar.setTitle("购物客户");
        containerView.addView(actionBar, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(actionOwner);
        // List dividers are turned off; the ShadowSectionCell row separates the member sections.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        containerView.addView(listView, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return containerView;
    }

    class RowAdapter extends BaseAdapter {

        private Context context;

        private RowAdapter(Context context) {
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
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            return convertView;
        }

        @Override
        public Object getItem(final int position) {
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Maps rows to four cell types: 1 for the two card rows, 2 for the member row and 3 for
         * the detail and consumption rows. Everything else gets 0; since every position below
         * rowCount is assigned, that can only be the disabled row, drawn as a ShadowSectionCell.
         */
        @Override
        public int getItemViewType(final int position) {
            if (position == selectCardRow || position == changeCardRow) {
                return 1;
            } else if (position == memberInfoRow) {
                return 2;
            } else if (position == detailRow || position==consumeRow) {
                return 3;
            }
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (convertView == null) {
                    // The section cell has no content to bind, so a new one is returned at once,
                    // and a reused one falls through to the final return.
                    return new ShadowSectionCell(context);
                }
            } else if (viewType == 1) {
                if (convertView == null) {
                    convertView = new IconTextCell(context);
                }
                IconTextCell customerCell = (IconTextCell) convertView;
                if (position == selectCardRow) {
                    customerCell.setText(R.drawable.ic_person_add_grey600_24dp, "选择会员卡", false);
                } else if (position == changeCardRow) {
                    customerCell.setText(R.drawable.ic_person_add_grey600_24dp, "更换会员卡", false);
                }
            } else if (viewType == 2) {
                if (convertView == null) {
                    convertView = new AvatarNameCell(context);
                }
                AvatarNameCell avatarNameCell = (AvatarNameCell) convertView;

                // The selector background is applied on every bind of the member row, so it shows
                // touch feedback when clicked.
                avatarNameCell.setBackgroundResource(R.drawable.list_selector);
                if (position == memberInfoRow) {
                    avatarNameCell.setValue(customerNo, customerNo, memberNo, true);
                }
            } else if (viewType == 3) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell customerCell = (TextSettingsCell) convertView;
                if (position == detailRow) {
                    customerCell.setText("会员详细信息", true);
                } else if (position == consumeRow) {
                    customerCell.setText("会员消费记录", true);
                }
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four values getItemViewType returns (0 to 3), so the list recycles
            // each cell class separately.
            return 4;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Only the separator row is disabled. With no member, disabledRow is -1, so every row
            // is enabled.
            return position != disabledRow;
        }
    }

}
