/*
 * Holds one column of one table row as an editable text value, together with display and input
 * settings read from the column's extended properties. The constructor resolves the field type,
 * decimal places and properties, then formats the cell as text by type. changeValue and
 * changeValueFromCard clean DECIMAL input to the item's decimal places and keep a sticky isChanged
 * flag. The card edit node reads that flag to decide which columns need formulas.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.text.TextUtils;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.FieldTypeResolver;
import com.welritor.erp.library.common.TableColumns;
import com.welritor.erp.library.ui.input.erp.SelectionOption;
import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashMap;

/**
 * 卡片式输入项数据提供者
 */
public class CardInputItem<T> implements SelectionOption {

    //列序号
    public final int ColumnIndex;
    //列名
    public final String ColName;
    //列的数据类型
    public final String FieldDataType;
    /**
     * Data-select definition from DATASELECTDEFINE; a non-empty value makes isSelect true.
     */
    public String SelectSourceCode;

    /**
     * Input mask from MASKSTRING, or "" when that property is absent.
     */
    public String maskString;
    /**编辑框的内容*/
    private String mValue;
    /**此输入项的标题*/
    public String Caption;
    /**是否启用*/
    public boolean isEnable = false;
    /**是否为表格下放的表*/
    public boolean isBottom = false;
    /**是否提示*/
    public boolean isWarning = false;
    /**隐藏属性*/
    public boolean isHidden = false;
    /**是否必录*/
    public boolean isMust = false;
    /**是否为数据选择输入类型*/
    public boolean isSelect = false;
    /**Cel数据类型值的位数长度*/
    public int DecimalPlaces = 0;
    /**输入项是否发生过改变*/
    public boolean isChanged = false;
    /**最大值*/
    public BigDecimal MaxValue;
    /**最小值*/
    public BigDecimal MinValue;
    /**关联类型*/
    public String Relations;
    /**目标列*/
    public String AimFields;
    /**键值对*/
    public String ComboString;
    /**是否是查询*/
    public int SelectType;
    /**数据选择显示类型*/
    public String SelectShowType;
    /**数据选择窗口形式*/
    public String SelectTextBoxType;
    /**带回的其他列*/
    public String SelectOther;
    /**Tab停留顺序*/
    public int TabIndex;
    /**参照 *///QUOTECOLUMN
    public String SelectQuoteColumns;
    /**公式*/
    public String Formulas;

    /**卡片输入项录入事件监听器*/
    private CardInputItemObserver mCardInputItemObserver;

    /**
     * Decimal places are resolved before the value is read because getDecimalText formats with
     * them; a DECIMAL column without DECIMALPLACES uses 2.
     */
    public CardInputItem(RCPDataTable table, int position, int columnIndex) {

        ColumnIndex = columnIndex;
        ColName = table.GetColumnName(ColumnIndex);
        FieldDataType = FieldTypeResolver.getFieldType(table, ColName);

        if (TextUtils.equals(FieldDataType, "DECIMAL")) {
            //取Cel数据类型位数长度
            String decimalPlaces = TableColumns.getExtendedProperty(table, ColName, "DECIMALPLACES");
            DecimalPlaces = TextUtils.isEmpty(decimalPlaces) ?
                    2 : Integer.parseInt(decimalPlaces);
        }
        formatExtendedPropertity(table.GetColExtendedPropertity(ColumnIndex));

        mValue = null;
        // Checked after the metadata is read but before any cell is accessed, so a negative row
        // index fails without reading a value.
        if (position < 0) {
            throw new ArrayIndexOutOfBoundsException("错误的行索引");
        }
        if (TextUtils.equals("DATE", FieldDataType)) {
            try {
                mValue = CellFormatter.getDateText(table, position, ColName);
            } catch (ParseException e) {
                // A date that fails to parse leaves the value null, which isEmpty treats as empty.
                e.printStackTrace();
            }
        } else if (TextUtils.equals("DECIMAL", FieldDataType)) {
            mValue = CellFormatter.getDecimalText(table, position, ColName, DecimalPlaces);
        } else if (TextUtils.equals("INT", FieldDataType)) {
            mValue = CellFormatter.getIntText(table, position, ColName);
        } else if (TextUtils.equals("BIT", FieldDataType)) {
            mValue = CellFormatter.getPlainText(table, position, ColName);
        } else {
            mValue = CellFormatter.getRawText(table, position, ColName);
        }

        // Loading the cell is not an edit, so the flag starts false.
        isChanged = false;
    }

