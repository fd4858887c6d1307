/*
 * Shows a recipient block in a vertical layout. It has a fixed heading, a row with a name followed
 * by a phone number, and a row of two clickable button layouts, each an icon beside a fixed label.
 * Every constructor runs initView, which builds everything once. setCusInfoValue then fills the
 * name and number, and setButtonListeners attaches what the two buttons do. The cell holds no data
 * beyond its views, so acting on the shown number is left to the caller's listeners.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class OrderReceiverCell extends LinearLayout {

    private TextView textViewTop;
    private LinearLayout customLayout;
    private TextView textViewName;
    private TextView textViewPhone;
    /**
     * cceptLayout is the first button, holding the phone icon and its label, and sendLayout is the
     * second, holding the message icon and its label. Neither gets a click handler except through
     * setButtonListeners.
     */
    private LinearLayout cceptLayout;
    private LinearLayout sendLayout;

    public OrderReceiverCell(Context context) {
        super(context);
        initView(context);
    }

    public OrderReceiverCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderReceiverCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The padding sits on the cell itself, so each row is inset AndroidUtilities.dp(16) on
        // both sides. The block also keeps dp(8) above and below inside the fixed height from
        // onMeasure.
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        setOrientation(VERTICAL);
        textViewTop = new TextView(context);
        textViewTop.setTextColor(0xff969696);
        textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewTop.setSingleLine(true);
        textViewTop.setText("收货人");
        textViewTop.setEllipsize(TextUtils.TruncateAt.END);
        textViewTop.setGravity(Gravity.LEFT);
        addView(textViewTop, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

        customLayout = new LinearLayout(context);
        customLayout.setOrientation(HORIZONTAL);
        // The name and phone row is horizontal and both texts wrap their content, so a longer name
        // moves the phone number further right.
        addView(customLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

        textViewName = new TextView(context);
        textViewName.setTextColor(0xff696969);
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewName.setSingleLine(true);
        textViewName.setEllipsize(TextUtils.TruncateAt.END);
        textViewName.setGravity(Gravity.LEFT);
        customLayout.addView(textViewName, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

        textViewPhone = new TextView(context);
        textViewPhone.setTextColor(getResources().getColor(R.color.md_blue_400));
        textViewPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textViewPhone.setSingleLine(true);
        textViewPhone.setEllipsize(TextUtils.TruncateAt.END);
        textViewPhone.setGravity(Gravity.LEFT);
        // The phone text is inset 16 from the name. Its color comes from a color resource rather
        // than from a literal ARGB value like the other texts.
        customLayout.addView(textViewPhone, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 16, 0, 0, 0));

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(HORIZONTAL);
        buttonsLayout.setGravity(Gravity.LEFT);
        // Both buttons are placed left-aligned in this row, each wrapping its content at a height
        // of 36.
        addView(buttonsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

        cceptLayout = new LinearLayout(context);
        cceptLayout.setOrientation(HORIZONTAL);
        cceptLayout.requestFocus();
        // Clickable only makes the button show its pressed background. No listener is attached in
        // this class, so the caller must add one through setButtonListeners to act on taps.
        cceptLayout.setClickable(true);
        cceptLayout.setGravity(Gravity.CENTER);
        cceptLayout.setBackgroundResource(R.drawable.btn_white);
        buttonsLayout.addView(cceptLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.phone_grey);
        imageView.setBackgroundResource(R.drawable.transparent);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is kept from taking focus itself; the enclosing button layout is what is
        // clickable.
        imageView.setFocusable(false);
        cceptLayout.addView(imageView, LayoutHelper.createLinear(24, 24, 8, 0, 8, 0));
        TextView textView = new TextView(context);
        textView.setTextColor(0xff969696);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setText("拨打电话");
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        cceptLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 0, 0, 8, 0));

        sendLayout = new LinearLayout(context);
        sendLayout.setOrientation(HORIZONTAL);
        // Only the message button is marked selected. If the shared btn_white background has a
        // selected-state item, the two buttons therefore draw differently.
        sendLayout.setSelected(true);
        sendLayout.setClickable(true);
        sendLayout.requestFocus();
        sendLayout.setGravity(Gravity.CENTER);
        sendLayout.setBackgroundResource(R.drawable.btn_white);
        buttonsLayout.addView(sendLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36, 16, 0, 0, 0));

        ImageView imageView1 = new ImageView(context);
        imageView1.setImageResource(R.drawable.ic_message_black_24dp);
        imageView1.setColorFilter(0xff696969);
        imageView1.setScaleType(ImageView.ScaleType.CENTER);
        imageView1.setFocusable(false);
        sendLayout.addView(imageView1, LayoutHelper.createLinear(24, 24, 8, 0, 8, 0));
        TextView textView1 = new TextView(context);
        textView1.setTextColor(0xff969696);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView1.setSingleLine(true);
        textView1.setText("发送短信");
        textView1.setEllipsize(TextUtils.TruncateAt.END);
        textView1.setGravity(Gravity.CENTER);
        sendLayout.addView(textView1, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 0, 0, 8, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // The parent's height spec is ignored, and the block is always exactly
        // AndroidUtilities.dp(118) tall. That height has to hold the heading, the name row, the
        // 36-high button row and the padding.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(118), MeasureSpec.EXACTLY));
    }

    /**
     * Replaces only the name and the number; the heading and both button labels never change after
     * initView.
     */
    public void setCusInfoValue(String cusName, String cusTel) {

        textViewName.setText(cusName);
        textViewPhone.setText(cusTel);
    }

    /**
     * Each listener replaces any earlier one on its button. Passing null removes the action, but
     * the layouts stay clickable because initView set that explicitly, so they still show a
     * pressed background.
     */
    public void setButtonListeners(OnClickListener callListener, OnClickListener smsListener) {
        cceptLayout.setOnClickListener(callListener);
        sendLayout.setOnClickListener(smsListener);
    }

}
