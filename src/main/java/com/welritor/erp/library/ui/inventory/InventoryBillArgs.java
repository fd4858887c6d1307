/*
 * Holds the settings of one inventory bill as immutable fields read from a Bundle, and turns them
 * back into a Bundle through the nested builder. Every key that is absent gets a default. Stock
 * code and name fall back to the scope values. Form falls back to "FORM_PD". Import and
 * reset-confirm default to true, and the other flags default to false. isImportEnabled combines
 * the form and the import flag, so any check form disables import whatever the flag says.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.text.TextUtils;

public class InventoryBillArgs {
    public final String billNo;
    public final String billName;
    public final String scopeCode;
    public final String scopeName;
    public final String showBookQuantity;
    public final String modeText;
    public final String type;
    public final int mode;
    public final String deviceCode;
    public final boolean enableDecimalCount;
    public final boolean bookQuantityAutoInput;
    public final String form;
    public final boolean enableCompletedAction;
    public final String stockCode;
    public final String stockName;
    public final boolean enableResetConfirm;
    /**
     * Private, unlike the other flags, so callers read it only through isImportEnabled, which
     * applies the check-form override.
     */
    private final boolean enableImportBill;

    public InventoryBillArgs(Bundle bundle) {
        this.billNo = bundle.getString("inventory_bill_no", "");
        this.billName = bundle.getString("inventory_bill_name", "");
        this.scopeCode = bundle.getString("inventory_scope_code", "");
        this.scopeName = bundle.getString("inventory_scope_name", "");
        // A present key wins even when its value is null, since getString then gives "". Example:
        // a bundle with scope code "S1" and no stock key gives a stock code of "S1". The same
        // bundle with a null stock entry gives "".
        if (bundle.containsKey("inventory_stock_code")) {
            this.stockCode = bundle.getString("inventory_stock_code", "");
        } else {
            this.stockCode = scopeCode;
        }
        if (bundle.containsKey("inventory_stock_name")) {
            this.stockName = bundle.getString("inventory_stock_name", "");
        } else {
            this.stockName = scopeName;
        }
        this.showBookQuantity = bundle.getString("inventory_show_book_quantity", "");
        this.modeText = bundle.getString("inventory_mode_text", "");
        this.type = bundle.getString("inventory_type", "");
        this.mode = bundle.getInt("inventory_mode", 0);
        this.deviceCode = bundle.getString("inventory_device_code", "");

        // getBoolean already returns the given default for a missing key, so these containsKey
        // branches give the same values as a plain getBoolean call.
        if (bundle.containsKey("inventory_enable_decimal_count")) {
            this.enableDecimalCount = bundle.getBoolean("inventory_enable_decimal_count", false);
        } else {
            this.enableDecimalCount = false;
        }

        if (bundle.containsKey("inventory_bookquantity_autoinput")) {
            this.bookQuantityAutoInput = bundle.getBoolean("inventory_bookquantity_autoinput", false);
        } else {
            this.bookQuantityAutoInput = false;
        }

        if (bundle.containsKey("inventory_form")) {
            this.form = bundle.getString("inventory_form", "FORM_PD");
        } else {
            this.form = "FORM_PD";
        }

        // Unlike the inventory_ keys, these three flags are stored under keys without the
        // "inventory_" prefix; the builder uses the same keys.
        if (bundle.containsKey("enable_import_bill")) {
            this.enableImportBill = bundle.getBoolean("enable_import_bill", true);
        } else {
            this.enableImportBill = true;
        }

        if (bundle.containsKey("enable_reset_confirm")) {
            this.enableResetConfirm = bundle.getBoolean("enable_reset_confirm", true);
        } else {
            this.enableResetConfirm = true;
        }

        if (bundle.containsKey("enable_completed_action")) {
            this.enableCompletedAction = bundle.getBoolean("enable_completed_action", false);
        } else {
            this.enableCompletedAction = false;
        }
    }

    /**
     * Reads the nested bundle under "inventory_bill_entity". If that entry is missing, the
     * constructor gets null and throws a NullPointerException on its first getString.
     */
    public static InventoryBillArgs fromBundle(Bundle bundle) {
        Bundle argsBundle = bundle.getBundle("inventory_bill_entity");
        return new InventoryBillArgs(argsBundle);
    }

    /**
     * Example: form "FORM_CHECK" with the import flag true gives false. Form "FORM_PD" with the
     * flag true gives true.
     */
    public boolean isImportEnabled() {
        if (isCheckForm()) {
            return false;
        } else {
            return enableImportBill;
        }
    }

    public boolean isCheckForm() {
        return TextUtils.equals("FORM_CHECK", form);
    }

    /**
     * Only fields that have a builder setter are written. enableImportBill and enableResetConfirm
     * are left out, so an object rebuilt from this bundle has both at their default of true.
     */
    public Bundle toBundle() {
        return new InventoryBillArgsBuilder()
                .setBillNo(billNo)
                .setBillName(billName)
                .setScopeCode(scopeCode)
                .setScopeName(scopeName)
                .setStockCode(stockCode)
                .setStockName(stockName)
                .setModeText(modeText)
                .setShowBookQuantity(showBookQuantity)
                .setType(type)
                .setMode(mode)
                .setDeviceCode(deviceCode)
                .setEnableDecimalCount(enableDecimalCount)
                .setBookQuantityAutoInput(bookQuantityAutoInput)
                .setForm(form)
                .setEnableCompletedAction(enableCompletedAction)
                .build();
    }

    /**
     * Fills one Bundle through chained setters, using the same keys the constructor reads.
     */
    public static class InventoryBillArgsBuilder {

        private final Bundle bundle;

        public InventoryBillArgsBuilder() {
            this.bundle = new Bundle();
        }

        /**
         * Returns the builder's own bundle, not a copy, so setters called after build also change
         * the bundle already returned.
         */
        public Bundle build() {
            return bundle;
        }

        public InventoryBillArgsBuilder setMode(int mode) {
            this.bundle.putInt("inventory_mode", mode);
            return this;
        }

        public InventoryBillArgsBuilder setBillNo(String billNo) {
            this.bundle.putString("inventory_bill_no", billNo);
            return this;
        }

        public InventoryBillArgsBuilder setEnableDecimalCount(boolean enableDecimalCount) {
            this.bundle.putBoolean("inventory_enable_decimal_count", enableDecimalCount);
            return this;
        }

        public InventoryBillArgsBuilder setBillName(String billName) {
            this.bundle.putString("inventory_bill_name", billName);
            return this;
        }

        public InventoryBillArgsBuilder setBookQuantityAutoInput(boolean bookQuantityAutoInput) {
            this.bundle.putBoolean("inventory_bookquantity_autoinput", bookQuantityAutoInput);
            return this;
        }

        public InventoryBillArgsBuilder setScopeCode(String scopeCode) {
            this.bundle.putString("inventory_scope_code", scopeCode);
            return this;
        }

        public InventoryBillArgsBuilder setEnableCompletedAction(boolean enableCompletedAction) {
            this.bundle.putBoolean("enable_completed_action", enableCompletedAction);
            return this;
        }
        public InventoryBillArgsBuilder setScopeName(String scopeName) {
            this.bundle.putString("inventory_scope_name", scopeName);
            return this;
        }

        public InventoryBillArgsBuilder setStockCode(String stockCode) {
            this.bundle.putString("inventory_stock_code", stockCode);
            return this;
        }

        public InventoryBillArgsBuilder setStockName(String stockName) {
            this.bundle.putString("inventory_stock_name", stockName);
            return this;
        }

        public InventoryBillArgsBuilder setShowBookQuantity(String showBookQuantity) {
            this.bundle.putString("inventory_show_book_quantity", showBookQuantity);
            return this;
        }

        public InventoryBillArgsBuilder setModeText(String modeText) {
            this.bundle.putString("inventory_mode_text", modeText);
            return this;
        }

        public InventoryBillArgsBuilder setType(String type) {
            this.bundle.putString("inventory_type", type);
            return this;
        }

        public InventoryBillArgsBuilder setDeviceCode(String deviceCode) {
            this.bundle.putString("inventory_device_code", deviceCode);
            return this;
        }

        public InventoryBillArgsBuilder setForm(String form) {
            this.bundle.putString("inventory_form", form);
            return this;
        }
    }
}
