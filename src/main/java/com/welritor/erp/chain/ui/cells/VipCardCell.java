/*
 * A 64dp list row for one VIP entity. It shows a round avatar placeholder built from the name, a
 * first line with the name followed by a green card-number label, and a second line with the
 * phone, a masked ID number or the address. The detail line takes the first non-empty of phone,
 * then ID, then address. setValue builds all content and sets the divider flag. onDraw paints the
 * bottom line only while that flag is set, because setValue also toggles setWillNotDraw.
 */
package com.welritor.erp.chain.ui.cells;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.images.ui.CloudImageView;

public class VipCardCell extends FrameLayout {

    /**
     * Static, so one Paint is created by the first cell's init and shared by every VipCardCell
     * afterwards.
     */
    private static Paint paint;
    private boolean needDivider = false;
    private AvatarDrawable avatarDrawable;
    private CloudImageView avatarImageView;
    private TextView nameTextView;
    private TextView descTextView;

    public VipCardCell(Context context) {
        super(context);
        init(context);
    }

    public VipCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VipCardCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        avatarDrawable = new AvatarDrawable();
        avatarImageView = CloudImageView.create(context);
        avatarImageView.setRound(AndroidUtilities.dp(24));
        // A 48dp avatar with a 24dp corner radius is drawn as a circle. Its 16dp side margins put
        // the text column at 16 + 48 + 16 = 80dp.
        addView(avatarImageView, LayoutHelper.createFrame(48, 48, Gravity.LEFT, 16, 8, 16, 8));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        AndroidUtilities.setMaterialTypeface(nameTextView);
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 80, 10, 16, 0));

        descTextView = new TextView(context);
        descTextView.setTextColor(0xff757575);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descTextView.setLines(1);
        descTextView.setMaxLines(1);
        descTextView.setSingleLine(true);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        AndroidUtilities.setMaterialTypeface(descTextView);
        addView(descTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 80, 33, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is always exactly 64dp. The divider is drawn on its last pixel row rather than
        // on an extra pixel.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setValue(ERPVIPEntity vip, boolean divider) {
        // The entity and its name must not be null: the name is dereferenced for its hash code
        // right away. The hash code and the name are both passed to the avatar drawable.
        String vipName = vip.name;
        avatarDrawable.setInfo(vipName.hashCode(), vipName);
        avatarImageView.setPlaceholderImage(avatarDrawable);
        SpannableStringBuilder name = new SpannableStringBuilder();
        name.append(vipName);
        name.append(" ");
        // A null or empty card code still shows the label, with a dash placeholder instead of the
        // number.
        String code = TextUtils.isEmpty(vip.code) ? "卡号:--" : "卡号:" + vip.code;
        SpannableString codeSpan = new SpannableString(code);
        // The span covers the whole label, so only the card part turns green and the name keeps
        // the TextView's colour.
        codeSpan.setSpan(new ForegroundColorSpan(0xff2baf2b), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.append(codeSpan);
        nameTextView.setText(name);

        StringBuilder desc = new StringBuilder();

        // Phone wins whenever present. The ID number is used only without a phone, and the address
        // only when both are empty.
        if (!TextUtils.isEmpty(vip.phone)) {
            desc.append("手机号:");
            desc.append(vip.phone);
        } else if (!TextUtils.isEmpty(vip.idCard)) {
            desc.append("身份证:");
            // mask the middle digits of an 18-digit ID number
            if (vip.idCard != null && vip.idCard.length() == 18) {
                // This keeps the first 6 and last 4 characters (indices 14 to 17) and puts 8
                // asterisks in place of the rest, so the result is still 18 characters. For
                // example, ABCDEF12345678WXYZ becomes ABCDEF********WXYZ.
                desc.append(vip.idCard.substring(0, 6));
                desc.append("********");
                desc.append(vip.idCard.substring(14, 18));
            } else {
                // ID numbers of any other length are shown unmasked.
                desc.append(vip.idCard);
            }
        } else {
            desc.append("地址:");
            // StringBuilder.append writes the text null when the address is null.
            desc.append(vip.address);
        }
        descTextView.setText(desc);
        needDivider = divider;
        // Drawing is enabled only when there is a divider to paint.
        setWillNotDraw(!divider);
    }
}
