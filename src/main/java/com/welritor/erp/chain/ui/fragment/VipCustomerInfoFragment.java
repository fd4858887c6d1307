/*
 * Shows one VIP member's details as a list of label and value rows, fetched by the member code
 * passed in the fragment arguments. onViewCreated creates the adapter and starts loadVipInfo.
 * loadVipInfo turns on the refresh spinner and sends a GetVIPDesc request. Its callback turns the
 * spinner off and hands either the table or an error text to showVipInfo, which builds the rows
 * and gives them to the adapter. A pull on the SwipeRefreshLayout repeats the same request with
 * the same code.
 */
package com.welritor.erp.chain.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.CustomerVIPInfoEntity;
import com.welritor.erp.chain.ui.adapter.VipInfoAdapter;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipCustomerInfoFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    private ListView listView;
    private VipInfoAdapter adapter;

    /**
     * Member code from the "vip_code" argument, or empty when that key is absent; read once in
     * onCreateView and reused for every reload.
     */
    private String vipCode;

    /**
     * Picks one of three outcomes. A non-empty message wins and becomes a single row. Otherwise
     * the first row of a non-empty table becomes one entry per column. Otherwise the empty-state
     * text is shown and the adapter is left as it was.
     */
    private void showVipInfo(RCPDataTable dataTable,String message){
        List<CustomerVIPInfoEntity> entities=new ArrayList<>();

        if (!TextUtils.isEmpty(message)){
            entities.add(new CustomerVIPInfoEntity(null,message,0));
            adapter.setItems(entities);
        }
        else if (dataTable!=null&&dataTable.RowsCount()>0){
           int count= dataTable.ColumnNames.size();
            //HIDDEN 属性值沿用到后续没有该属性的列
            String key=null;
            for (int i=0;i<count;i++){
                boolean isHidden=true;
                int backColor=0;
                // Example: if column 0 has HIDDEN "1", column 1 has no HIDDEN property and column
                // 2 has HIDDEN "0", the key stays "1" through column 1, so columns 0 and 1 are
                // hidden and column 2 is shown.
                if (dataTable.isExistColExtendedPropertyKey(i,"HIDDEN")){
                    key=dataTable.GetColExtendedPropertity(i,"HIDDEN");
                }
                // A GUID column, matched in any letter case, is hidden whatever the HIDDEN key
                // says.
                if (dataTable.ColumnNames.get(i).equalsIgnoreCase("GUID")){
                    isHidden=true;
                }
                else {
                    // Columns before the first HIDDEN property, and any whose current key is "0",
                    // are shown; any other key value hides the column.
                    isHidden=!(TextUtils.isEmpty(key)||TextUtils.equals(key, "0"));
                }
                // The phone, mobile and ID-number columns get the tip background colour, and the
                // points and notice columns in the next branch get the same colour. All other
                // columns keep 0.
                if (dataTable.GetColumnName(i).equals("电话")||
                        dataTable.GetColumnName(i).equals("手机号")||
                        dataTable.GetColumnName(i).equals("身份证号")){
                    backColor= R.color.tip_background;
                }
                else if (dataTable.GetColumnName(i).equals("积分")||dataTable.GetColumnName(i).equals("提示信息")){
                    backColor=R.color.tip_background;
                }
                // Only row 0 is read, so a table with several rows still shows just its first
                // record, one entry per column.
                entities.add(new CustomerVIPInfoEntity(dataTable.GetColumnName(i), CellFormatter.formatCellByType(dataTable, 0, i, true),isHidden,backColor));
            }
            adapter.setItems(entities);
        }else {
            emptyText.setText("无会员详细信息");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends GetVIPDesc on CloudBaseFacade with the code as INPUTINFO. The spinner is switched on
     * here and switched off in the callback whether the call succeeds or fails.
     */
    private void loadVipInfo(String vipCode){
        setLoading(true);
        Map<String,Object> params=new HashMap<>();
        params.put("INPUTINFO",vipCode);
        AuthenticatedERPProtocol request=AuthenticatedERPProtocol.create("CloudBaseFacade","GetVIPDesc",params);
        ERPRequestSender.sendRequest(getActivity(), request, new ERPDelegate() {
            public void onResult(RCPDataTable dataTable,Exception e) {
                setLoading(false);
                if (e==null){
                    showVipInfo(dataTable,null);
                }else {
                    // On failure the error is toasted and also listed as a row, so it stays
                    // visible after the toast fades.
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    showVipInfo(null,"加载会员信息异常:\n"+e.getMessage());
                }
            }

            @Override
            public void run(Object result, Exception e) {
                // Generic callback from the sender. The result is cast to RCPDataTable, so a
                // result of any other type throws ClassCastException here.
                onResult((RCPDataTable) result, e);
            }
        });
    }

    private void setLoading(boolean loading) {
        refreshLayout.setRefreshing(loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Bundle bundle = getArguments();
        vipCode=bundle.getString("vip_code","");

        LinearLayout wrapLayout = new LinearLayout(context);
        wrapLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout frameLayout = new FrameLayout(context);
        wrapLayout.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyText = new TextView(context);
        emptyText.setTextColor(0xff808080);
        emptyText.setTextSize(20);
        emptyText.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        // Added before the refresh layout, so the empty text sits beneath the list inside the
        // frame, centred with a margin of 16 on each side.
        frameLayout.addView(emptyText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(context, refreshLayout);
        frameLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Pull-to-refresh reloads with the code read at creation, not with any new
               // argument.
               loadVipInfo(vipCode);
            }
        });

        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(0xfff0f0f0));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.transparent);
        refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT, Gravity.TOP));

        return wrapLayout;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy. The initiator is identified by this class, not by this
        // instance.
        ConnectManager.getInstance().destroyInitiator(VipCustomerInfoFragment.class);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before the first load, because showVipInfo calls
        // adapter.setItems.
        adapter=new VipInfoAdapter(getActivity());
        listView.setAdapter(adapter);
        loadVipInfo(vipCode);
    }
}
