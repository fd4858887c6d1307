/*
 * Shows one selectable tag as a check-circle icon followed by the label text, with the icon's tint
 * marking selection: green when selected, grey otherwise. Value pairs a LabelEntity with a
 * selected flag for the list to hold. setValue copies both into the cell, but setIfSelected
 * changes only the cell, so a Value's flag is not updated by the cell.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.LabelEntity;

public class UserTagsItemCell extends LinearLayout{
    private TextView textView;
    private ImageView selectIcon;
    /**
     * Selection state shown by the icon tint; init sets it to false.
     */
    private boolean ifSelected;

    public UserTagsItemCell(Context context) {
        super(context);
        init(context);
    }

    public UserTagsItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserTagsItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so the children exist however the cell is created or
     * inflated.
     */
    private void init(Context context) {
        ifSelected=false;
        setOrientation(HORIZONTAL);
        selectIcon = new ImageView(context);
        selectIcon.setImageResource(R.drawable.ic_check_circle_white_24dp);
        selectIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
        // The icon has a 16dp margin on every side, which also sets the row's minimum height.
        addView(selectIcon, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 16, 16, 16));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(0xff212121);
        textView.setGravity(Gravity.START);
        // The text has no left margin because the icon's 16dp right margin already separates the
        // two.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 16, 16, 16));
    }
    public CharSequence getTagText() {
        return textView.getText();
    }

    public boolean isIfSelected() {
        return ifSelected;
    }

    /**
     * Updates the flag and the tint together, so they stay consistent only when selection changes
     * go through this method.
     */
    public void setIfSelected(boolean ifSelected) {
        this.ifSelected=ifSelected;
        if(ifSelected){
            selectIcon.setColorFilter(getResources().getColor(R.color.md_green_300));
        }else{
            selectIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
        }
    }

    public void setTagText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Reads value.labelEntity directly, so a Value with a null entity throws NullPointerException
     * here.
     */
    public void setValue(Value value) {
        textView.setText(value.labelEntity.getLabel());
        // Copies the flag from the Value; later changes to either object do not reach the other.
        ifSelected=value.ifSelected;
        if(ifSelected){
            selectIcon.setColorFilter(getResources().getColor(R.color.md_green_300));
        }else{
            selectIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
        }
    }

    /**
     * Per-tag holder for a list; the cell keeps no reference to it after setValue.
     */
    public static class Value {
        LabelEntity labelEntity;
        boolean ifSelected;

        public Value(LabelEntity labelEntity, boolean ifSelected) {
            this.labelEntity = labelEntity;
            this.ifSelected = ifSelected;
        }

        public LabelEntity getLabelEntity() {
            return labelEntity;
        }

        /**
         * Delegates to the entity, so a null labelEntity throws NullPointerException.
         */
        public CharSequence getTagGuid() {
            return labelEntity.getGuid();
        }

        public CharSequence getTagText() {
            return labelEntity.getLabel();
        }

        public boolean isIfSelected() {
            return ifSelected;
        }

        public void setIfSelected(boolean ifSelected) {
            this.ifSelected = ifSelected;
        }

        public void setLabelEntity(LabelEntity labelEntity) {
            this.labelEntity = labelEntity;
        }

        /**
         * Has the same effect as setLabelEntity: it replaces the whole entity and does not edit
         * its text.
         */
        public void setTagText(LabelEntity labelEntity) {
            this.labelEntity = labelEntity;
        }
    }

}
