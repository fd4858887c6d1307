/*
 * A message item with a round avatar at the top left, a name line and a time line beside it, a
 * more-options icon at the top right, and multi-line content below. Children are placed by fixed
 * dp offsets in a FrameLayout. A bottom divider inset 16dp on each side is drawn by onDraw. It
 * only appears once setValue or setCloudImageView has cleared the will-not-draw flag, because a
 * FrameLayout skips onDraw by default.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.erp.chain.R;
import com.welritor.images.ui.CloudImageView;

public class VIPCareForMessageCell extends FrameLayout {
    private TextView vipNameTextView;
    private TextView messageTimeTextView;
    private TextView contenView;
    private ImageView showMorebutton;
    private CloudImageView cloudImageView;

    // 分割线
    private static Paint paint;

    public VIPCareForMessageCell(Context context) {
        super(context);
        initView(context);
    }

    public VIPCareForMessageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VIPCareForMessageCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        cloudImageView = CloudImageView.create(context);
        cloudImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        cloudImageView.setRound(AndroidUtilities.dp(21f));
        // DST_OVER puts the light grey colour under the image's existing pixels, so transparent
        // areas of the avatar show grey.
        cloudImageView.setColorFilter(0xfff0f0f0, PorterDuff.Mode.DST_OVER);
        addView(cloudImageView, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.LEFT, 8, 8, 0, 0));

        vipNameTextView = new TextView(context);
        vipNameTextView.setTextColor(getResources().getColor(R.color.body_text_1));
        vipNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The 64dp left offset equals the avatar's 8dp margin plus its 48dp width plus an 8dp gap.
        // The name and the time use the same offset, at 12dp and 34dp from the top.
        addView(vipNameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 64, 12, 0, 0));

        messageTimeTextView = new TextView(context);
        messageTimeTextView.setTextColor(getResources().getColor(R.color.body_text_1));
        messageTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(messageTimeTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 64, 34, 0, 0));

        showMorebutton = new ImageView(context);
        showMorebutton.setScaleType(ImageView.ScaleType.CENTER);
        showMorebutton.setImageResource(R.drawable.ic_ab_other);
        showMorebutton.setColorFilter(getResources().getColor(R.color.md_grey_400));
        addView(showMorebutton, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.RIGHT, 0, 8, 0, 0));

        contenView = new TextView(context);
        contenView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contenView.setTextColor(getResources().getColor(R.color.body_text_2));
        contenView.setSingleLine(false);
        contenView.setPadding(0, 0, AndroidUtilities.dp(10f), AndroidUtilities.dp(8f));
        // The content starts at 68dp from the top, below the 8dp + 48dp avatar. The extra bottom
        // padding leaves space above the divider. setSingleLine(false) lets long messages wrap
        // onto several lines.
        addView(contenView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 64, 68, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is no divider flag here. The line is drawn whenever onDraw runs, and that requires
        // an earlier setValue or setCloudImageView call.
        canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the given drawable until the image at path loads. Clearing the will-not-draw flag here
     * makes the divider appear even if setValue has not run yet.
     */
    public void setCloudImageView(AvatarDrawable avatarDrawable, String path) {
        cloudImageView.setPlaceholderImage(avatarDrawable);
        cloudImageView.setImagePath(path);
        setWillNotDraw(false);
    }

    /**
     * Fills the name, content and time texts and enables drawing of the divider. The avatar is set
     * separately through setCloudImageView.
     */
    public void setValue(CharSequence nameText, CharSequence messageText, CharSequence messageTimeText) {

        vipNameTextView.setText(nameText);
        contenView.setText(messageText);
        messageTimeTextView.setText(messageTimeText);

        setWillNotDraw(false);
    }
}
