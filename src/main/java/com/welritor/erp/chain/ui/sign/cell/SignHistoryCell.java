/*
 * Shows one sign-in or sign-out record: a map thumbnail with a check badge, a type label with the
 * time, a two-line address and an optional undo row. setEntity maps the entity's type string and
 * status code to a label, colors and transparency. It also stores the showCancel and showDivider
 * flags. onMeasure reads those flags to choose a fixed height, and onDraw reads the divider flag.
 * So setEntity must run before layout for the size to match the content. The undo row's click
 * handler is attached separately through setCancelListener.
 */
package com.welritor.erp.chain.ui.sign.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.AnimationCompat.ViewProxy;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.navigation.DeviceCheck;
import com.welritor.images.ui.CloudImageView;

/**
 * 签到签退记录cell
 */
public class SignHistoryCell extends FrameLayout {

    private CloudImageView avatarView;
    private ImageView checkedIcon;

    private TextView typeText, timeText;
    private ImageView timeIcon;
    private TextView addressText;

    private LinearLayout cancelLayout;
    private TextView cancelText;
    private ImageView cancelIcon;

    /**
     * Read by onMeasure for the extra 1-pixel row, and by onDraw for the line itself.
     */
    private boolean showDivider;

    /**
     * Read by onMeasure; adds 48dp to the height when true.
     */
    private boolean showCancel;

    /**
     * Static and shared by every instance; the first instance created builds it.
     */
    private static Paint dividerPaint;

    public SignHistoryCell(Context context) {
        super(context);
        initViews(context);
    }

