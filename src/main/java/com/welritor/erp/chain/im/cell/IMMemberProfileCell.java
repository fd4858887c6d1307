/*
 * Profile row for a member, with a round avatar, a name and an optional description stacked beside
 * it, and a fixed chat button on the right. init builds the child views once. setMemberValue fills
 * them and turns the bottom divider on or off. onMeasure and onDraw read the same needDivider
 * flag, so the row height and the line stay in step. A tap on the button reaches the owner only
 * through the Delegate set with setDelegate.
 */
package com.welritor.erp.chain.im.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.images.ui.CloudImageView;

import rx.functions.Action1;

public class IMMemberProfileCell extends LinearLayout {

    private TextView nameView;
    private TextView descView;
    private CloudImageView avatarView;
    /**
     * Static, so every instance shares one Paint, created by whichever instance is built first.
     */
    private static Paint paint;
    private AvatarDrawable avatarDrawable;

    private boolean needDivider;

    /**
     * Null until setDelegate is called; clicks arriving before then are dropped.
     */
    private Delegate delegate;

    public interface Delegate {
        void onChatClick();
    }

    public IMMemberProfileCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The null check builds the shared divider Paint only once; later instances reuse it.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        setOrientation(LinearLayout.HORIZONTAL);

        avatarDrawable = new AvatarDrawable();
        avatarView = CloudImageView.create(context);
        avatarView.setRound(AndroidUtilities.dp(28));
        avatarView.setBackgroundResource(R.drawable.rm_round_grey);
        addView(avatarView, LayoutHelper.createLinear(56, 56, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 8, 0));


        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 makes this column take all the space left between the avatar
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

        TextView serachView = new TextView(context);
        serachView.setBackgroundResource(R.drawable.btn_primary_border);
        serachView.setTextColor(0xff212121);
        serachView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        serachView.setText("开始聊天");
        serachView.setLines(1);
        serachView.setMaxLines(1);
        serachView.setSingleLine(true);
        serachView.setEllipsize(TextUtils.TruncateAt.END);
        serachView.setGravity(Gravity.CENTER);
        addView(serachView, LayoutHelper.createLinear(96, 36, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

        // The subscription lives for as long as the view does, and reads delegate at click time,
        // so a delegate set later still receives clicks.
        RxViewAction.clickNoDouble(serachView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (delegate != null) {
                    delegate.onChatClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a one-pixel line along the bottom pixel row (height - 1), the row that onMeasure
        // adds for the divider.
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 100dp whatever the parent asks for, plus one pixel for the divider:
        // needDivider true gives dp(100) + 1, false gives dp(100).
        int height = AndroidUtilities.dp(100);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }


    /**
     * member must not be null. Its name and phone come from getters on each call, so nothing is
     * cached between calls.
     */
    public void setMemberValue(final MemberEntity member, boolean divider) {
        // Gives the placeholder the member's name, shown until the image at the avatar path loads.
        avatarDrawable.setInfo(0, member.getName());
        avatarView.setImagePath(member.getAvatar());
        avatarView.setPlaceholderImage(avatarDrawable);

        String nameText;
        String descText;
        // With a name, the row shows the name over the phone. Without one, the phone moves up into
        // the name line and the description is hidden.
        if (!TextUtils.isEmpty(member.getName())) {
            nameText = member.getName();
            descText = member.getPhone();
        } else {
            nameText = member.getPhone();
            descText = "";
        }
        nameView.setText(nameText);
        // An empty description is set to GONE, so it takes no space and the name is centred alone.
        descView.setVisibility(TextUtils.isEmpty(descText) ? GONE : VISIBLE);
        descView.setText(descText);

        needDivider = divider;
        // LinearLayout skips onDraw unless will-not-draw is cleared, so this switches the divider
        // on and off. The flag also changes the measured height on the next layout pass.
        setWillNotDraw(!needDivider);
    }
}
