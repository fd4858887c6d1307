/*
 * Lists the actions available for one selected bill and runs the one the user taps. onCreate
 * builds an ActionMenu bound to the bill given through setSummary and keeps the menu's Handler.
 * From then on the fragment drives the menu only by posting message codes to that Handler: 101 on
 * activity creation and from the refresh button, 102 carrying a tapped position, and 100 from the
 * filter button. The menu answers through its listener: onMenuLoaded fills the list and reports
 * whether it is empty, and onCommandExecuted opens an activity or shows a toast for the finished
 * command.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.welritor.erp.library.ui.menu.CommandMenuItem;
import com.welritor.erp.library.ui.phone.BillFormDetailActivity;
import com.welritor.erp.library.ui.phone.BillFormEditActivity;
import com.welritor.erp.library.utils.ToastHelper;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;

public class BillBriefExpandFragment extends ListFragment {

    /**
     * onCommandSelected fires first for every executed command, and setEmptyState receives true
     * when the menu has no titles.
     */
    public interface ExpandCallback {
        void onCommandSelected();

        void setEmptyState(boolean viewVisible);
    }

    private View cardView;
    private ExpandCallback callback;

    private Handler handler;

    private ActionMenu menu;
    private BillConfig summary;

    private void initMenu() {
        menu = new ActionMenu(getActivity());
        // sendMessage does nothing while this is null, that is, before onCreate.
        handler = menu.getHandler();

        /**
         * 获取菜单命令执行完毕对调函数
         */
        menu.setListener(new ActionMenuListener() {
            @Override
            public void onCommandExecuted(CommandMenuItem item, int index, String url) {
                if (BillBriefExpandFragment.this.callback != null) {
                    BillBriefExpandFragment.this.callback.onCommandSelected();
                }
                if (!StringHelper.isNullOrEmpty(url)) {
                    ToastHelper.showToast(getActivity(), url);
                } else if (index == 0) {
                    String command = item.CommandExec;

                    if (command.equals("新增()")) {
                        Bundle args = new Bundle();
                        args.putString("title", summary.title);
                        args.putString("billtemplate_guid", summary.templateGuid);
                        Intent intent;
                        intent = new Intent(getActivity(), BillFormEditActivity.class);
                        intent.putExtras(args);
                        startActivity(intent);
                    } else if (command.equals("修改()")) {
                        Bundle args = new Bundle();
                        args.putString("title", summary.title);
                        args.putString("billtemplate_guid", summary.templateGuid);
                        args.putString("bill_guid", summary.billGuid);
                        Intent intent;
                        intent = new Intent(getActivity(), BillFormEditActivity.class);
                        intent.putExtras(args);
                        startActivity(intent);
                    }
                    if (command.equals("审核()")) {
                        Toast.makeText(BillBriefExpandFragment.this.getActivity(), "审核成功", Toast.LENGTH_SHORT).show();
                        Bundle args = new Bundle();
                        args.putString("TITLE", summary.title);
                        args.putString("SUBTITLE", summary.subtitle);
                        args.putString("BILLTEMPLATEGUID", summary.templateGuid);
                        args.putString("GUID", summary.billGuid);
                        Intent intent = new Intent();
                        intent.setClass(BillBriefExpandFragment.this.getActivity(), BillFormDetailActivity.class);
                        intent.putExtras(args);
                        startActivity(intent);
                    }
                    if (command.equals("删除()")) {
                        Toast.makeText(BillBriefExpandFragment.this.getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();

                    }
                }
            }

            /**
             * 菜单标题加载完毕后显示列表
             */
            @Override
            public void onMenuLoaded(ArrayList<String> list) {
                if (BillBriefExpandFragment.this.callback != null) {
                    // A null list also counts as empty.
                    BillBriefExpandFragment.this.callback.setEmptyState(list == null || list.size() <= 0);
                }
                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.lib_list_item_bill_menu, android.R.id.text1, list);
                setListAdapter(adapter);
            }
        });

        /**
         * 设置选中单据
         */
        menu.getOptions().setBill(summary);
    }

    private void sendMessage(int msgType) {
        if (handler != null) {
            // Sends only the code, with no payload.
            Message.obtain(handler, msgType).sendToTarget();
        }
    }

    private void loadMenu() {
        // Uses the menu's Handler directly, so it relies on onCreate having created the menu
        // first.
        Message.obtain(menu.getHandler(), 101, null).sendToTarget();
    }

    /**
     * Must be called before onCreate, which hands the bill to the menu.
     */
    public void setSummary(BillConfig summary) {
        this.summary = summary;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        loadMenu();
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row index travels as the message object, which the menu uses to pick
                // the command.
                Message.obtain(menu.getHandler(), 102, position).sendToTarget();
            }
        });
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        initMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bill_brief_expand, container, false);

        cardView = root.findViewById(R.id.bill_brief_card);

        root.findViewById(R.id.bill_brief_expand_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(100);
            }
        });
        root.findViewById(R.id.bill_brief_expand_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendMessage(101);
            }
        });

        return root;
    }

}