    public SignHistoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignHistoryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }

        avatarView = CloudImageView.create(context);
        addView(avatarView, LayoutHelper.createFrame(80, 80, Gravity.LEFT | Gravity.TOP, 16, 8, 8, 8));

        checkedIcon = new ImageView(context);
        checkedIcon.setScaleType(ImageView.ScaleType.CENTER);
        // Uses the same top-left gravity as the thumbnail, so the badge overlaps the thumbnail's
        // upper-left corner.
        addView(checkedIcon, LayoutHelper.createFrame(30, 30, Gravity.LEFT | Gravity.TOP, 16, 10, 8, 8));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The 112dp left margin places the text row clear of the 80dp thumbnail and its 16dp and
        // 8dp side margins.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 112, 8, 8, 8));

        typeText = new TextView(context);
        typeText.setTextColor(0xff212121);
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        typeText.setLines(1);
        typeText.setMaxLines(1);
        typeText.setSingleLine(true);
        typeText.setEllipsize(TextUtils.TruncateAt.END);
        typeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(typeText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 0));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) typeText.getLayoutParams();
        // Weight 1 lets the type label take all width the time icon and time text leave, so the
        // time stays at the right end of the row.
        layoutParams.weight = 1;
        typeText.setLayoutParams(layoutParams);

        timeIcon = new ImageView(context);
        timeIcon.setScaleType(ImageView.ScaleType.CENTER);
        linearLayout.addView(timeIcon, LayoutHelper.createLinear(18, 18, 8, 0, 4, 0));

        timeText = new TextView(context);
        timeText.setTextColor(0xff212121);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        timeText.setLines(1);
        timeText.setMaxLines(1);
        timeText.setSingleLine(true);
        timeText.setEllipsize(TextUtils.TruncateAt.END);
        timeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(timeText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 4, 0, 8, 0));

        addressText = new TextView(context);
        addressText.setTextColor(0x8a000000);
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addressText.setLines(2);
        addressText.setMaxLines(2);
        addressText.setEllipsize(TextUtils.TruncateAt.END);
        addressText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 40dp top margin puts the address below the type and time row.
        addView(addressText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 120, 40, 16, 4));

        cancelLayout = new LinearLayout(context);
        cancelLayout.setOrientation(LinearLayout.HORIZONTAL);
        cancelLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        cancelLayout.setBackgroundResource(R.drawable.list_selector);
        cancelLayout.setClickable(true);
        // Bottom-aligned with a fixed 40dp height; hidden with GONE unless setEntity is called
        // with cancel set to true.
        addView(cancelLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.LEFT | Gravity.BOTTOM, 120, 8, 16, 8));

        cancelIcon = new ImageView(context);
        cancelIcon.setScaleType(ImageView.ScaleType.CENTER);
        cancelIcon.setImageResource(R.drawable.ic_delete_grey600_24dp);
        cancelIcon.setColorFilter(0xffe51c23);
        cancelLayout.addView(cancelIcon, LayoutHelper.createLinear(24, 24, 16, 4, 8, 4));

        cancelText = new TextView(context);
        cancelText.setTextColor(0xffe51c23);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelText.setLines(1);
        cancelText.setMaxLines(1);
        cancelText.setSingleLine(true);
        cancelText.setEllipsize(TextUtils.TruncateAt.END);
        cancelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        cancelText.setText("撤销操作");
        cancelLayout.addView(cancelText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 4, 0, 0, 0));
    }

    /**
     * The alpha and background are set on every call, so a recycled cell does not keep the look of
     * an earlier record.
     */
    public void setEntity(ExtSignEntity extSignEntity, boolean cancel, boolean divider) {
        String type = extSignEntity.getType();
        String time = extSignEntity.getTime();
        int status = extSignEntity.getStatus();
        double lon = extSignEntity.getLon();
        double lat = extSignEntity.getLat();
        String address = extSignEntity.getAddress();
        // An empty or null address falls back to the remark text.
        if (TextUtils.isEmpty(address)) {
            address = extSignEntity.getRemark();
        }

        // Defaults for any type code other than "0" to "3": an unknown label on a white
        // background.
        String typeString = "未知";
        int backGroundColor = 0xffffffff;
        int color = 0xfff9a825;
        if (TextUtils.equals("0", type)) {
            typeString = "签到";
        } else if (TextUtils.equals("1", type)) {
            typeString = "签退";
        } else if (TextUtils.equals("2", type)) {
            typeString = "外勤签到";
            backGroundColor = 0xfffff3e0;
        } else if (TextUtils.equals("3", type)) {
            typeString = "外勤签退";
            backGroundColor = 0xfffff3e0;
        } else {
            // Unknown types use the grey time color instead of the default amber.
            color = 0x8a000000;
        }
        setBackgroundColor(backGroundColor);
        // Status 2 overrides any type color with grey and fades the whole cell to half opacity.
        if (status == 2) {
            color = 0x8a000000;
            //撤销了
            ViewProxy.setAlpha(this, .5f);
        } else {
            // Any status other than 0 and 2 turns the color red, but only for types "0" and "1".
            // Types "2" and "3" keep amber.
            if (status != 0) {
                //不是正常状态
                if (!TextUtils.equals("2", type) && !TextUtils.equals("3", type)) {
                    color = 0xffe51c23;
                }
            }
            ViewProxy.setAlpha(this, 1f);
        }

        SpannableStringBuilder typeSpan = new SpannableStringBuilder(typeString);

        // Status 1 appends a red suffix for types "0" and "1" only. Status 2 appends a grey suffix
        // for every type.
        if (status == 1) {
            if (!TextUtils.equals("2", type) && !TextUtils.equals("3", type)) {
                SpannableString errString = new SpannableString("(异常)");
                errString.setSpan(new ForegroundColorSpan(0xffe51c23), 0, "(异常)".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeSpan.append(errString);
            }
        } else if (status == 2) {
            SpannableString backString = new SpannableString("(已撤销)");
            backString.setSpan(new ForegroundColorSpan(0x8a000000), 0, "(已撤销)".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            typeSpan.append(backString);
        }
        typeText.setText(typeSpan);

        timeIcon.setImageResource(R.drawable.ic_access_time_grey600_18dp);
        timeIcon.setColorFilter(color);
        timeText.setText(time);
        timeText.setTextColor(color);

        addressText.setText(address);

        avatarView.setPlaceholderImage(null);
        // A null path is turned into an empty string before it reaches the image view.
        String bitmapPath = DeviceCheck.getMapImagePath(lon, lat, 100, 100);
        avatarView.setImagePath(bitmapPath == null ? "" : bitmapPath);

        checkedIcon.setImageResource(R.drawable.ic_beenhere_white_18dp);
        checkedIcon.setColorFilter(color);
        // The badge shows only for status 0. It shares the time color, which is amber for known
        // types and grey for unknown ones.
        checkedIcon.setVisibility(status == 0 ? VISIBLE : GONE);

        showCancel = cancel;
        if (showCancel) {
            cancelLayout.setVisibility(VISIBLE);
        } else {
            cancelLayout.setVisibility(GONE);
        }

        showDivider = divider;
        // The height comes from showCancel and showDivider in onMeasure, so a new layout pass is
        // requested after they change.
        requestLayout();
        setWillNotDraw(!showDivider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line is inset 16dp on both sides and drawn on the extra pixel row that onMeasure
            // adds when the divider is on.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an undo row and a divider the height is dp(96 + 48) + 1 pixel. Without either it is
        // dp(96).
        int height = 96;
        if (showCancel) {
            height += 48;
        }

        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height) + (showDivider ? 1 : 0), View.MeasureSpec.EXACTLY));
    }

    /**
     * Only the undo row is wired; the listener works while the row is visible.
     */
    public void setCancelListener(OnClickListener listener) {
        cancelLayout.setOnClickListener(listener);
    }
}
