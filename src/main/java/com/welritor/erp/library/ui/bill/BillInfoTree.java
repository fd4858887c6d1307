/*
 * Loads a tree source by name from the ERP service and turns the returned table into a flat list
 * of nodes. loadTree sends a GetInfoTreeSource request with sourceName. Its delegate records the
 * source code and main key from the result's properties, converts the rows with buildNodes and
 * hands them to the callback, or passes the error message to onError. getSourceCode and getMainKey
 * return null until a load succeeds with a non-null table.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形结构
 */
public class BillInfoTree {
    private String sourceName;

    private String sourceCode;
    private String mainKey;

    public BillInfoTree(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * When the table has rows, a "全部" node with level -1 and an empty value comes first. Each row
     * then gives a node from its LEVEL, its NAME and the column named by the table's Keyword
     * property. An empty LEVEL counts as 0, while non-numeric text makes Integer.parseInt throw. A
     * null or empty table gives an empty list, and every node starts unselected.
     */
    private static List<BillTreeNode> buildNodes(RCPDataTable table) {
        List<BillTreeNode> nodes = new ArrayList<>();
        if (table != null) {
            final String keyFieldName = table.GetExtendedPropertity("Keyword");
            int count = table.RowsCount();
            if (count > 0) {
                nodes.add(new BillTreeNode(false, -1, "全部", ""));
            }
            for (int i = 0; i < count; i++) {
                String levelStr = CellFormatter.getCellString(table, i, "LEVEL");
                int level = TextUtils.isEmpty(levelStr) ? 0 : Integer.parseInt(levelStr);
                String name = CellFormatter.getCellString(table, i, "NAME");
                String key = CellFormatter.getCellString(table, i, keyFieldName);
                nodes.add(new BillTreeNode(false, level, name, key));
            }
        }
        return nodes;
    }

    public String getMainKey() {
        return mainKey;
    }

    public void loadTree(Context context, final BillTreeCallback callback) {
        ERPDelegate delegate = new ERPDelegate() {
            public void handleResult(RCPDataTable result, Exception error) {
                if (error != null) {
                    if (callback != null) {
                        callback.onError(error.getMessage());
                    }
                } else {
                    if (result != null) {
                        // Stored on this instance, so the getters reflect the latest successful
                        // load.
                        sourceCode = result.GetExtendedPropertity("SOURCECODE");
                        mainKey = result.GetExtendedPropertity("MAINKEY");
                    }
                    List<BillTreeNode> items = buildNodes(result);
                    if (callback != null) {
                        callback.onLoaded(items);
                    }
                }
            }

            @Override
            public void run(Object result, Exception ex) {
                // The delegate receives an untyped result, so it is cast to RCPDataTable before
                // handling.
                handleResult((RCPDataTable) result, ex);
            }
        };
        ERPRequestSender.sendRequest(context, AuthenticatedERPProtocol.create("CloudBaseFacade", "GetInfoTreeSource", sourceName), delegate);
    }

    public String getSourceCode() {
        return sourceCode;
    }


    public void cancel() {
    }

    /**
     * Each handled result calls one of these: onError when the request failed, onLoaded otherwise.
     */
    public interface BillTreeCallback {
        void onLoaded(List<BillTreeNode> nodes);

        void onError(String message);
    }

    public static class BillTreeNode {
        public final boolean selected;
        /**
         * Depth taken from the LEVEL column; -1 only for the leading "全部" node.
         */
        public final int level;
        public final CharSequence name;
        public final String value;

        public BillTreeNode(boolean selected, int level, String name, String value) {
            this.selected = selected;
            this.level = level;
            this.name = name;
            this.value = value;
        }
    }
}
