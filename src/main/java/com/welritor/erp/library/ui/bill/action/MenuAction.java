/*
 * Describes one bill menu command. A Builder fills its fields, normalizing the hidden flag and
 * switching off the alert check for two specific exec values, and build copies them into a
 * MenuAction whose constructor is private. toBundle and fromBundle carry the same fields, the
 * command state and the free-form params map through an Android Bundle under matching keys, so an
 * action can be rebuilt after being passed along. A built action adds itself as a sub-item of an
 * ActionBarMenuItem. Its execValue or procName can be parsed on demand into a FacadeSpec or
 * DataSelectSpec when it carries the matching prefix.
 */
package com.welritor.erp.library.ui.bill.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuAction {
    public int id;

    public String name;
    /**
     * This field defaults to false, but Builder starts with true and build always copies the
     * builder's value, so actions made by a Builder get true unless a caller sets it otherwise.
     */
    public boolean needCheckRight;
    public String rightModeGuid;
    public String prompt;
    public String execValue;
    public String procName;
    /**
     * build always overwrites this default with the builder's value, which also starts as true.
     */
    public boolean needCheckAlert = true;
    public String prefExecProcName;
    /**
     * The builder has no setter for this value; it is set after build through the package-private
     * setCommandState, and toBundle writes it back out.
     */
    private int commandState = 0;
    /**
     * Extra key/value pairs, filled after build by putParam; getParams hands out a copy, so only
     * putParam changes this map.
     */
    private final HashMap<String, String> params = new HashMap<>();
    private String commandStatus;
    /**
     * Holds the value already normalized by Builder.setHiddenFlag; isHidden is true only when it
     * equals "1".
     */
    private String hiddenFlag;

    private MenuAction() {
    }

    /**
     * Rebuilds an action written by toBundle. Missing string keys come back null and missing
     * booleans come back false, so a bundle without needCheckAlert yields false rather than the
     * builder's default of true.
     */
    public static MenuAction fromBundle(Bundle args) {
        Builder builder = new Builder(args.getInt("id"));
        builder.setName(args.getString("name"));
        builder.setPrompt(args.getString("prompt"));
        builder.setExecValue(args.getString("execValue"));
        builder.setNeedCheckRight(args.getBoolean("needCheckRight"));
        builder.setRightModeGuid(args.getString("rightModeGuid"));
        builder.setProcName(args.getString("procName"));
        builder.setPrefExecProcName(args.getString("prefExecProcName"));
        // This runs after setExecValue, so the stored flag overrides the false that setExecValue
        // forces for its two special exec values.
        builder.setNeedCheckAlert(args.getBoolean("needCheckAlert"));
        builder.setCommandStatus(args.getString("commandStatus"));
        // The stored value was already normalized, so passing it through setHiddenFlag again
        // leaves "0" and "1" unchanged.
        builder.setHiddenFlag(args.getString("isHidden"));
        Bundle paramsBundle = args.getBundle("params");
        MenuAction action = builder.build();
        // Params are copied in after build because the builder has no params field; each entry is
        // read back as a string, matching how toBundle wrote it.
        for (String key : paramsBundle.keySet()) {
            action.putParam(key, paramsBundle.getString(key));
        }
        action.setCommandState(args.getInt("commandState"));
        return action;
    }

    /**
     * Writes every field under the keys fromBundle reads. The params map goes into a nested
     * bundle, which is written even when empty, so fromBundle always finds it.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("name", name);
        bundle.putString("prompt", prompt);
        bundle.putString("execValue", execValue);
        bundle.putBoolean("needCheckRight", needCheckRight);
        bundle.putString("rightModeGuid", rightModeGuid);
        bundle.putString("procName", procName);
        bundle.putString("prefExecProcName", prefExecProcName);
        bundle.putBoolean("needCheckAlert", needCheckAlert);
        bundle.putString("commandStatus", commandStatus);
        bundle.putInt("commandState", this.commandState);
        bundle.putString("isHidden", hiddenFlag);
        Bundle paramsBundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramsBundle.putString(entry.getKey(), entry.getValue());
        }
        bundle.putBundle("params", paramsBundle);
        return bundle;
    }

    final void setCommandState(int commandState) {
        this.commandState = commandState;
    }

    public void addToMenu(ActionBarMenuItem menuItem) {
        menuItem.addSubItem(id, prompt, 0);
    }

    /**
     * Offsets the sub-item id by position, so the item's id no longer equals this action's id; for
     * example, id 100 at position 2 adds a sub-item with id 102.
     */
    public void addToMenuAt(ActionBarMenuItem menuItem, int position) {
        menuItem.addSubItem(id + position, prompt, 0);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * TextUtils.equals accepts null, and a flag kept as unrecognized text such as "yes" counts as
     * not hidden.
     */
    public boolean isHidden() {
        return TextUtils.equals("1", hiddenFlag);
    }

    /**
     * Returns a shallow clone, so callers can add or remove entries without touching this action's
     * map.
     */
    public HashMap<String, String> getParams() {
        return (HashMap<String, String>) params.clone();
    }

    /**
     * True only for a non-empty execValue that starts with the FACADE: prefix; parseFacade relies
     * on this check.
     */
    public boolean isFacade() {
        if (!TextUtils.isEmpty(execValue)) {
            return execValue.startsWith("FACADE:");
        }
        return false;
    }

    /**
     * Splits execValue at the first colon, the first dot and the first opening parenthesis. For
     * "FACADE:Order.save(a,b)" the indexes are 6, 12 and 17, giving entity "Order", method "save"
     * and params [A, B]. Returns null when the value is not a facade or the entity or method part
     * is empty, or when a missing dot or parenthesis makes substring throw.
     */
    public FacadeSpec parseFacade() {
        FacadeSpec facadeSpec = null;
        if (isFacade()) {
            try {
                int idx1 = this.execValue.indexOf(":");
                int idx2 = this.execValue.indexOf(".");
                int idx3 = this.execValue.indexOf("(");
                String entityName = this.execValue.substring(idx1 + 1, idx2);
                if (TextUtils.isEmpty(entityName)) {
                    facadeSpec = null;
                } else {
                    String methodName = this.execValue.substring(idx2 + 1, idx3);
                    if (TextUtils.isEmpty(methodName)) {
                        facadeSpec = null;
                    } else {
                        String[] parmStrs = new String[]{};
                        // The lazy group takes the text up to the first closing parenthesis; empty
                        // parentheses leave parmStrs empty.
                        Pattern pattern = Pattern.compile("\\((.*?)\\)");
                        Matcher matcher = pattern.matcher(this.execValue);
                        if (matcher.find()) {
                            String parmsStr = matcher.group(1);
                            if (!TextUtils.isEmpty(parmsStr)) {
                                // String.split drops trailing empty entries and does not trim, so
                                // "a, b" yields "a" and " b".
                                parmStrs = parmsStr.split(",");
                            }
                        }
                        facadeSpec = new FacadeSpec(entityName, methodName, parmStrs);
                    }
                }
            } catch (Exception e) {
                // a malformed value yields no spec
            }
        }
        return facadeSpec;
    }


    /**
     * Parsed facade call made of an entity name, a method name and upper-cased parameter entries,
     * with empty entries dropped.
     */
    public static class FacadeSpec {

        public final List<String> params = new ArrayList<>();
        public final String entityName;
        public final String methodName;

        public FacadeSpec(String entityName, String methodName, String[] params) {
            this.entityName = entityName;
            this.methodName = methodName;
            if (params != null && params.length > 0) {
                for (String param : params) {
                    if (!TextUtils.isEmpty(param)) {
                        // Empty entries are skipped and the rest are upper-cased, so "a,,b"
                        // produces [A, B].
                        this.params.add(param.toUpperCase());
                    }
                }
            }
        }
    }

    public boolean isDataSelect() {
        if (!TextUtils.isEmpty(procName)) {
            return procName.startsWith("DATASELECT:");
        }
        return false;
    }

    /**
     * Follows the same scheme as parseFacade but reads procName and has no method part.
     * "DATASELECT:Items(x)" has its colon at 10 and its parenthesis at 16, giving name "Items" and
     * params [X]. Without an opening parenthesis, substring throws and the result is null.
     */
    public DataSelectSpec parseDataSelect() {
        DataSelectSpec dataSelectSpec = null;
        if (isDataSelect()) {
            try {
                int idx1 = procName.indexOf(":");
                int idx2 = procName.indexOf("(");
                String name = procName.substring(idx1 + 1, idx2);
                if (TextUtils.isEmpty(name)) {
                    dataSelectSpec = null;
                } else {
                    String[] parmStrs = new String[]{};
                    Pattern pattern = Pattern.compile("\\((.*?)\\)");
                    Matcher matcher = pattern.matcher(procName);
                    if (matcher.find()) {
                        String parmsStr = matcher.group(1);
                        if (!TextUtils.isEmpty(parmsStr)) {
                            parmStrs = parmsStr.split(",");
                        }
                    }
                    dataSelectSpec = new DataSelectSpec(name, parmStrs);
                }
            } catch (Exception e) {
                // a malformed value yields no spec
            }
        }
        return dataSelectSpec;
    }

    /**
     * Parsed data-select call made of a name plus upper-cased, non-empty parameter entries.
     */
    public static class DataSelectSpec {
        public final List<String> params = new ArrayList<>();
        public final String name;

        public DataSelectSpec(String name, String[] params) {
            this.name = name;
            if (params != null && params.length > 0) {
                for (String param : params) {
                    if (!TextUtils.isEmpty(param)) {
                        this.params.add(param.toUpperCase());
                    }
                }
            }
        }
    }

    /**
     * Collects the fields for one action; needCheckRight and needCheckAlert both start as true.
     */
    public static class Builder {
        private String name;
        private String prompt;
        private boolean needCheckRight = true;
        private String rightModeGuid;
        private boolean needCheckAlert = true;
        private String execValue;
        private String procName;
        private int id;
        private String prefExecProcName;
        private String commandStatus;
        private String hiddenFlag;

        public Builder(int id) {
            this.id = id;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPrompt(String prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder setNeedCheckRight(boolean needCheckRight) {
            this.needCheckRight = needCheckRight;
            return this;
        }

        public Builder setNeedCheckAlert(boolean needCheckAlert) {
            this.needCheckAlert = needCheckAlert;
            return this;
        }

        public Builder setExecValue(String execValue) {
            this.execValue = execValue;
            // For either of these two exact exec values the alert check is switched off; a later
            // setNeedCheckAlert call can turn it back on.
            if (TextUtils.equals(execValue, "新增()") || TextUtils.equals(execValue, "修改()")) {
                this.needCheckAlert = false;
            }
            return this;
        }

        public Builder setRightModeGuid(String rightModeGuid) {
            this.rightModeGuid = rightModeGuid;
            return this;
        }

        public Builder setProcName(String procName) {
            this.procName = procName;
            return this;
        }

        public Builder setPrefExecProcName(String prefExecProcName) {
            this.prefExecProcName = prefExecProcName;
            return this;
        }

        public Builder setCommandStatus(String commandStatus) {
            this.commandStatus = commandStatus;
            return this;
        }

        /**
         * Normalizes the flag: null or empty becomes "0", "true" and "false" in any case become
         * "1" and "0", and any other text such as "1" is kept as given.
         */
        public Builder setHiddenFlag(String hiddenFlag) {
            this.hiddenFlag = hiddenFlag;
            if (!TextUtils.isEmpty(hiddenFlag)) {
                if (hiddenFlag.equalsIgnoreCase("false")) {
                    this.hiddenFlag = "0";
                } else if (hiddenFlag.equalsIgnoreCase("true")) {
                    this.hiddenFlag = "1";
                }
            } else {
                this.hiddenFlag = "0";
            }

            return this;
        }

        /**
         * Copies every builder field into a fresh action; params and the command state are not
         * part of the builder, so they start empty and 0.
         */
        public MenuAction build() {
            MenuAction action = new MenuAction();
            action.id = this.id;
            action.name = name;
            action.prompt = prompt;
            action.needCheckRight = needCheckRight;
            action.rightModeGuid = rightModeGuid;
            action.execValue = execValue;
            action.needCheckAlert = needCheckAlert;
            action.procName = procName;
            action.prefExecProcName = prefExecProcName;
            action.commandStatus = commandStatus;
            action.hiddenFlag = hiddenFlag;
            return action;
        }
    }
}
