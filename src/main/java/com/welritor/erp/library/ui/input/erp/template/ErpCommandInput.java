/*
 * Base template for card input items whose mask starts with "CMD:", linking them to a server
 * command and a search-key lookup. bindItem copies the required flag and mask from the item and
 * parses the mask into a SearchKeyGroup, so isEditable and getConfig reflect the last bound item.
 * init sends an authenticated ExecBillEditItemCmd request to CloudBaseFacade and passes the
 * returned value and message, or "1" with the error text, to the ValueSelectListener.
 * restoreParams forwards a Bundle to the registered CommandListener only once an item is bound.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.common.TableLayoutParser;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.card.input.CardInputUtils;
import com.welritor.erp.library.ui.input.erp.SearchKeyGroup;
import com.welritor.erp.library.ui.input.erp.ValueSelectListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ErpCommandInput extends ItemTemplate<CardInputItem> {
    private boolean required = false;
    private String maskString;
    private SearchKeyGroup searchKeyGroup;
    private CommandListener listener;

    @Override
    public void init(Context context, String cookie_key, String column, String inputinfo, String cmdname, HashMap<String, String> extso, final ValueSelectListener listener) {
        // The fixed keys COLUMN, INPUTINFO and CMDNAME go in first, so putAll lets extso entries
        // with the same keys replace them.
        HashMap hashMap = new HashMap<>();
        hashMap.put("COLUMN", column);
        hashMap.put("INPUTINFO", inputinfo);
        hashMap.put("CMDNAME", cmdname);
        hashMap.putAll(extso);
        ERPDelegate delegate = new ERPDelegate() {
            @Override
            public void run(Object value, Exception e) {
                handleResult((HashMap) value, e);
            }

            public void handleResult(HashMap value, Exception e) {
                if (e == null) {
                    // Keys are upper-cased first so RETURNVALUE and RETURNMSG are found whatever
                    // case the server uses.
                    HashMap<String, String> valueMap = TableLayoutParser.toUpperKeyMap(value);
                    String returnValue = valueMap.get("RETURNVALUE").toString();
                    String returnMsg = valueMap.get("RETURNMSG").toString();
                    listener.onValueSelected(returnValue, returnMsg);
                } else {
                    // On a request error the listener gets "1" as the value and the exception
                    // message as the text.
                    listener.onValueSelected("1", e.getMessage());
                }
            }
        };
        AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create(cookie_key, "CloudBaseFacade", "ExecBillEditItemCmd", hashMap);
        ERPRequestSender.sendRequest(context, cookie_key, request, delegate);
    }

    @Override
    public void restoreParams(Bundle params) {
        // With no bound item nothing is sent, so the listener only ever sees inputs that have an
        // item.
        if (item != null) {
            notifyCommandListener(params);
        }
    }

    @Override
    public void bindItem(CardInputItem item) {
        super.bindItem(item);
        // Copied at bind time; later changes to the item's fields are not seen until bindItem runs
        // again.
        this.required = item.isMust;
        this.maskString = item.maskString;
        // Must come after maskString is set, because buildSearchKeyGroup reads it through
        // isEditable.
        this.searchKeyGroup = buildSearchKeyGroup();
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isEditable() {
        // A null or empty mask means not editable; otherwise only the "CMD:" prefix enables it.
        return TextUtils.isEmpty(maskString) ? false : maskString.startsWith("CMD:");
    }

    @Override
    public CharSequence getHint() {
        return null;
    }

    @Override
    public SearchKeyGroup getConfig() {
        return searchKeyGroup;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    // Parses a mask of the form "CMD:key(col1,col2,...)"
    protected SearchKeyGroup buildSearchKeyGroup() {
        // Example: "CMD:GOODS(CODE,NAME)" gives key "GOODS" with columns CODE and NAME, and
        // "CMD:GOODS()" gives the key with no columns. Without "(" indexOf returns -1 and
        // substring throws, which the catch turns into a null config.
        SearchKeyGroup config;
        try {
            if (isEditable()) {
                int start = maskString.indexOf(":");
                int end = maskString.indexOf("(");
                String searchkey = maskString.substring((start + 1), end);
                // An empty key, as in "CMD:(A)", yields no config at all.
                if (TextUtils.isEmpty(searchkey)) {
                    config = null;
                } else {
                    // The non-greedy group captures only the text inside the first pair of
                    // parentheses.
                    Pattern p = Pattern.compile("\\((.*?)\\)");
                    Matcher m = p.matcher(maskString);
                    String[] columns;
                    if (m.find()) {
                        String fields = m.group(1);
                        // The split keeps spaces, so "A, B" gives "A" and " B".
                        columns = TextUtils.isEmpty(fields) ? new String[0] : fields.split(",");
                    } else {
                        columns = new String[0];
                    }
                    config = new SearchKeyGroup(searchkey, columns);
                }
            } else {
                config = null;
            }
        } catch (Exception e) {
            config = null;
        }
        return config;
    }

    public CharSequence buildTitle() {
        // Without a bound item the title is an empty string.
        return item == null ? "" : CardInputUtils.formatCardInputTitle(item);
    }

    /**
     * The caption shown in the card row: the item title with its required mark.
     */
    public CharSequence getValueText() {
        return buildTitle();
    }

    protected void notifyCommandListener(Bundle arguments) {
        if (listener != null) {
            listener.onCommand(this, arguments);
        }
    }

    public interface CommandListener {
        void onCommand(ErpCommandInput input, Bundle arguments);
    }
}
