/*
 * Holds one editable cell of a bill card. The constructor reads the column's name, type and
 * extended properties from an RCPDataTable, stores the cell value, then builds the display text.
 * The extended properties set editability, visibility, required flag, bounds, decimal places and
 * whether the column is a shared-query selection. For selection columns, setValue and
 * setSelectValue put the value into Guid, Code or Name as SelectTextBoxType says, and Value
 * mirrors that field. Callers must call formatItemInfoText after changing a value to refresh Text.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class EditCardColumn {
    //其他属性
    public CharSequence Text;
    public CharSequence Caption;//表头
    public boolean isEnable = false;//是否可编辑
    public int TabIndex;//顺序
    public boolean isBottom = false;//底部单据识别
    public boolean isWarning = false;//对应界面控件标识是否警告
    public boolean isHidden = false;//列隐藏
    //扩展属性
    public int FieldMark;//字段标识
    public boolean isMust = false;//是否必填
    public BigDecimal MaxValue;//最大值
    public BigDecimal MinValue;//最小值
    public String Relations;//取代关系
    public String AimFields;//目标字段
    public String Formulas;//公式
    public String ComboString;//组合取值
    public int SelectType;//选择类型
    public String SelectSourceCode;//选择数据源
    public String SelectShowType;//选择显示方式
    public String SelectTextBoxType;//选择文本框内容，为编号或名称
    public String SelectQuoteColumns;//级联显示
    public String SelectOther;//其他选择功能
    public String Guid = "";//用于共享查询，关联值
    public String Code = "";//共享查询 显示编号
    public String Name = "";//共享查询 显示名称
    public boolean isSelect = false;//是否为共享查询
    //字段值
    public int DecimalPlaces = 0;
    public boolean isChanged = false;
    //列类型
    public int ColumnIndex;
    public String Columnname;//列名
    public String DataType;//类型
    private Object Value;

    /**
     * 类初始化
     *
     * @param table 传输表结构
     * @param row   行索引
     * @param col   列索引
     */
    public EditCardColumn(RCPDataTable table, int row, int col) {
        ColumnIndex = col;
        Columnname = table.GetColumnName(ColumnIndex);
        DataType = table.GetDataType(ColumnIndex);
        formatExtendedPropertity(table.GetColExtendedPropertity(ColumnIndex));
        setValue(table.GetDataCell(row, col));
        isChanged = false;
        formatItemInfoText();
    }

    /**
     * Only FieldMark 1 or 2 is compared. Both values are parsed to BigDecimal, with empty treated
     * as zero, and rounded half-up to 4 places. Old "1.00004" and new "1" both give 1.0000, so no
     * change; "1.00005" gives 1.0001, a change. Every other FieldMark reports false. Non-numeric
     * text makes the BigDecimal constructor throw NumberFormatException.
     */
    private boolean checkValueChanged(Object newValue) {
        boolean r = false;
        if (FieldMark == 2 || FieldMark == 1) {
            String newStr = StringHelper.obj2Strchar(newValue);
            BigDecimal curr = StringHelper.isNullOrEmpty(newStr) ? BigDecimal.ZERO : new BigDecimal(newStr);
            String oldStr = StringHelper.obj2Strchar(Value);
            BigDecimal old = StringHelper.isNullOrEmpty(oldStr) ? BigDecimal.ZERO : new BigDecimal(oldStr);
            r = curr.setScale(4, BigDecimal.ROUND_HALF_UP).compareTo(old.setScale(4, BigDecimal.ROUND_HALF_UP)) != 0;
        }
        return r;
    }

    /**
     * A flag is true only when its entry equals "1". Integer.parseInt throws on non-numeric
     * FIELDTAG, TABINDEX, DECIMALPLACES or ISSQL entries.
     */
    private void formatExtendedPropertity(HashMap<String, String> map) {
        isHidden = StringHelper.equals(map.get("HIDDEN"), "1");
        isMust = map.containsKey("ISMUST") ? StringHelper.equals(map.get("ISMUST"), "1") : false;
        String _FieldMark = map.get("FIELDTAG");
        FieldMark = StringHelper.isNullOrEmpty(_FieldMark) ? 0 : Integer.parseInt(_FieldMark);

        String _TabIndex = map.get("TABINDEX");
        TabIndex = StringHelper.isNullOrEmpty(_TabIndex) ? 0 : Integer.parseInt(_TabIndex);

        String _DecimalPlaces = map.get("DECIMALPLACES");
        DecimalPlaces = StringHelper.isNullOrEmpty(_DecimalPlaces) ? 0 : Integer.parseInt(_DecimalPlaces);

        String _Caption = map.get("TITLE");
        Caption = StringHelper.isNullOrEmpty(_Caption) ? Columnname : _Caption;

        String l = map.get("LOCKED");
        String ro = map.get("READONLY");
        // Either LOCKED or READONLY set to "1" is enough to make the cell read-only.
        if (StringHelper.equals(l, "1") || StringHelper.equals(ro, "1")) {
            isEnable = false;
        } else {
            isEnable = true;
        }

        if (StringHelper.equals(map.get("ISBOTTOMTABLE"), "1")) {
            isBottom = true;
        } else {
            isBottom = false;
        }

        String Max, Min;
        Max = map.get("MAXVALUE");
        Min = map.get("MINVALUE");
        // A missing or non-numeric bound becomes zero, so a zero bound cannot be told apart from
        // an absent one.
        if (StringHelper.isNumeric(Max)) {
            MaxValue = new BigDecimal(Max);
        } else {
            MaxValue = BigDecimal.ZERO;
        }
        if (StringHelper.isNumeric(Min)) {
            MinValue = new BigDecimal(Min);
        } else {
            MinValue = BigDecimal.ZERO;
        }

        Relations = map.get("RELATION");
        AimFields = map.get("AIMFIELD");
        Formulas = map.get("FORMULA");
        ComboString = map.get("COMBOSTRING");

        String _type = map.get("ISSQL");
        // SelectType is -1 when ISSQL is absent. Only a non-empty DATASELECTDEFINE makes the
        // column a selection.
        SelectType = StringHelper.isNullOrEmpty(_type) ? -1 : Integer.parseInt(_type);
        SelectSourceCode = map.get("DATASELECTDEFINE");
        isSelect = StringHelper.isNullOrEmpty(SelectSourceCode) ? false : true;
        SelectShowType = map.get("SHOWTYPE");
        SelectTextBoxType = map.get("TEXTBOXTYPE");
        // An empty TEXTBOXTYPE defaults to "0", so the selection value is kept in Name.
        if (StringHelper.isNullOrEmpty(SelectTextBoxType)) SelectTextBoxType = "0";
        SelectQuoteColumns = map.get("QUOTECOLUMN");
        SelectOther = map.get("SELECTOTHER");
    }

    /**
     * SHOWTYPE "0" shows the Name alone. Otherwise the text is Code, a tab, then Name, with Code
     * italic and coloured and Name underlined. For example, Code "A01" and Name "Bolt" give length
     * 8, so Code spans 0..3 and Name spans 4..8.
     */
    private void formatItemInfoTextForDataSelect() {
        SpannableString sp;
        if (StringHelper.equals(SelectShowType, "0")) {
            sp = new SpannableString(Name);
        } else {
            int code_len = Code.length();
            int name_len = Name.length();
            String temp = Code + "\t" + Name;
            int temp_len = temp.length();

            sp = new SpannableString(temp);
            sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, code_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xFF635959), 0, code_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new UnderlineSpan(), temp_len - name_len, temp_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Text = sp;
        isWarning = false;
    }

    /**
     * The raw value fills only the slot chosen by SelectTextBoxType ("0" Name, "1" Code, "2"
     * Guid), and the other slots are cleared. setSelectValue then copies that slot back into
     * Value, so Value becomes its string form.
     */
    private void isSelectSetValue(Object value) {
        String _Value = StringHelper.obj2Strchar(value);
        if (StringHelper.equals(SelectTextBoxType, "0")) {
            setSelectValue("", "", _Value);
        } else if (StringHelper.equals(SelectTextBoxType, "1")) {
            setSelectValue("", _Value, "");
        } else if (StringHelper.equals(SelectTextBoxType, "2")) {
            setSelectValue(_Value, "", "");
        } else {
            setSelectValue("", "", "");
        }
    }

    /**
     * 格式化显示值
     */
    public void formatItemInfoText() {
        if (StringHelper.equals(DataType, "DateTime")) {
            Text = CellFormatter.formatAsDate(Value);
        } else if (StringHelper.equals(DataType, "Boolean", "Int16")) {
            Text = CellFormatter.toCheckMark(Value);
        } else if (StringHelper.equals(DataType, "Decimal", "int")) {
            String _Number = StringHelper.obj2Strchar(Value);
            Text = (StringHelper.isNullOrEmpty(_Number) ? BigDecimal.ZERO : new BigDecimal(_Number)).setScale(DecimalPlaces, BigDecimal.ROUND_HALF_UP).toString();
        } else if (isSelect) {
            formatItemInfoTextForDataSelect();
        } else {
            Text = StringHelper.obj2Strchar(Value);
        }
    }

    public Object getValue() {
        return Value;
    }

    /**
     * Returns true for null or for a value whose string form is empty.
     */
    public boolean isEmpty() {
        return Value != null && Value.toString().length() > 0 ? false : true;
    }

    /**
     * Replaces all three selection fields at once. Value takes the one named by SelectTextBoxType,
     * or "" for an unknown type. isChanged and Text are left as they were.
     */
    public void setSelectValue(String ID, String Code, String Name) {
        this.Guid = ID;
        this.Code = Code;
        this.Name = Name;

        if (StringHelper.equals(SelectTextBoxType, "0")) {
            Value = this.Name;
        } else if (StringHelper.equals(SelectTextBoxType, "1")) {
            Value = this.Code;
        } else if (StringHelper.equals(SelectTextBoxType, "2")) {
            Value = this.Guid;
        } else {
            Value = "";
        }

        isWarning = false;
    }

    public void setValue(Object value) {
        isWarning = false;
        // isChanged must be computed before Value is overwritten, because checkValueChanged
        // compares against the old Value.
        isChanged = checkValueChanged(value);
        if (isSelect) {
            isSelectSetValue(value);
        } else {
            Value = value;
        }
    }
}
