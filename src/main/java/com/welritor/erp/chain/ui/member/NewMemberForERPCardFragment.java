/*
 * Lets the user look up cards through an ERP request and open a new-member editor for a chosen
 * card. Both buttons call queryCards. One sends the literal "*" and the other sends the typed
 * text, which must be non-empty. The returned table becomes MemberInfo rows shown by
 * MemberAdapter. Tapping a row with a non-empty GUID runs a permission check in openNewMember,
 * which then starts the editor with request code 0. When that editor returns RESULT_OK, the list
 * is cleared and a VIP search screen opens for any GUID extra it sent back. resultList is built in
 * onCreateView and only gets its adapter in onActivityCreated, so the view must exist first.
 */
package com.welritor.erp.chain.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.base.BaseFragment;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.TextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class NewMemberForERPCardFragment extends BaseFragment {

    /**
     * Text field whose content is the match value for the search button; it is read only when that
     * button is clicked, and the keyboard is hidden from it before each query.
     */
    private ScannerInputView cardInput;
    /**
     * Created in onCreateView; onActivityCreated and onViewCreated both use it, so they rely on
     * the view having been built first.
     */
    private ListView resultList;
    /**
     * Assigned in onActivityCreated; the request callback, the row click listener and
     * onActivityResult all use it, so they assume that step has already run.
     */
    private MemberAdapter adapter;

    /**
     * One result row, read from the returned table by row index; guid may be empty, and such a row
     * cannot open the editor.
     */
    class MemberInfo {

        public String guid;
        public String cardNo;

        /**
         * Reads the GUID and ID columns of row index through CellFormatter; the ID column is kept
         * as the card number shown in the list.
         */
        public MemberInfo(RCPDataTable table, int index) {
            this.guid = CellFormatter.getCellString(table, index, "GUID");
            this.cardNo = CellFormatter.getCellString(table, index, "ID");
        }
    }

    /**
     * Backs resultList with the current MemberInfo rows; setItems replaces the whole list each
     * time, so the rows of one query never mix with those of the last.
     */
    public class MemberAdapter extends BaseFragmentAdapter {

        private final List<MemberInfo> items = new ArrayList<>();

        public MemberInfo getMemberInfo(int index) {
            return items.get(index);
        }

        /**
         * Null or an empty list just clears the rows, as onActivityResult does with null; the
         * elements are added into items, so the caller's list itself is not kept.
         */
        public void setItems(List<MemberInfo> memberInfos) {
            items.clear();
            if (memberInfos != null && memberInfos.size() > 0) {
                items.addAll(memberInfos);
            }
            notifyDataSetChanged();
        }

        /**
         * Returning false makes ListView ask isEnabled for each row, and that answers true for
         * every position, so every row is clickable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getMemberInfo(i);
        }

        /**
         * The position doubles as the id, so an id only names the same card until the next
         * setItems.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView when ListView passes one; it is always a TextSettingsCell because
         * this adapter creates no other view. Each row shows the card number after a fixed prefix,
         * e.g. cardNo "1001" is shown as 卡:1001.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = new TextSettingsCell(getActivity());
            }
            TextSettingsCell cell = (TextSettingsCell) convertView;
            MemberInfo memberInfo = getMemberInfo(i);
            cell.setText(String.format("卡:%s", memberInfo.cardNo), true);
            return convertView;
        }

        /**
         * Always false, even with zero rows, so ListView never sees this adapter as empty.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * The adapter is created here, after onCreateView has built resultList, and attached right
     * away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MemberAdapter();
        resultList.setAdapter(adapter);
    }

    /**
     * Request code 0 matches the one openNewMember passes to startNewCardEdit. Any other code or
     * result is ignored. On RESULT_OK the old rows are cleared, and the VIP search opens only when
     * the result Intent carries a GUID extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            adapter.setItems(null);
            if (data != null && data.hasExtra("GUID")) {
                String guid = data.getStringExtra("GUID");
                ActivityNavigator.openCustomerVipSearchFromPrimary(getActivity(), guid);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LinearLayout contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);

        cardInput = new ScannerInputView(activity);
        cardInput.setBaseColor(0xff212121);
        cardInput.setPrimaryColor(ThemeColors.backgroundColor);
        cardInput.setFloatingLabel(0);
        cardInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        cardInput.setInputType(InputType.TYPE_CLASS_TEXT);
        cardInput.setMaxLines(1);
        cardInput.setSingleLine(true);
        cardInput.setHint("输入待开会员卡号(也可输入尾号)");
        cardInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Single-line plain-text input placed above the button row, with margins 16, 16, 16, 4.
        contentView.addView(cardInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 4));
        LinearLayout actionLayout = new LinearLayout(activity);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentView.addView(actionLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 4, 16, 8));
        TextButton newMembers = new TextButton(activity);
        newMembers.setNormalBorderAction();
        newMembers.setText("新会员卡库列表");
        // Width 0 with weight 1.0 for each button splits the row into two equal halves.
        actionLayout.addView(newMembers, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 0, 8, 0));
        // Lists the whole new-card pool by sending the wildcard "*" as the match value; the input
        // field is not read or checked.
        RxViewAction.clickNoDouble(newMembers).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                queryCards("*");
            }
        });
        TextButton searchMembers = new TextButton(activity);
        searchMembers.setPrimaryBorderAction();
        searchMembers.setText("查询新会员卡");
        actionLayout.addView(searchMembers, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 0, 8, 0));
        // Sends the typed text as is; an empty field shows a toast and sends no request.
        // Whitespace-only text is not empty to TextUtils, so it is sent.
        RxViewAction.clickNoDouble(searchMembers).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                String cardNumber = cardInput.getText().toString();
                if (!TextUtils.isEmpty(cardNumber)) {
                    queryCards(cardNumber);
                } else {
                    ToastCell.show(getActivity(), "请输入检索条件!");
                }
            }
        });
        // No dividers, no scrollbar and a shared selector drawable; the adapter is attached later,
        // in onActivityCreated.
        resultList = new ListView(activity);
        resultList.setDivider(null);
        resultList.setDividerHeight(0);
        resultList.setVerticalScrollBarEnabled(false);
        resultList.setSelector(R.drawable.list_selector);
        contentView.addView(resultList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows with an empty GUID are ignored, so only cards returned with a GUID can start the
        // permission check.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberInfo memberInfo = adapter.getMemberInfo(position);
                if (!TextUtils.isEmpty(memberInfo.guid)) {
                    openNewMember(memberInfo);
                }
            }
        });
    }

    /**
     * Hides the keyboard and shows progress before the request; the callback hides the progress
     * again on both success and failure.
     */
    private void queryCards(String matchValue) {
        AndroidUtilities.hideKeyboard(cardInput);
        showProgress("正在查询中...");
        Map<String, String> params = new HashMap<>();
        params.put("INPUTINFO", matchValue);
        // Calls FindNewERPVIPCard on CloudBaseFacade with one parameter, INPUTINFO, holding the
        // match value.
        final AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create("CloudBaseFacade", "FindNewERPVIPCard", params);
        // classGuid comes from BaseFragment and is sent along with the protocol.
        ERPRequestSender.sendAppRequestWithGuid(getActivity(), classGuid, protocol, new ERPDelegate() {
            public void onResult(RCPDataTable table, Exception err) {
                hideProgress();
                List<MemberInfo> vipResult = new ArrayList<>();
                if (err == null) {
                    // A null table counts as zero rows. Each row index from 0 to count-1 becomes
                    // one MemberInfo, e.g. a table of 3 rows gives 3 list entries.
                    int count = table == null ? 0 : table.RowsCount();
                    for (int i = 0; i < count; i++) {
                        MemberInfo info = new MemberInfo(table, i);
                        vipResult.add(info);
                    }
                } else {
                    // On error the toast shows the exception message, and vipResult stays empty.
                    ToastCell.show(getActivity(), "查询发生异常!原因:" + err.getMessage());
                }
                // Runs in both branches, so a failed query also clears the earlier results.
                adapter.setItems(vipResult);
            }

            // Callback entry from ERPDelegate; it casts the result to RCPDataTable and forwards it
            // to onResult.
            @Override
            public void run(Object o, Exception e) {
                onResult((RCPDataTable) o, e);
            }
        });

    }


    /**
     * onEmpty opens the new-card editor with request code 0, for the row's GUID and card number.
     * onMessage shows the returned text and opens nothing. Both paths hide the progress first.
     */
    private void openNewMember(final MemberInfo info) {
        showProgress("正在检测权限...");
        NewMemberActivity.checkCustomerVipMenuRight(getActivity(), classGuid, new NewMemberActivity.MenuRightCallback() {
            @Override
            public void onEmpty() {
                hideProgress();
                // Passing this fragment with code 0 routes the editor's result back to
                // onActivityResult above.
                NewMemberActivity.startNewCardEdit(NewMemberForERPCardFragment.this, 0, info.guid, info.cardNo);
            }

            @Override
            public void onMessage(String message) {
                hideProgress();
                ToastCell.show(getActivity(), message);
            }
        });
    }

}
