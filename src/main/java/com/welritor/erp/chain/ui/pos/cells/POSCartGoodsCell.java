/*
 * A card-like row for one cart entry, built in four parts. The goods name and the employee name
 * share the top line, and a block text line sits below them. Then three equal-width caption/value
 * boxes show quantity, unit price and line total, and a right-aligned status line says whether the
 * entry may be changed. setValue fills every part from the entity and picks the status text and
 * colour from the discount and package flags. The name and block views are filled by
 * PosCartHelper.bindBlockJson from the entity's block string. An optional 1px divider is drawn
 * across the full width at the bottom.
 */
package com.welritor.erp.chain.ui.pos.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.ui.pos.CartSection;
import com.welritor.erp.chain.ui.pos.PosCartHelper;
import com.welritor.erp.chain.ui.pos.PosFormatUtils;

public class POSCartGoodsCell extends LinearLayout {
    private TextView nameView;
    private TextView employeeView;
    private TextView blockView;
    private POSCaptionValueCell quantityCell;
    private POSCaptionValueCell priceCell;
    private POSCaptionValueCell totalCell;
    private TextView statusView;
    private LinearLayout statusLayout;

    private boolean showDivider;
    /**
     * Shared by all instances and created by the first one constructed.
     */
    private static Paint dividerPaint;


    public POSCartGoodsCell(Context context) {
        super(context);
        initViews(context);
    }

    public POSCartGoodsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public POSCartGoodsCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xFFFF9800);
            dividerPaint.setStrokeWidth(1);
        }
        setOrientation(VERTICAL);
        // 8dp padding on every side; the divider in onDraw ignores it and spans the full width.
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(VERTICAL);
        addView(topLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout goodsNameLayout = new LinearLayout(context);
        goodsNameLayout.setOrientation(HORIZONTAL);
        goodsNameLayout.setGravity(Gravity.TOP);
        topLayout.addView(goodsNameLayout);

        nameView = new TextView(context);
        nameView.setTextColor(0xFF212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxLines(2);
        // Zero width with weight 1 lets the name take all the space the employee label leaves, and
        // the name wraps to at most two lines.
        goodsNameLayout.addView(nameView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 0, 0, 8, 0));

        employeeView = new TextView(context);
        employeeView.setTextColor(ThemeColors.backgroundColor);
        employeeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        employeeView.setEllipsize(TextUtils.TruncateAt.END);
        employeeView.setSingleLine(true);
        // The employee label is capped at 96dp and ellipsized, so a long employee name cannot push
        // the goods name out.
        employeeView.setMaxWidth(AndroidUtilities.dp(96));
        goodsNameLayout.addView(employeeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        blockView = new TextView(context);
        blockView.setTextColor(0xFF212121);
        blockView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        topLayout.addView(blockView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 0));

        LinearLayout numbersPriceLayout = new LinearLayout(context);
        numbersPriceLayout.setOrientation(HORIZONTAL);
        numbersPriceLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(numbersPriceLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
        quantityCell = new POSCaptionValueCell(context);
        // The three boxes share the row equally by weight, and their 2dp inner margins make a 4dp
        // gap between neighbours.
        numbersPriceLayout.addView(quantityCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 0, 0, 2, 0));

        priceCell = new POSCaptionValueCell(context);
        numbersPriceLayout.addView(priceCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 2, 0, 2, 0));

        totalCell = new POSCaptionValueCell(context);
        numbersPriceLayout.addView(totalCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 2, 0, 0, 0));

        statusLayout = new LinearLayout(context);
        statusLayout.setOrientation(HORIZONTAL);
        statusLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(statusLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT
                , 0, 4, 0, 0));

        statusView = new TextView(context);
        statusView.setTextColor(ThemeColors.backgroundColor);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setSingleLine(true);
        statusView.setGravity(Gravity.RIGHT);
        statusLayout.addView(statusView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // No extra pixel is added to the height here, so the line is drawn over the last row
            // of the bottom padding.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }

    public void setValue(PosCartGoodsEntity cartEntity, boolean isPacakgeGoods, boolean allowDiscount, boolean divider, boolean isCartTempEntity) {
        showDivider = divider;
        String unitValue = cartEntity.unit;
        String caption = "数量";
        // With unit kg the caption becomes 数量(kg); a null or empty unit leaves it as 数量.
        caption = TextUtils.isEmpty(unitValue) ? caption : String.format("%s(%s)", caption, unitValue);

        // Quantity is shown through its toString, unformatted, while price and total go through
        // formatAmount with two decimals.
        SpannableString amountSpan = new SpannableString(cartEntity.getCurrQuantity().toString());
        TextSpannableStringUtils.setStyleSpan(amountSpan, Typeface.BOLD_ITALIC, 0, amountSpan.length());
        quantityCell.setValue(caption, amountSpan);

        SpannableString priceSpan = new SpannableString(PosFormatUtils.formatAmount(cartEntity.getCurrPrice(), "￥"));
        TextSpannableStringUtils.setStyleSpan(priceSpan, Typeface.BOLD_ITALIC, 0, priceSpan.length());
        priceCell.setValue("商品价格", priceSpan);


        SpannableString totalSpan = new SpannableString(PosFormatUtils.formatAmount(cartEntity.getCurrTotal(), "￥"));
        TextSpannableStringUtils.setStyleSpan(totalSpan, Typeface.BOLD_ITALIC, 0, totalSpan.length());
        totalCell.setValue("小计", totalSpan);

        String block = cartEntity.getBlock();

        // Both the name view and the block view are filled from the block string by PosCartHelper;
        // this cell sets no name text itself.
        PosCartHelper.bindBlockJson(getContext(), block, nameView, blockView);

        SpannableString nameSpan = new SpannableString(cartEntity.employeeName);
        TextSpannableStringUtils.setStyleSpan(nameSpan, Typeface.ITALIC, 0, nameSpan.length());
        employeeView.setText(nameSpan);

        String statusTXT = allowDiscount ? "可修改" : "不可修改";
        // There are three outcomes. Discount allowed on package goods gives 可修改套餐, and discount
        // allowed otherwise gives 可修改. No discount gives 不可修改 whatever the package flag.
        statusTXT = allowDiscount && isPacakgeGoods ? "可修改套餐" : statusTXT;

        SpannableString statusSpan = new SpannableString(statusTXT);
        // The colour depends only on allowDiscount, so both allowed texts share one colour.
        statusSpan.setSpan(new ForegroundColorSpan(allowDiscount ? 0xFF757575 : 0xFFE51C23)
                , 0, statusTXT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusView.setText(statusSpan);
        // Set last so onDraw runs only when the divider is wanted; showDivider was already stored
        // at the top.
        setWillNotDraw(!divider);
    }

    public void setValue(CartSection section, PosCartGoodsEntity cartGoodsEntity, boolean allowDiscount, boolean divider) {
        // The section's hasTitle result is passed as the package flag, and the last argument is
        // always true.
        setValue(cartGoodsEntity, section.hasTitle(), allowDiscount, divider, true);
    }
}
