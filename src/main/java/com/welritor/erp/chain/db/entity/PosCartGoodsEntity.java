/*
 * Represents one goods line in a point-of-sale cart, holding customer, employee, material, batch,
 * package and monitor-code data, and passed between Android components as a Parcelable. Quantity,
 * unit price, current price and total are BigDecimals: total is recomputed as quantity times
 * current price whenever quantity or current price changes through the update methods, and each
 * monitor-code change sets quantity to the number of codes. Price and quantity getters round to
 * two places half-up. writeToParcel and the private Parcel constructor share one field order, so a
 * change to either must be made in both.
 */
package com.welritor.erp.chain.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welritor.erp.chain.ui.pos.PosCartHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PosCartGoodsEntity implements Parcelable {
    /**
     * Parcelable lookup that rebuilds entries through the private Parcel constructor.
     */
    public static final Creator<PosCartGoodsEntity> CREATOR = new Creator<PosCartGoodsEntity>() {
        @Override
        public PosCartGoodsEntity createFromParcel(Parcel source) {
            return new PosCartGoodsEntity(source);
        }

        @Override
        public PosCartGoodsEntity[] newArray(int size) {
            return new PosCartGoodsEntity[size];
        }
    };

    private static final int SCALE_VALUE = 2;
    /**
     * Defaults to 2; isNew is false for 2, 8 and 16, so a freshly built entity doesn't count as
     * new until state is changed.
     */
    public int state = 2;
    public String guid;
    public String customerNo;
    public String employeeGuid;
    public String employeeCode;
    public String employeeName;
    public String materielGuid;
    public String materielCode;
    public String materielName;
    public String batchNo;
    public String batchNumber;
    public String warehouseGuid;
    public String operatorGuid;
    public String unit;

    public String packageGuid;
    public String packageDesc;

    /**
     * Written as -1 when null and read back as -1, so a null id does not survive a parcel round
     * trip.
     */
    private Long id;
    private boolean isMonitor = false;
    private CharSequence mBlockTitle;
    private CharSequence mBlockSubTitle;
    private String mBlock;
    /**
     * These start null, as do quantity and total; writeToParcel and the rounding getters throw
     * NullPointerException on a null value, so setQuantityAndPriceAndTotal, or setCustomerNo
     * followed by an update call, must run first. Only currPrice enters the total.
     */
    protected BigDecimal unitPrice;
    protected BigDecimal currPrice;
    private BigDecimal quantity;
    private BigDecimal total;
    public int fCount = 0;
    /**
     * Starts at zero so writeToParcel can call toString before any package info is set.
     */
    private BigDecimal singleQuantity = BigDecimal.ZERO;
    private final ArrayList<String> mMonitorCodes = new ArrayList<String>();

    public PosCartGoodsEntity() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; empty decimal strings become zero, and the
     * two block titles go through TextUtils so CharSequence values, not only plain strings, are
     * carried.
     */
    private PosCartGoodsEntity(Parcel source) {
        id = source.readLong();
        customerNo = source.readString();
        guid = source.readString();
        employeeGuid = source.readString();
        employeeCode = source.readString();
        employeeName = source.readString();
        materielGuid = source.readString();
        materielCode = source.readString();
        materielName = source.readString();
        batchNo = source.readString();
        batchNumber = source.readString();
        warehouseGuid = source.readString();
        operatorGuid = source.readString();
        unit = source.readString();
        unitPrice = stringToDecimal(source.readString());
        currPrice = stringToDecimal(source.readString());
        quantity = stringToDecimal(source.readString());
        total = stringToDecimal(source.readString());
        state = source.readInt();
        isMonitor = source.readInt() == 1;
        mBlock = source.readString();
        mBlockTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        mBlockSubTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        packageGuid = source.readString();
        packageDesc = source.readString();
        fCount = source.readInt();
        singleQuantity = stringToDecimal(source.readString());
        mMonitorCodes.clear();
        source.readStringList(mMonitorCodes);
    }

    /**
     * Rounds to two places half-up without changing the field: 1.005 gives 1.01 and 2.344 gives
     * 2.34.
     */
    private BigDecimal formatDecimal(BigDecimal source) {
        return source.setScale(SCALE_VALUE, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Quantity becomes the code count and total follows, e.g. 3 codes at a current price of 9.90
     * give total 29.70.
     */
    private void monitorCodeChange() {
        this.quantity = new BigDecimal(mMonitorCodes.size());
        updateTotal();
    }

    /**
     * Null or empty gives zero; any other non-numeric text throws NumberFormatException.
     */
    private BigDecimal stringToDecimal(String value) {
        return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /**
     * Stored unrounded; rounding happens only when getCurrTotal is read.
     */
    private void updateTotal() {
        this.total = this.quantity.multiply(this.currPrice);
    }

    /**
     * A code already in the list is ignored; otherwise quantity is reset to the list size,
     * replacing any quantity set by hand.
     */
    public void addMonitorCode(String code) {
        if (!isExistMonitorCode(code)) {
            mMonitorCodes.add(code);
            monitorCodeChange();
        }
    }

    public void addOneQuantity() {
        quantity = quantity.add(BigDecimal.ONE);
        updateTotal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean enableEdit() {
        return true;
    }

    public String getBlock() {
        return mBlock;
    }

    public CharSequence getBlockSubTitle() {
        return mBlockSubTitle;
    }

    public CharSequence getBlockTitle() {
        return mBlockTitle;
    }

    public BigDecimal getCurrPrice() {
        return formatDecimal(currPrice);
    }

    public BigDecimal getCurrQuantity() {
        return formatDecimal(quantity);
    }

    /**
     * Unlike the other getters, this writes the rounded value back into total, so a later
     * writeToParcel sends the rounded figure.
     */
    public BigDecimal getCurrTotal() {
        total = formatDecimal(total);
        return total;
    }

    /**
     * Formats as name(code), e.g. "A(01)"; a null part prints as "null".
     */
    public String getGroup() {
        return String.format("%s(%s)", employeeName, employeeCode);
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the live list; edits made through it bypass monitorCodeChange, so quantity and total
     * don't follow them.
     */
    public ArrayList<String> getMonitorCodeList() {
        return mMonitorCodes;
    }

    public String getMonitorCodeString() {
        return PosCartHelper.joinWithComma(mMonitorCodes);
    }

    public int getMonitorCodesCount() {
        return mMonitorCodes == null ? 0 : mMonitorCodes.size();
    }

    public BigDecimal getSingleQuantity() {
        return formatDecimal(singleQuantity);
    }

    public BigDecimal getUnitPrice() {
        return formatDecimal(unitPrice);
    }

    public boolean isExistMonitorCode(String code) {
        return mMonitorCodes != null && mMonitorCodes.contains(code);
    }

    public void isMonitor(boolean monitor) {
        this.isMonitor = monitor;
    }

    public boolean isMonitor() {
        return isMonitor;
    }

    public boolean isNew() {
        return (state != 16) && (state != 8) && (state != 2);
    }

    /**
     * After removing the code, quantity is reset to the remaining count only when it is not
     * negative: codes [a, b] with a removed leave quantity 1; a negative quantity is left as it
     * was.
     */
    public void removeMonitorCode(String code) {
        if (isExistMonitorCode(code)) {
            mMonitorCodes.remove(code);
            if (quantity.compareTo(BigDecimal.ZERO) != -1) {
                monitorCodeChange();
            }
        }
    }

    public void setBlock(String block) {
        mBlock = block;
    }

    public void setBlockSubTitle(CharSequence blockSubTitle) {
        mBlockSubTitle = blockSubTitle;
    }

    public void setBlockTitle(CharSequence blockTitle) {
        mBlockTitle = blockTitle;
    }

    /**
     * Also zeroes quantity, unitPrice and currPrice, but leaves total as it was until the next
     * update call recomputes it.
     */
    public void setCustomerNo(Long id, String customerNo) {
        this.id = id;
        this.customerNo = customerNo;
        quantity = BigDecimal.ZERO;
        unitPrice = BigDecimal.ZERO;
        currPrice = BigDecimal.ZERO;
    }

    public void setEmployee(String guid, String code, String name) {
        employeeGuid = guid;
        employeeCode = code;
        employeeName = name;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMateriel(String guid, String code, String name, String warehouseGuid, String unit) {
        materielGuid = guid;
        materielCode = code;
        materielName = name;
        this.warehouseGuid = warehouseGuid;
        this.unit = unit;
    }

    public void setMaterielBatch(String batchNo, String batchNumber) {
        this.batchNo = batchNo;
        this.batchNumber = batchNumber;
    }

    /**
     * A null or empty list only clears the codes; quantity and total keep their previous values
     * because monitorCodeChange isn't called.
     */
    public void setMaterielMonitorCodes(ArrayList<String> codes) {
        mMonitorCodes.clear();
        if ((codes != null) && (codes.size() > 0)) {
            mMonitorCodes.addAll(codes);
            monitorCodeChange();
        }
    }

    public void setOperator(String guid) {
        operatorGuid = guid;
    }

    public void setPackageInfo(String guid, String name, int factoryCount, String singleQuantity) {
        packageGuid = guid;
        packageDesc = name;
        fCount = factoryCount;
        this.singleQuantity = stringToDecimal(singleQuantity);
    }

    /**
     * The unitPrice argument feeds both unitPrice and currPrice, and total is stored as given
     * rather than recomputed, so it can differ from quantity times price.
     */
    public void setQuantityAndPriceAndTotal(String quantity, String unitPrice, String total) {
        this.quantity = stringToDecimal(quantity);
        this.unitPrice = stringToDecimal(unitPrice);
        this.currPrice = stringToDecimal(unitPrice);
        this.total = stringToDecimal(total);
    }

    public void setSingleQuantity(String value) {
        this.singleQuantity = stringToDecimal(value);
    }

    /**
     * Changes the base price only; total, which uses currPrice, is not touched.
     */
    public void setUnitPrice(String value) {
        this.unitPrice = stringToDecimal(value);
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Sets the price used for totals and recomputes total at once; a null argument throws in
     * updateTotal.
     */
    public void updateCurrPrice(BigDecimal currPrice) {
        this.currPrice = currPrice;
        this.updateTotal();
    }

    public void updateCurrQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        this.updateTotal();
    }

    /**
     * Must stay in the same order as the Parcel constructor. BigDecimal.toString may use exponent
     * form such as 1E+3, which new BigDecimal on the reading side accepts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id == null ? -1 : id);
        dest.writeString(customerNo);
        dest.writeString(guid);
        dest.writeString(employeeGuid);
        dest.writeString(employeeCode);
        dest.writeString(employeeName);
        dest.writeString(materielGuid);
        dest.writeString(materielCode);
        dest.writeString(materielName);
        dest.writeString(batchNo);
        dest.writeString(batchNumber);
        dest.writeString(warehouseGuid);
        dest.writeString(operatorGuid);
        dest.writeString(unit);
        dest.writeString(unitPrice.toString());
        dest.writeString(currPrice.toString());
        dest.writeString(quantity.toString());
        dest.writeString(total.toString());
        dest.writeInt(state);
        dest.writeInt(isMonitor ? 1 : 0);
        dest.writeString(mBlock);
        TextUtils.writeToParcel(mBlockTitle, dest, flags);
        TextUtils.writeToParcel(mBlockSubTitle, dest, flags);
        dest.writeString(packageGuid);
        dest.writeString(packageDesc);
        dest.writeInt(fCount);
        dest.writeString(singleQuantity.toString());
        dest.writeStringList(mMonitorCodes);
    }
}
