/*
 * Shows the point-of-sale customer and member panel: three buttons whose labels and visibility
 * follow customerNo and memberNo, and an expandable list of captioned values grouped by type.
 * Button clicks go through confirm methods that may first show an AlertDialog, then report to a
 * CustomerDescListener taken from the host activity. The adapter is built in onCreate, the views
 * are found in onCreateView, and the adapter is attached in onViewCreated, so onCreate must run
 * before the list is wired. refreshButtons runs in onActivityCreated, once the buttons exist.
 */
package com.welritor.erp.chain.ui.pos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.model.CaptionValueItem;

import java.util.List;

public class PosCustomerDescFragment extends Fragment {

    private TextView customerNoView;
    private TextView memberView;
    private Button changeCustomerButton;
    private Button changeMemberButton;
    private Button deleteMemberButton;
    private ExpandableListView listView;
    private ProgressBar progressBar;
    private CustomerDescAdapter adapter;

    /**
     * Empty and null both count as missing, because every check on these two fields uses
     * TextUtils.isEmpty.
     */
    private String customerNo;
    private String memberNo;

    /**
     * Caches a child row's two TextViews in the row's tag, so recycled rows skip findViewById. The
     * cell layout must contain android.R.id.text1 and android.R.id.text2, or the holder fields are
     * null.
     */
    static class ViewHolderFactory {

        public static class ViewHolder {

            public TextView captionView;
            public TextView valueView;
        }

