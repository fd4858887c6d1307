/*
 * Subscription list row: a round cover image at the left, then a frame holding the name and time
 * on top and the description and unread badge at the bottom. setValue fills these from a
 * SubscribeColumnEntity and sets the divider flag that onMeasure and onDraw both read, so the flag
 * must be set before layout. The height is fixed, with one extra pixel when the bottom divider is
 * on.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.SubscribeColumnEntity;
import com.welritor.images.ui.CloudImageView;

public class MySubscribeColumnCell extends FrameLayout {
    /**
     * Static and created once, by the first instance, for all rows.
     */
    private static Paint paint;
    private CloudImageView avatarImageView;
    private TextView nameTextView;
    private TextView descTextView;
    private TextView timeTextView;
    private TextView unreadView;
    private AvatarDrawable avatarDrawable;
    private boolean needDivider;


    public MySubscribeColumnCell(Context context) {

        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        avatarDrawable = new AvatarDrawable();
        avatarImageView = CloudImageView.create(context);
        avatarImageView.setRound(AndroidUtilities.dp(26));
        addView(avatarImageView, LayoutHelper.createFrame(50, 50, Gravity.CENTER_VERTICAL | Gravity.LEFT, 8, 0, 8, 0));
        FrameLayout frameLayout = new FrameLayout(context);
        // A left margin of 64 places the text frame to the right of the cover image, which itself
        // takes 8 + 50 of that width.
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 64, 8, 10, 8));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xff212121);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The name's right margin of 96 equals the time view's fixed width of 96, so a long name
        // ellipsizes before it reaches the time.
        frameLayout.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 8, 0, 96, 0));

        descTextView = new TextView(context);
        descTextView.setTextColor(0xff8f8f8f);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descTextView.setSingleLine(true);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The description's right margin of 56 leaves room for the unread badge at the bottom
        // right.
        frameLayout.addView(descTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 8, 0, 56, 0));

        timeTextView = new TextView(context);
        timeTextView.setTextColor(0xff999999);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeTextView.setSingleLine(true);
        timeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        frameLayout.addView(timeTextView, LayoutHelper.createFrame(96, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));

        unreadView = new TextView(context);
        // Starts INVISIBLE rather than GONE so its space is kept; setValue shows it only when
        // there is an unread count.
        unreadView.setVisibility(INVISIBLE);
        unreadView.setBackgroundResource(R.drawable.dialogs_badge);
        unreadView.setTextColor(0xffffffff);
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        unreadView.setSingleLine(true);
        unreadView.setGravity(Gravity.CENTER);
        frameLayout.addView(unreadView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 8, 0, 0, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider starts at dp(64), the same value as the text frame's left margin, so the
            // line runs under the text but not under the cover.
            canvas.drawLine(AndroidUtilities.dp(64), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(64);
        // One extra pixel when needDivider is true gives the line at height - 1 its own row; if
        // dp(64) returns 128, the spec is 129.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setValue(SubscribeColumnEntity item, boolean needDivider) {
        // The single avatarDrawable is reused for each item: setInfo replaces its name before it
        // is handed over as the placeholder.
        avatarDrawable.setInfo(item.name);
        avatarImageView.setPlaceholderImage(avatarDrawable);
        avatarImageView.setImagePath(item.coverURL);
        nameTextView.setText(item.name);
        descTextView.setText(item.desc);
        // A count of 5 becomes "5" and shows the badge; zero or a negative count gives null, which
        // isEmpty treats as empty, so the badge is hidden.
        CharSequence count = item.unreadCount > 0 ? String.valueOf(item.unreadCount) : null;
        if (!TextUtils.isEmpty(count)) {
            unreadView.setText(count);
            unreadView.setVisibility(VISIBLE);
        } else {
            unreadView.setVisibility(INVISIBLE);
        }
        this.needDivider = needDivider;
        setWillNotDraw(!needDivider);
    }

}
