/*
 * A fixed-height profile row: a round avatar on the left, a name line and an optional two-line
 * description in the middle, and a QR-code icon on the right. Callers either fill it directly
 * through setValue or pass a UserERPProfile to updateUser. updateUser builds the styled texts,
 * calls setValue and installs a delegate that the QR icon's click listener calls. setValue also
 * decides whether a divider is drawn: it toggles setWillNotDraw, which controls whether onDraw
 * runs at all, and the needDivider flag adds one pixel of height in onMeasure for the line.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.model.ClientUserEntity;
import com.welritor.erp.chain.model.UserERPProfile;
import com.welritor.erp.library.config.ThemeConfig;
import com.welritor.images.ui.CloudImageView;

public class UserProfileCell extends LinearLayout {

    /**
     * Callback for a tap on the QR icon. updateUser replaces whatever delegate was set before with
     * one that opens the company share QR code screen.
     */
    public interface Delegate {
        void onQRCodeClick();
    }

    private CloudImageView avatarView;
    private TextView nameView;
    private TextView descView;

    private AvatarDrawable avatarDrawable;
    /**
     * One Paint shared by every instance of this class. The first constructor call creates it, and
     * later instances reuse it with the same grey colour and 1px stroke.
     */
    private static Paint paint;

    private Delegate delegate;

    /**
     * Set from setValue's divider argument. It is read by onMeasure, which adds 1px of height, and
     * by onDraw, which draws the line in that pixel.
     */
    private boolean needDivider;

    public UserProfileCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        setOrientation(HORIZONTAL);

        avatarDrawable = new AvatarDrawable();
        avatarView = CloudImageView.create(context);
        // A corner radius of 24dp on a 48dp square view yields a full circle.
        avatarView.setRound(AndroidUtilities.dp(24));
        avatarView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        addView(avatarView, LayoutHelper.createLinear(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 8, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // A width of 0 with weight 1 makes the text column take all the width left after the 48dp
        // avatar, the 32dp QR icon and their margins.
        addView(layout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 8, 0, 16, 0));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setLines(1);
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        layout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 16, 0));

        descView = new TextView(context);
        descView.setTextColor(0xff757575);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setGravity(Gravity.LEFT);
        layout.addView(descView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 4, 16, 0));

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.qrcode);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createLinear(32, 32, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        // The delegate field is read at click time, not captured here. A delegate set after
        // construction, as updateUser does, is therefore the one that is called, and a click does
        // nothing while the delegate is null.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onQRCodeClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line sits on the bottom pixel row. That row is the extra pixel onMeasure reserves
        // when needDivider is true.
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and the height is forced. For example, at density
        // 2.0 this is 160px, and 161px when a divider is needed. The width spec is passed through
        // unchanged.
        int height = AndroidUtilities.dp(80);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Fills every view in one call. imageUri is the remote avatar path; a null value is sent as an
     * empty path, leaving the AvatarDrawable placeholder (built from the avatar string in the
     * primary colour) visible. Because the divider flag here drives both measuring and drawing,
     * call this before the next layout pass for the divider to match.
     */
    public void setValue(String imageUri, String avatar, CharSequence text, CharSequence value, boolean divider) {
        avatarDrawable.setInfo(avatar);
        avatarDrawable.setColor(ThemeColors.primaryColor);
        avatarView.setPlaceholderImage(avatarDrawable);
        avatarView.setImagePath(imageUri == null ? "" : imageUri);
        nameView.setText(text);
        // An empty or null description removes the second line entirely (GONE, not INVISIBLE), so
        // the vertically centred column holds only the name.
        descView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        descView.setText(value);
        needDivider = divider;
        // Views of this kind skip onDraw by default. The flag is cleared only when a divider is
        // wanted, so onDraw runs only in that case.
        setWillNotDraw(!divider);
    }

    public void updateUser(UserERPProfile profile) {
        ClientUserEntity user = ClientUserManager.getCurrentUser();
        // The full profile is shown only when the profile has a value and a non-empty user name.
        // Otherwise the fallback branch shows the current client user's id with a fixed notice.
        if (profile.hasValue() && !TextUtils.isEmpty(profile.getUserName())) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(profile.getUserName());
            // Two spaces separate the plain name from the phone span that follows.
            builder.append("  ");
            // A null phone becomes an empty span, so the name line ends with the two separator
            // spaces.
            SpannableString phoneString = new SpannableString(profile.getPhone() == null ? "" : profile.getPhone());
            TextSpannableStringUtils.setForegroundColorSpan(phoneString, ThemeColors.backgroundColor, 0, phoneString.length());
            TextSpannableStringUtils.setStyleSpan(phoneString, Typeface.BOLD, 0, phoneString.length());
            builder.append(phoneString);
            // Builds "职位:<job>  部门:<depart>". String.format writes a null job or department as the
            // text "null".
            String desc = String.format("%s:%s  %s:%s", "职位", profile.getJob(), "部门", profile.getDepart());
            // The user name is passed as the avatar string, so the placeholder is built from the
            // same name shown on the first line.
            setValue(profile.getAvatar(), profile.getUserName(), builder, desc, true);
        } else {
            // The current user's id becomes the name line, coloured with the highlight colour and
            // made bold across its whole length.
            SpannableString string = new SpannableString(user.userId);
            TextSpannableStringUtils.setForegroundColorSpan(string, ThemeConfig.highlightColor, 0, string.length());
            TextSpannableStringUtils.setStyleSpan(string, Typeface.BOLD, 0, string.length());
            setValue(profile.getAvatar(), "示例", string, "未查询到ERP用户信息", true);
        }

        // This runs on both branches, so after any updateUser a QR tap opens the company share QR
        // code using this view's context.
        setDelegate(new Delegate() {
            @Override
            public void onQRCodeClick() {
                ActivityNavigator.openCompanyShareQrCode(getContext());
            }
        });
    }
}
