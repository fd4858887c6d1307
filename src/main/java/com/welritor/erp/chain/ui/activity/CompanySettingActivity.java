/*
 * Shows whether the user's account is bound to an enterprise and lets the user start binding.
 * loadOrgGuid sends a "checkUserOrgguid" request through FacadeClient with the app token. A reply
 * sets enterpriseCode, while failures and token timeouts set infoText. Every change of state goes
 * through refreshRows, which recomputes the row indices shared with the inner SettingsAdapter and
 * then notifies it. Tapping the bind row opens CompanySetupActivity, and a successful result there
 * triggers a new request.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.library.config.AuthPreferences;

import java.util.Map;

public class CompanySettingActivity extends BaseActionBarActivityWithAnalytics {

    private ListView listView;
    private SettingsAdapter adapter;
    /**
     * Number of rows currently shown. Only refreshRows sets it, and getCount returns it.
     */
    private int rowCount;

    /**
     * Row positions computed by refreshRows. A value of -1 marks a hidden row and never matches a
     * list position.
     */
    private int loadingRow;
    private int infoRow;
    private int enterpriseRow;
    private int bindRow;
    private int tipRow;

    /**
     * Error or status message. When it is non-empty it replaces the normal rows.
     */
    private String infoText;
    /**
     * Binding status returned by the server. "1" is shown as bound; any other non-empty value
     * shows "unbound" plus the bind row.
     */
    private String enterpriseCode;

    /**
     * Guards loadOrgGuid so that only one request runs at a time.
     */
    private boolean loading = false;

    private void loadOrgGuid() {
        // A call made while a request is in flight is dropped, not queued.
        if (!loading) {
            // The old message is cleared first so this request's outcome alone decides the rows;
            // setLoading then reduces the list to the loading row.
            infoText = null;
            setLoading(true);
            Map<String, Object> serviceData = new FacadeArgs.MapBuilder().build();
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "checkUserOrgguid", serviceData);
            protocol.withToken(AppFacadeToken.getInstance()
                    .getToken());

            Message message = new Message.MessageBuilder().withProtocol(protocol)
                    .build();

            FacadeClient.request(this, message, new FacadeClient.FacadeCallback() {
                @Override
                public void onResult(Message message, Message error) {
                    // Loading is cleared before either outcome is handled, so the loading row
                    // disappears even when parsing fails.
                    setLoading(false);
                    if (error == null) {
                        ResponseProtocol receiveProtocol = (ResponseProtocol) message.protocol;
                        try {
                            // The response is cast to String; any other type throws and is caught
                            // below, where it is shown as a parse-error message.
                            enterpriseCode = (String) receiveProtocol.getResponse();
                            refreshRows();
                        } catch (Exception e) {
                            setInfoText("解析数据异常");
                        }
                    } else {
                        // The error's text becomes the single message row.
                        setInfoText(error.msg);
                    }
                }

                @Override
                public void onTokenTimeout(Message message) {
                    setLoading(false);
                    // A token timeout is shown as a fixed message asking the user to retry later.
                    setInfoText("请求被拒绝,请稍后重试");
                }
            });
        }
    }

    /**
     * Both setters lay out the rows again immediately, so the list follows every state change.
     */
    private void setInfoText(String text) {
        infoText = text;
        refreshRows();
    }

    private void setLoading(boolean _loading) {
        loading = _loading;
        refreshRows();
    }

    private void openSetup() {
        // Request code 0 is the value onActivityResult checks to recognise this screen's result.
        startActivityForResult(new Intent(this, CompanySetupActivity.class), 0);
    }

    /**
     * While loading, only the loading row is shown. Once a code or message is known, a message row replaces
     * all other rows. Otherwise the list shows the enterprise row, the bind row (only when the
     * code is not "1") and the tip row. For example, with code "0" and no message, the rows are
     * enterprise 0, bind 1, tip 2, giving rowCount 3. With code "1" the rows are enterprise 0 and
     * tip 1, giving rowCount 2.
     */
    private void refreshRows() {
        // When nothing is loading and neither a code nor a message is set, rowCount stays 0 and
        // the list is empty. This is the case on the first call from onCreate, before the request
        // starts.
        rowCount = 0;
        if (loading) {
            loadingRow = rowCount++;
            infoRow = -1;
            enterpriseRow = -1;
            bindRow = -1;
        } else if (!TextUtils.isEmpty(enterpriseCode) || !TextUtils.isEmpty(infoText)) {
            loadingRow = -1;
            if (!TextUtils.isEmpty(infoText)) {
                infoRow = rowCount++;
            } else {
                infoRow = -1;
            }
            if (infoRow == -1) {
                enterpriseRow = rowCount++;
                if (TextUtils.equals("1", enterpriseCode)) {
                    bindRow = -1;
                } else {
                    bindRow = rowCount++;
                }
                tipRow = rowCount++;
            } else {
                enterpriseRow = -1;
                bindRow = -1;
                tipRow = -1;
            }
        }
        // The notification must come after the index updates, because the adapter reads rowCount
        // and the row fields when it redraws.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // The status is reloaded only when setup succeeds, so a cancelled setup keeps the
            // current display.
            if (resultCode == Activity.RESULT_OK) {
                loadOrgGuid();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Item -1 of the action bar closes the screen.
                if (position == -1) {
                    finish();
                }
            }
        });
        actionBar.setTitle("所属企业信息");

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the bind row reacts to taps, which matches isEnabled in the adapter.
                if (position == bindRow) {
                    openSetup();
                }
            }
        });
        // The adapter must exist before refreshRows or loadOrgGuid runs, because both end in
        // notifyDataSetChanged on it.
        adapter = new SettingsAdapter(this);
        listView.setAdapter(adapter);
        // The first pass yields an empty list. loadOrgGuid then switches the list to the loading
        // row.
        refreshRows();
        loadOrgGuid();
    }

    class SettingsAdapter extends BaseFragmentAdapter {
        private Context context;

        public SettingsAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Only the bind row is clickable. While that row is hidden its index is -1, so no
            // position is enabled.
            return i == bindRow;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 0 is a shadow section used as the fallback, 1 the loading cell, 2 a text info
            // cell for the message and tip rows, and 3 a settings cell for the enterprise and bind
            // rows.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new LoadingCell(context);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextInfoCell(context);
                }
                TextInfoCell cell = (TextInfoCell) convertView;
                // Text is set by position on every bind, because a recycled cell may still hold
                // the other row's text.
                if (position == infoRow) {
                    cell.setText(infoText);
                } else if (position == tipRow) {
                    cell.setText(AndroidUtilities.replaceTags("企业号由企业在 <b>yiyao365管理平台</b> 注册"));
                }
                return cell;
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell cell = (TextSettingsCell) convertView;
                if (position == enterpriseRow) {
                    // The text colour is reset on every bind, since a recycled cell may still
                    // carry the bind row's red.
                    cell.setTextColor(0xFF212121);
                    if (TextUtils.equals("1", enterpriseCode)) {
                        // When bound, the value shows the company code stored in AuthPreferences,
                        // not a value taken from this response.
                        cell.setTextAndValue("企业号", String.format("已绑定(%s)", AuthPreferences.getCompanyCode()), true);
                    } else {
                        cell.setTextAndValue("企业号", "未绑定", true);
                    }
                } else if (position == bindRow) {
                    cell.setTextColor(0xFFE51C23);
                    cell.setText("绑定企业号", true);
                }
                return cell;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            // Positions are checked in the order loading, text, then settings rows, and anything
            // unmatched falls back to type 0.
            if (i == loadingRow) {
                return 1;
            }
            if (i == infoRow || i == tipRow) {
                return 2;
            }
            if (i == enterpriseRow || i == bindRow) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // There are four types, matching the values 0 to 3 from getItemViewType, so ListView
            // recycles views only within a type.
            return 4;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