    /**格式化拓展属性属性项*/
    private void formatExtendedPropertity(HashMap<String, String> extended) {
        // Hidden unless HIDDEN is exactly "0", and required only when ISMUST is exactly "1".
        this.isHidden = !StringHelper.equals(extended.get("HIDDEN"), "0");
        this.isMust = extended.containsKey("ISMUST") && StringHelper.equals(extended.get("ISMUST"), "1");
        String tabIndexAttr = extended.get("TABINDEX");
        // An empty TABINDEX means 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        this.TabIndex = (StringHelper.isNullOrEmpty(tabIndexAttr) ? 0 : Integer.parseInt(tabIndexAttr));

        String captionAttr = extended.get("TITLE");
        // Falls back to the column name when TITLE is empty.
        this.Caption = StringHelper.isNullOrEmpty(captionAttr) ? ColName : captionAttr;
        String lockAttr = extended.get("LOCKED");
        String readonlyAttr = extended.get("READONLY");
        // Either LOCKED or READONLY set to "1" disables input.
        if (StringHelper.equals(lockAttr, "1") || StringHelper.equals(readonlyAttr, "1")) {
            isEnable = false;
        } else {
            isEnable = true;
        }

        //是否为表格下放的表
        String isBottom = extended.get("ISBOTTOMTABLE");
        if (StringHelper.equals(isBottom, "1")) {
            this.isBottom = true;
        } else {
            this.isBottom = false;
        }

        //最大值和最小值
        String maxValueStr = extended.get("MAXVALUE");
        String minValueStr = extended.get("MINVALUE");
        // A missing or non-numeric bound becomes zero.
        if (StringHelper.isNumeric(maxValueStr)) {
            this.MaxValue = new BigDecimal(maxValueStr);
        } else {
            this.MaxValue = BigDecimal.ZERO;
        }
        if (StringHelper.isNumeric(minValueStr)) {
            this.MinValue = new BigDecimal(minValueStr);
        } else {
            this.MinValue = BigDecimal.ZERO;
        }

        //关联属性
        this.Relations = extended.get("RELATION");
        this.AimFields = extended.get("AIMFIELD");

        //公式属性
        this.Formulas = extended.get("FORMULA");

        //键值对
        this.ComboString = extended.get("COMBOSTRING");

        //是否是查询
        String isSql = extended.get("ISSQL");
        // -1 when ISSQL is empty, otherwise parsed as an integer. The card edit node refreshes
        // data-select items whose value is 1, and isDataSelectRefresh accepts 1 or 2.
        this.SelectType = StringHelper.isNullOrEmpty(isSql) ? -1 : Integer.parseInt(isSql);

        //数据选择
        String selectSourceCode = extended.get("DATASELECTDEFINE");
        this.SelectSourceCode = selectSourceCode;
        this.isSelect = StringHelper.isNullOrEmpty(this.SelectSourceCode) ? false : true;
        String selectShowType = extended.get("SHOWTYPE");
        this.SelectShowType = selectShowType;
        String selectTextBoxType = extended.get("TEXTBOXTYPE");
        // Defaults to "0" when TEXTBOXTYPE is empty.
        this.SelectTextBoxType = StringHelper.isNullOrEmpty(selectTextBoxType) ? "0" : selectTextBoxType;
        String selectQuoteColumns = extended.get("QUOTECOLUMN");
        this.SelectQuoteColumns = selectQuoteColumns;
        String selectOther = extended.get("SELECTOTHER");
        this.SelectOther = selectOther;
        //输入掩码属性
        if (extended.containsKey("MASKSTRING")) {
            this.maskString = extended.get("MASKSTRING");
        } else {
            this.maskString = "";
        }
    }

    /**过滤和清洗*/
    private String washValue(String input) {

        // Only DECIMAL values are reformatted to DecimalPlaces; other types pass through unchanged
        // before compare sees them.
        return TextUtils.equals(FieldDataType, "DECIMAL") ?
                CellFormatter.formatDecimal(CellFormatter.toBigDecimal(input), DecimalPlaces) : input;
    }

    /**组件值改变消息通知*/
    public void addCardInputItemObserver(CardInputItemObserver observer) {
        // Only one observer is kept, so a later call replaces the earlier one.
        mCardInputItemObserver = observer;
    }

    /**
     * Clears the warning, stores the cleaned value and notifies the observer with it. isChanged
     * stays true once set: going from "1" to "2" sets it, and a later change back to "1" does not
     * clear it.
     */
    public void changeValue(String str) {
        String value = washValue(str);
        isWarning = false;//告警清除
        isChanged = isChanged || !compare(mValue, value);
        mValue = value;

        if (mCardInputItemObserver != null) {
            mCardInputItemObserver.changeInputValue(value);
        }

    }

    /**数据值变动----从卡片内部回调回来的值变动*/
    public void changeValueFromCard(String str) {
        // Unlike changeValue, keeps isWarning and does not notify the observer, so the card that
        // reported the edit is not called back.
        String value = washValue(str);
        isChanged = isChanged || !compare(mValue, value);
        mValue = value;
    }

    protected boolean compare(String value1, String value2) {
        return TextUtils.equals(value1, value2);
    }

    @Override
    public String getKey() {
        return this.ColName;
    }

    @Override
    public CharSequence getName() {
        return this.Caption;
    }

    /**获取表格内当前行索引的其中某列的数据*/
    public String getValue() {
        return this.mValue;
    }

    public boolean isDataSelectRefresh() {
        // True only for data-select items whose ISSQL was 1 or 2.
        return this.isSelect && (this.SelectType == 1 || this.SelectType == 2);
    }

    public boolean isEmpty() {
        // Null and "" both count as empty, so required-field checks reject both.
        return TextUtils.isEmpty(mValue);
    }

    @Override
    public boolean isEnable() {
        return this.isEnable;
    }

    public boolean needCheckSafe() {
        return isMust && !isHidden;
    }

    public interface CardInputItemObserver<T> {
        void changeInputValue(String value);
    }
}
