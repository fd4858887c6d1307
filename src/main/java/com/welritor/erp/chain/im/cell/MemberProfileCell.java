/*
 * Header row for a chosen member: a greyed round avatar, a name with a fallback prompt, an
 * optional description and an optional select button. init builds the views once. setValue fills
 * them and sets the divider flag that onDraw reads. setSerachMember shows or hides the button, and
 * taps on it reach the owner only through the Delegate.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.Image.BackupImageView;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import rx.functions.Action1;

public class MemberProfileCell extends LinearLayout {

    private TextView nameView;
    private TextView descView;
    private TextView serachView;
    private BackupImageView avatarView;
    /**
     * Shared by all instances and created lazily by the first one built.
     */
    private static Paint paint;
    private AvatarDrawable avatarDrawable;

    /**
     * Set by setValue. The row has no fixed height here, so the divider is drawn on the last pixel
     * row of the height that the content gives.
     */
    private boolean needDivider;

    private Delegate delegate;

    public interface Delegate {
        void onClick();
    }

    public MemberProfileCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(LinearLayout.HORIZONTAL);

        avatarDrawable = new AvatarDrawable();
        avatarView = new BackupImageView(context);
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(28));
        avatarView.setBackgroundResource(R.drawable.rm_round_grey);
        avatarView.setSize(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
        // The grey MULTIPLY filter darkens every avatar image drawn by this view.
        avatarView.getImageReceiver().setColorFilter(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY));
        // The 64dp slot holds a 56dp image, leaving a 4dp margin on each side.
        addView(avatarView, LayoutHelper.createLinear(64, 64, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 8, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the text column take all the width not used by the avatar
        // and the button.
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

        serachView = new TextView(context);
        serachView.setClickable(true);
        serachView.setText("选择会员");
        serachView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        serachView.setSingleLine(true);
        // Hidden at first; setSerachMember(false) is needed to show it.
        serachView.setVisibility(GONE);
        serachView.setGravity(Gravity.CENTER);
        serachView.setEllipsize(TextUtils.TruncateAt.END);
        serachView.setTextColor(0xffffffff);
        serachView.setBackgroundResource(R.drawable.btn_primary);
        serachView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        addView(serachView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 36, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

        // The delegate is read when the click arrives, so a null delegate means taps do nothing.
        RxViewAction.clickNoDouble(serachView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (delegate != null) {
                    delegate.onClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Only runs after setValue has cleared will-not-draw with a divider requested.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The argument is inverted: true hides the button and false shows it.
     */
    public void setSerachMember(boolean toparent) {
        serachView.setVisibility(toparent ? GONE : VISIBLE);
    }

    /**
     * The avatar colour comes from ThemeColors.primaryColor as it stands on each call.
     */
    public void setValue(String desc, String name, String avatar, boolean divider) {
        avatarDrawable.setInfo(0, name);
        avatarDrawable.setColor(ThemeColors.primaryColor);
        // When avatar is empty, the name string is passed to setImage in its place. In both cases
        // avatarDrawable is the placeholder.
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setImage(name, "56_56", avatarDrawable);
        } else {
            avatarView.setImage(avatar, "56_56", avatarDrawable);
        }

        // An empty or null name shows the fixed prompt text instead; the placeholder above still
        // used the original name.
        name = TextUtils.isEmpty(name) ? "请选择会员" : name;
        nameView.setText(name);

        // An empty or null description is set to GONE, so the name is centred alone in the column.
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        descView.setText(desc);

        needDivider = divider;
        // Turns drawing on only when a divider is wanted, since a LinearLayout does not otherwise
        // call onDraw.
        setWillNotDraw(!needDivider);
    }
}