        public static ViewHolder getHolder(View cell) {
            ViewHolder holder = (ViewHolder) cell.getTag();
            if (holder == null) {
                holder = new ViewHolder();

                holder.captionView = (TextView) cell.findViewById(android.R.id.text1);
                holder.valueView = (TextView) cell.findViewById(android.R.id.text2);
                cell.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Groups are ordered by their integer group type, because SparseArray keeps its keys sorted
     * and positions are resolved with keyAt and valueAt. A group's children are picked through
     * childIndexes, a list of positions into that type's childItems list, so a group can show a
     * subset or a reordering of its items.
     */
    class CustomerDescAdapter extends BaseExpandableListAdapter {

        private final SparseArray<String> groupTitles = new SparseArray<>();
        private final SparseArray<List<CaptionValueItem>> childItems = new SparseArray<>();
        private final SparseArray<List<Integer>> childIndexes = new SparseArray<>();
        private Context context;

        public CustomerDescAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(final int groupPosition,
                final int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        public CaptionValueItem getChildItem(final int groupPosition,
                final int childPosition) {
            int groupType = groupTitles.keyAt(groupPosition);
            // Example: if groupTitles has keys 2 and 5 and childIndexes.get(5) is [3, 0], then
            // group 1, child 0 resolves to type 5 and shows childItems.get(5).get(3).
            int valueIndex = childIndexes.get(groupType).get(childPosition);
            CaptionValueItem item = childItems.get(groupType).get(valueIndex);
            return item;
        }

        public String getGroupTitle(final int groupPosition) {
            return groupTitles.valueAt(groupPosition);
        }

        @Override
        public long getChildId(final int groupPosition,
                final int childPosition) {
            // Ids are plain positions and hasStableIds returns false, so the list never relies on
            // ids surviving data changes.
            return childPosition;
        }

        @Override
        public int getChildType(final int groupPosition, final int childPosition) {
            CaptionValueItem item = getChildItem(groupPosition, childPosition);
            // Type 0 marks items with a null or empty caption; getChildView uses it to hide the
            // caption view.
            return TextUtils.isEmpty(item.caption) ? 0:1;
        }

        @Override
        public int getChildTypeCount() {
            // Two types let the list recycle caption-less rows apart from captioned ones; the
            // count must cover both values that getChildType returns.
            return 2;
        }

        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, final boolean isLastChild, View view,
                final ViewGroup parent) {

            // A recycled row is reused as given; only a null view is inflated.
            if (view == null) {
                LayoutInflater infalInflater = LayoutInflater.from(context);
                view = infalInflater.inflate(R.layout.list_item_pos_customer_desc,
                        parent, false);
            }

            int childType = getChildType(groupPosition, childPosition);

            ViewHolderFactory.ViewHolder holder = ViewHolderFactory.getHolder(view);

            CaptionValueItem item = getChildItem(groupPosition, childPosition);

            // Visibility is set in both branches because a reused view may still carry the state
            // of an earlier item.
            if (childType == 0) {
                holder.captionView.setVisibility(View.GONE);
            } else {
                holder.captionView.setVisibility(View.VISIBLE);
            }
            // The caption text is set even when hidden, so a reused row never keeps a stale
            // caption.
            holder.captionView.setText(item.caption);
            holder.valueView.setText(item.value);

            return view;
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            int groupType = groupTitles.keyAt(groupPosition);
            // Returns 0 when a group type has no index list, so a group title can be shown without
            // any children.
            int groupTypeIndex = childIndexes.indexOfKey(groupType);
            if (groupTypeIndex >= 0) {
                return childIndexes.valueAt(groupTypeIndex).size();
            }
            return 0;
        }

        @Override
        public Object getGroup(final int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition,
                final boolean isExpanded, View view, final ViewGroup parent) {

            if (view == null) {
                LayoutInflater infalInflater = LayoutInflater.from(context);
                view = infalInflater.inflate(R.layout.list_item_customer_desc_group,
                        parent, false);
            }
            TextView textText = (TextView) view.findViewById(android.R.id.text1);
            textText.setText(getGroupTitle(groupPosition));
            ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(final int arg0, final int arg1) {
            // No child row can be selected, so the list only displays values.
            return false;
        }

    }

    /**
     * Callbacks for the three buttons. Each is sent only after its confirm step, and only if the
     * host activity implements this interface.
     */
    public interface CustomerDescListener {

        void onCustomerChanged();

        void onMemberChanged();

        void onMemberDeleted();
    }

    private CustomerDescListener listener;

    /**
     * Three states. With no customer, only the customer button shows, with the add label. With a
     * customer but no member, the member button is added with the add label. With both, the two
     * buttons switch to change labels and the delete button also shows. Must run after
     * onCreateView, because it touches the buttons.
     */
    private void refreshButtons() {
        if (TextUtils.isEmpty(customerNo)) {
            changeCustomerButton.setText(R.string.pos_customer_add);
            changeCustomerButton.setVisibility(View.VISIBLE);
            changeMemberButton.setVisibility(View.GONE);
            deleteMemberButton.setVisibility(View.GONE);
        } else {
            changeCustomerButton.setText(R.string.pos_customer_change);
            changeCustomerButton.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(memberNo)) {
                changeMemberButton.setText(R.string.pos_customer_vip_add);
                changeMemberButton.setVisibility(View.VISIBLE);
                deleteMemberButton.setVisibility(View.GONE);
            } else {
                changeMemberButton.setText(R.string.pos_customer_vip_change);
                changeMemberButton.setVisibility(View.VISIBLE);
                deleteMemberButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The confirmation dialog appears only when customerNo is empty; with a customer set, the
     * listener is notified at once. Cancel only dismisses, so nothing is reported.
     */
    private void confirmChangeCustomer() {
        if (TextUtils.isEmpty(customerNo)) {
            new AlertDialog.Builder(getActivity()).setTitle("更换客户")
                    .setMessage("注意:购物车内商品未提交订单,会被清空,如果需要保存,可以点击提交订单按钮保存")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    notifyCustomerChanged();
                }
            }).create().show();
            return;
        }
        notifyCustomerChanged();
    }

    private void notifyCustomerChanged() {
        // Null-checked because the host activity may not implement CustomerDescListener; in that
        // case a click does nothing beyond the dialog.
        if (listener != null) {
            listener.onCustomerChanged();
        }
    }

    /**
     * Same pattern as confirmChangeCustomer, keyed on memberNo: the dialog appears only when
     * memberNo is empty. Confirming notifies before it dismisses.
     */
    private void confirmChangeMember() {
        if (TextUtils.isEmpty(memberNo)) {
            new AlertDialog.Builder(getActivity()).setTitle("更换会员")
                    .setMessage("注意:购物车内如果有商品,商品的价格会保持不变,不会根据新会员改变.\n" +
                            "可以在更换会员后,删除商品重新添加.")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    notifyMemberChanged();
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }
        notifyMemberChanged();
    }

    private void notifyMemberChanged() {
        if (listener != null) {
            listener.onMemberChanged();
        }
    }

    /**
     * This dialog depends on customerNo rather than memberNo. With a customer set, confirmation is
     * required; otherwise onMemberDeleted is sent directly.
     */
    private void confirmDeleteMember() {
        if (!TextUtils.isEmpty(customerNo)) {
            new AlertDialog.Builder(getActivity()).setTitle("清除会员")
                    .setMessage("注意:购物车内如果有商品,商品的价格会保持之前使用的会员获取的价格.\n" +
                            "可以使用当前购物客户编号,点击更换客户按钮重新下单.")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    notifyMemberDeleted();
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }
        notifyMemberDeleted();
    }

    private void notifyMemberDeleted() {
        if (listener != null) {
            listener.onMemberDeleted();
        }
    }

    /**
     * Runs after onCreateView, so the buttons exist before their state is applied. A host activity
     * that implements CustomerDescListener receives the button callbacks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof CustomerDescListener) {
            listener = (CustomerDescListener) getActivity();
        }
        refreshButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists so that onViewCreated can attach it; getActivity() serves
        // as its inflation context.
        adapter = new CustomerDescAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Click listeners are wired here, but button labels and visibility are set later, by
        // refreshButtons in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_pos_customer_desc, container, false);
        customerNoView = (TextView) view.findViewById(R.id.pos_customer_no);
        memberView = (TextView) view.findViewById(R.id.pos_customer_vip);
        changeCustomerButton = (Button) view.findViewById(R.id.pos_customer_change);
        changeCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmChangeCustomer();
            }
        });
        changeMemberButton = (Button) view.findViewById(R.id.pos_customer_vip_change);
        changeMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmChangeMember();
            }
        });
        deleteMemberButton = (Button) view.findViewById(R.id.pos_customer_vip_delete);
        deleteMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmDeleteMember();
            }
        });

        listView = (ExpandableListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(android.R.id.empty);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches the adapter from onCreate now that onCreateView has found the list view.
        listView.setAdapter(adapter);
    }

}
