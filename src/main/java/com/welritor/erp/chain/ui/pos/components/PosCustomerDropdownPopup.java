/*
 * Shows a modal dropdown of customer membership actions, anchored to a view. updateRows gives each
 * visible row a position and sets the rest to -1. The adapter and the click listener both compare
 * list positions against these fields, so they agree on the current layout. Taps on action rows go
 * to the delegate, and the popup then closes.
 */
package com.welritor.erp.chain.ui.pos.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.cells.AvatarNameCell;
import com.welritor.android.ui.cells.IconTextCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;

public class PosCustomerDropdownPopup extends ListPopupWindow {

    private String vipCode;
    private String vipName;

    private PopupAdapter adapter;
    /**
     * Count of visible rows, recomputed by updateRows and returned by the adapter's getCount.
     */
    private int itemCount;
    /**
     * Row positions, or -1 when hidden; -1 never equals a list position, so a hidden row matches
     * no tap or view type.
     */
    private int addVipRow;
    private int changeVipRow;
    private int vipDetailRow;
    private int purchaseHistoryRow;
    private int spacerRow;
    private int vipRow;

    private PosCustomerDropdownPopupDelegate delegate;

    public PosCustomerDropdownPopup(final Context context, View anchor) {
        super(context);
        adapter = new PopupAdapter(context);
        setAdapter(adapter);
        setModal(true);
        setPromptPosition(POSITION_PROMPT_BELOW);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentWidth(AndroidUtilities.dp(224));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                if (delegate != null) {
                    if (position == addVipRow) {
                        delegate.didPressedAddVIPCell();
                    } else if (position == changeVipRow) {
                        delegate.didPressedChangeVIPCell();
                    } else if (position == vipDetailRow) {
                        delegate.didPressedVIPDetailCell();
                    } else if (position == purchaseHistoryRow) {
                        delegate.didPressedVIPPurchaseHistoryCell();
                    }
                }
                dismiss();
            }
        });
        setAnchorView(anchor);
        // Must run after the adapter is assigned, since it notifies that adapter.
        updateRows();
    }

    private void updateRows() {
        itemCount = 0;
        // A null and an empty code are treated alike and show only the add row at 0. With a code
        // the positions are 0 member, 1 change, 2 spacer, 3 details and 4 history, so itemCount is
        // 5.
        if (TextUtils.isEmpty(vipCode)) {
            addVipRow = itemCount++;
            vipRow = -1;
            changeVipRow = -1;
            spacerRow = -1;
            vipDetailRow = -1;
            purchaseHistoryRow = -1;
        } else {
            addVipRow = -1;
            vipRow = itemCount++;
            changeVipRow = itemCount++;
            spacerRow = itemCount++;
            vipDetailRow = itemCount++;
            purchaseHistoryRow = itemCount++;
        }
        adapter.notifyDataSetChanged();
    }

    public void setDelegate(PosCustomerDropdownPopupDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * A null or empty code returns the popup to its single add row.
     */
    public void updateVIPCode(String vipCode, String vipName) {
        this.vipCode = vipCode;
        this.vipName = vipName;
        updateRows();
    }

    public interface PosCustomerDropdownPopupDelegate {
        void didPressedAddVIPCell();

        void didPressedChangeVIPCell();

        void didPressedVIPDetailCell();

        void didPressedVIPPurchaseHistoryCell();
    }

    class PopupAdapter extends BaseAdapter {
        private Context context;

        private PopupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // With no membership both fields are -1, so every row is enabled.
            return position != vipRow && position != spacerRow;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 covers the add and change rows, 2 the member row, 3 the details and history
            // rows, and 0 everything else, which here is only the spacer.
            if (position == addVipRow || position == changeVipRow) {
                return 1;
            } else if (position == vipRow) {
                return 2;
            } else if (position == vipDetailRow || position == purchaseHistoryRow) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover types 0 to 3 so the list recycles a convertView only into a row of the
            // same type, which keeps the casts in getView valid.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is kept and only its content is reset; the spacer has no content to
            // set.
            View view = convertView;
            int type = getItemViewType(position);
            if (type == 0) {
                if (view == null) {
                    view = new ShadowSectionCell(context);
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new IconTextCell(context);
                }
                IconTextCell iconTextCell = (IconTextCell) view;
                if (position == addVipRow) {
                    iconTextCell.setText(R.drawable.ic_person_add_grey600_24dp, "选择会员卡", false);
                } else if (position == changeVipRow) {
                    iconTextCell.setText(R.drawable.ic_person_add_grey600_24dp, "更换会员卡", false);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new AvatarNameCell(context);
                }
                AvatarNameCell cell = (AvatarNameCell) view;
                if (position == vipRow) {
                    cell.setValue(vipName, vipName, vipCode, true);
                }
            } else if (type == 3) {
                if (view == null) {
                    view = new TextSettingsCell(context);
                }
                TextSettingsCell textSettingsCell = (TextSettingsCell) view;
                if (position == vipDetailRow) {
                    textSettingsCell.setText("会员详细信息", true);
                } else if (position == purchaseHistoryRow) {
                    textSettingsCell.setText("会员消费记录", true);
                }
            }
            return view;
        }
    }
}
