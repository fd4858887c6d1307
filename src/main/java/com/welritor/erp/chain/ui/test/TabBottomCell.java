/*
 * A 48dp bottom bar of five equal-width icon tabs with a thin line drawn along its top edge. Each
 * icon gets a clickNoDouble subscription that reports its index to the delegate. Clicking does not
 * change the highlight by itself: the delegate must call setSelected, which greys every icon and
 * tints the chosen one with the theme's primary color.
 */
package com.welritor.erp.chain.ui.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class TabBottomCell extends LinearLayout {
    private ImageView tabView;
    private boolean selected;
    private Paint paint;
    private TabDelegate delegate;
    /**
     * Entry i is the view for tab i and shows tabIcons[i]; setSelected indexes into this list.
     */
    private List<ImageView> tabViews = new ArrayList<>();

    private int[] tabIcons =new int[]{
            R.drawable.ic_home_white_24dp,
            R.drawable.ic_apps_white_24dp,
            R.drawable.ic_search_white_24dp,
            R.drawable.ic_notifications_white_24dp,
            R.drawable.ic_person_white_24dp,
    };

    public TabBottomCell(Context context) {
        super(context);
        initTabs(context);
    }

    public TabBottomCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs(context);
    }

    public TabBottomCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs(context);
    }

    private void initTabs(Context context) {
        // Light grey, 1px stroke, used by onDraw for the top edge line.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xfff0f0f0);
            paint.setStrokeWidth(1);
        }
        for (int i = 0; i < tabIcons.length; i++) {
            tabView = new ImageView(context);
            tabView.setImageResource(tabIcons[i]);
            tabView.setScaleType(ImageView.ScaleType.CENTER);
            tabView.setColorFilter(0x60000000);
            // Width 0 with weight 1 splits the bar's width equally among the five icons.
            addView(tabView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER));
            tabViews.add(tabView);
            // The anonymous subscriber needs an effectively final copy of the loop index.
            final int index = i;
            // Clicks are forwarded only if a delegate is set, so clicks before setDelegate are
            // dropped.
            RxViewAction.clickNoDouble(tabView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (delegate != null) {
                        delegate.onTabSelected(index);
                    }
                }
            });
        }
        // LinearLayout skips onDraw by default; clearing the flag lets the top line be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at y = 0, across the full width along the top edge.
        canvas.drawLine(0, 0, getWidth(), 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setDelegate(TabDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * position must be 0 to 4, or the list lookup throws IndexOutOfBoundsException after every tab
     * has already been greyed to the translucent black filter.
     */
    public void setSelected(int position) {
        selected = !selected;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setColorFilter(0x60000000);
        }
        tabViews.get(position).setColorFilter(ThemeColors.primaryColor);
        setWillNotDraw(false);

    }

    public static interface TabDelegate {
        void onTabSelected(int position);
    }




}
