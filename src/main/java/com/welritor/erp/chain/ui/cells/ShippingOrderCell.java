/*
 * Shows one shipping order as a white rounded card. A top row holds a hidden warning tag, the
 * order number and the status, and below it sit rows for date, address and customer, each with its
 * own icon. initView builds the views once, and setValue then fills them from a
 * ShippingOrderEntity and hides the tag, so setTagVisibility must come after it to show the tag.
 * The static createCustomerInfo builds the customer line that setValue shows.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.ShippingOrderEntity;
import com.welritor.erp.library.config.ThemeColors;

public class ShippingOrderCell extends CardView {

    private LinearLayout containerLayout;
    private TextView textViewNo;
    private OrderImageTextCell textViewDate;
    private OrderImageTextCell textViewAdrr;
    private TextView textViewSta;
    private OrderImageTextCell customerTextView;
    private LinearLayout topLayout;
    private ImageView imageTag;

    public ShippingOrderCell(Context context) {
        super(context);

        initView(context);
    }

    public ShippingOrderCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ShippingOrderCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Joins name, a space and phone, and colors only the phone part with
     * ThemeColors.textPrimaryColor. For example, name "A" and phone "12345" give "A 12345" with
     * the span over the last 5 characters. cusPhone must not be null, because its length sets
     * where the span ends.
     */
    public static CharSequence createCustomerInfo(String cusName, String cusPhone) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(cusName);
        builder.append(" ");
        SpannableString phoneCharSequence = new SpannableString(cusPhone);
        TextSpannableStringUtils.setForegroundColorSpan(phoneCharSequence, ThemeColors.textPrimaryColor, 0, cusPhone.length());
        builder.append(phoneCharSequence);
        return builder;
    }

    private void initView(Context context) {
        setCardBackgroundColor(Color.WHITE);
        setRadius(AndroidUtilities.dp(4));
        // setElevation exists only from Lollipop on, so the call is guarded; there it sets the
        // card's elevation to zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
        }
        containerLayout = new LinearLayout(context);
        // The selector background sits on the inner layout, and duplicating the parent state lets
        // it follow the card's pressed and focused state instead of its own.
        containerLayout.setBackgroundResource(R.drawable.list_selector);
        containerLayout.setDuplicateParentStateEnabled(true);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        addView(containerLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        // An 8dp bottom margin separates the top row from the date row.
        containerLayout.addView(topLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));

        imageTag = new ImageView(context);
        imageTag.setColorFilter(Color.RED);
        imageTag.setScaleType(ImageView.ScaleType.CENTER);
        imageTag.setImageResource(R.drawable.ic_error_black_24dp);
        // GONE, so the tag takes no room until setTagVisibility shows it.
        imageTag.setVisibility(View.GONE);
        topLayout.addView(imageTag, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 4, 0, 0));

        textViewNo = new TextView(context);
        textViewNo.setTextColor(0xff565656);
        textViewNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewNo.setSingleLine(true);
        textViewNo.setMaxLines(1);
        textViewNo.setEllipsize(TextUtils.TruncateAt.END);
        textViewNo.setGravity(Gravity.CENTER_VERTICAL);
        // Weight 1 lets the order number take the width left beside the status view and shrink
        // when space runs short, ellipsizing at the end, so the status keeps its natural width on
        // the right.
        topLayout.addView(textViewNo, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 8, 0));

        textViewSta = new TextView(context);
        textViewSta.setTextColor(getResources().getColor(R.color.md_green_200));
        textViewSta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewSta.setSingleLine(true);
        textViewSta.setMaxLines(1);
        textViewSta.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.addView(textViewSta, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        textViewDate = new OrderImageTextCell(context);
        textViewDate.setCellTextColor(0xff969696);
        textViewDate.setCellLines(1);
        textViewDate.setCellTextSize(18);
        textViewDate.setImageViewResource(R.drawable.ic_watch_later_black_24dp);
        // The date and address rows get a 4dp bottom margin, while the last row relies on the
        // container's 4dp bottom padding.
        containerLayout.addView(textViewDate, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 4, 0));

        textViewAdrr = new OrderImageTextCell(context);
        // The address row allows two lines at a larger 20dp size, unlike the one-line date and
        // customer rows.
        textViewAdrr.setCellLines(2);
        textViewAdrr.setCellTextSize(20);
        textViewAdrr.setCellTextColor(0xff212121);
        textViewAdrr.setImageViewResource(R.drawable.ic_local_shipping_black_24dp);
        textViewAdrr.setTextMaxLines(2);
        containerLayout.addView(textViewAdrr, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 4, 0));


        customerTextView = new OrderImageTextCell(context);
        customerTextView.setCellTextColor(0xff969696);
        customerTextView.setCellTextSize(18);
        customerTextView.setCellLines(1);
        customerTextView.setImageViewResource(R.drawable.ic_message_black_24dp);
        containerLayout.addView(customerTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /**
     * Only ever makes the tag visible. setValue sets it back to GONE, so call this after
     * setValue.
     */
    public void setTagVisibility() {
        imageTag.setVisibility(View.VISIBLE);
    }

    public void setValue(ShippingOrderEntity entity) {
        // Resetting the tag first means a tag shown for an earlier order does not carry over to
        // this one.
        imageTag.setVisibility(View.GONE);
        // The order serial number is shown after a fixed label.
        textViewNo.setText(String.format("订单号:%s", entity.getOrderSN()));
        textViewDate.setTextViewValue(entity.getOrderDate());
        textViewAdrr.setTextViewValue(entity.getOrderAddress());
        textViewSta.setText(entity.getOrderStatus());
        customerTextView.setTextViewValue(entity.getOrderCustomerName());
        // The customer row ends up holding the combined name and phone from createCustomerInfo,
        // and a null phone throws here.
        CharSequence cusTest = createCustomerInfo(entity.getOrderCustomerName(), entity.getCustomerPhone());
        customerTextView.setTextViewValue(cusTest);
    }

}
