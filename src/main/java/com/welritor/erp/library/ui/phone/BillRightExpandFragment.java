/*
 * Shows a bill's command menu as a list in a side panel: onCreate builds an ActionMenu for the
 * bill set through setBillInfo, and onActivityCreated asks it to load its items and turns list
 * clicks into command requests. Both requests are messages to the menu's handler, 101 to load the
 * items and 102 to run the clicked position. Results come back through the listener, which fills
 * the list adapter and tells a host activity implementing ExpandMenuCallback about the empty state
 * and finished commands. Depending on the command, a finished command can open the edit or detail
 * screen, show a toast or close the activity.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.actionmenu.ActionMenu;
import com.welritor.erp.library.ui.actionmenu.ActionMenuListener;
import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.menu.CommandMenuItem;
import com.welritor.erp.library.utils.ToastHelper;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;

public class BillRightExpandFragment extends ListFragment {
    private ActionMenu menu;
    /**
     * Also read when a command succeeds, to fill the extras of the screen it opens.
     */
    private BillConfig billInfo;
    /**
     * Set only when the host activity implements ExpandMenuCallback; otherwise both callbacks are
     * skipped.
     */
    private ExpandMenuCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ExpandMenuCallback) {
            callback = (ExpandMenuCallback) getActivity();
        }
        setupMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_fragment_bill_rightexpand, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMenu();
        // The raw list position is passed as the message object, so the menu resolves which
        // command it means.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 102: run the command at the clicked position
                Message.obtain(menu.getHandler(), 102, position).sendToTarget();
            }
        });
    }

    private void setupMenu() {
        menu = new ActionMenu(getActivity());
        menu.setListener(new ActionMenuListener() {
            @Override
            public void onCommandExecuted(CommandMenuItem commandItem, int code, String message) {
                // onCommandDone runs first in every case; a non-empty message then wins, so it is
                // shown and nothing is opened even when code is 0.
                if (callback != null) {
                    callback.onCommandDone();
                }
                if (!StringHelper.isNullOrEmpty(message)) {
                    ToastHelper.showToast(getActivity(), message);
                } else if (code == 0) {
                    String action = commandItem.CommandExec;
                    // "新增()" (add) passes only title and template guid, so the form starts a new
                    // bill; "修改()" (edit) also passes bill_guid, so the form loads that bill. The
                    // lower-case keys match BillFormEditActivity.readIntentExtras.
                    if (action.equals("新增()")) {//新增
                        Bundle bundle = new Bundle();
                        bundle.putString("title", billInfo.title);
                        bundle.putString("billtemplate_guid", billInfo.templateGuid);
                        Intent intent = new Intent(getActivity(), BillFormEditActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (action.equals("修改()")) {//修改
                        Bundle bundle = new Bundle();
                        bundle.putString("title", billInfo.title);
                        bundle.putString("billtemplate_guid", billInfo.templateGuid);
                        bundle.putString("bill_guid", billInfo.billGuid);
                        Intent intent = new Intent(getActivity(), BillFormEditActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    // "审核()" (review) opens the detail screen with the same upper-case keys that
                    // BillFormEditActivity uses after a save; this is a separate if, but the names
                    // differ, so at most one branch runs.
                    if (action.equals("审核()")) {//审核成功
                        Toast.makeText(getActivity(), "审核成功", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putString("TITLE", billInfo.title);
                        bundle.putString("SUBTITLE", billInfo.subtitle);
                        bundle.putString("BILLTEMPLATEGUID", billInfo.templateGuid);
                        bundle.putString("GUID", billInfo.billGuid);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BillFormDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    // "删除()" (delete) closes the hosting activity after the toast.
                    if (action.equals("删除()")) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onMenuLoaded(ArrayList<String> data) {//加载菜单

                if (callback != null) {
                    // Null or empty data reports an empty state; the adapter gets the data list as
                    // it is.
                    callback.setEmptyState(data == null || data.size() <= 0);
                }

                ArrayAdapter<String> listadapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.lib_list_item_bill_menu,
                        android.R.id.text1,
                        data);
                setListAdapter(listadapter);
            }
        });
        menu.getOptions().setBill(billInfo);
    }

    /**
     * Must be called before onCreate, which hands the bill to the menu.
     */
    public void setBillInfo(BillConfig billInfo) {
        this.billInfo = billInfo;
    }

    private void loadMenu() {
        // 101: load the menu items
        Message.obtain(menu.getHandler(), 101, null).sendToTarget();
    }

    public interface ExpandMenuCallback {
        void setEmptyState(boolean emptyState);

        void onCommandDone();
    }
}
