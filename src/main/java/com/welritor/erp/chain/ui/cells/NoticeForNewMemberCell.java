/*
 * Shows a notice card for a member: three stacked text lines on the left, a column of two 48dp
 * icon buttons on the right, and a coloured strip down the left edge. setValue fills the texts
 * from a MemberFaceItem, then calls drawTag, which sets the strip colour and enables onDraw. The
 * strip Paint is static, so a colour set through drawTag applies to every instance of this class
 * on its next draw. The two buttons are public fields so the owner can attach its own click
 * handling.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.dashboard.items.MemberFaceItem;

public class NoticeForNewMemberCell extends FrameLayout {

    /**
     * Starts as a filled grey until drawTag gives it a colour; after that the first colour is not
     * restored.
     */
    private static Paint paint;
    private TextView memberInfoView;
    private TextView memberLabelView;
    private TextView memberSaleHistoryView;
    /**
     * No handler is attached in this class; the owner of the cell must wire up clearView and
     * chatView.
     */
    public ImageView clearView;
    public ImageView chatView;

    public NoticeForNewMemberCell(Context context) {
        super(context);
        init(context);
    }

    public NoticeForNewMemberCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoticeForNewMemberCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffD9D9D9);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        setBackgroundColor(0xFFFFE0B2);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // The 48dp right margin keeps the text out from under the 48dp-wide button column.
        addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 8, 48, 8));

        memberInfoView = new TextView(context);
        memberInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        memberInfoView.setTextColor(0xFF212121);
        textLayout.addView(memberInfoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 16, 0));

        memberLabelView = new TextView(context);
        memberLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        memberLabelView.setTextColor(0xFF212121);
        textLayout.addView(memberLabelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 2, 16, 0));

        memberSaleHistoryView = new TextView(context);
        memberSaleHistoryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        memberSaleHistoryView.setTextColor(0xFF212121);
        textLayout.addView(memberSaleHistoryView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 4, 16, 0));

        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        // The 96dp height holds exactly the two 48x48 buttons, one above the other.
        addView(imageLayout, LayoutHelper.createFrame(48, 96, Gravity.RIGHT | Gravity.TOP));

        clearView = new ImageView(context);
        clearView.setBackgroundResource(R.drawable.list_selector);
        clearView.setScaleType(ImageView.ScaleType.CENTER);
        clearView.setImageResource(R.drawable.ic_notifications_off_grey600_24dp);
        imageLayout.addView(clearView, LayoutHelper.createLinear(48, 48));

        chatView = new ImageView(context);
        chatView.setBackgroundResource(R.drawable.list_selector);
        chatView.setScaleType(ImageView.ScaleType.CENTER);
        chatView.setImageResource(R.drawable.ic_chat_grey600_24dp);
        imageLayout.addView(chatView, LayoutHelper.createLinear(48, 48));
    }

    public void drawTag(int color) {
        // Changes the shared static Paint, so other cells of this class pick up the same colour.
        paint.setColor(color);
        // Clears the will-not-draw flag so onDraw can paint the strip; no constructor does this,
        // so a cell that never reaches drawTag has no strip.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 6dp strip down the full height of the left edge, in whatever colour was last set on
        // the shared Paint.
        canvas.drawRect(0, 0, AndroidUtilities.dp(6), getHeight(), paint);
    }

    public void setValue(MemberFaceItem item) {
        memberInfoView.setText(item.getFaceInfo());
        memberLabelView.setText(item.getLabels());
        memberSaleHistoryView.setText(item.getSaleNearly());
        // Every item gets the same fixed strip colour.
        drawTag(0xFFEF6C00);
    }
}
