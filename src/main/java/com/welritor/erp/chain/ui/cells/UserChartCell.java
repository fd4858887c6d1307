/*
 * Hosts a horizontally paged set of charts in a cell of fixed 228dp height, with a one-line tip
 * under the pager that shows the current page and the page count. The page listener, setAdapter
 * and update all go through onPageChanged, which records the selected page in currPosition and
 * rewrites the tip. setAdapter should come first; update then moves the pager back to the recorded
 * page, for example after the data is refreshed.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.ui.components.CustomViewPager;

public class UserChartCell extends FrameLayout {

    /**
     * Computed once when the class loads, from the display density at that time.
     */
    public static final int CELL_HEIGHT = AndroidUtilities.dp(228);

    private CustomViewPager viewPager;
    private TextView pagerTipView;

    /**
     * Zero-based index of the last selected page, kept across adapter changes.
     */
    private int currPosition = 0;

    public UserChartCell(Context context) {
        super(context);
        init(context);
    }

    public UserChartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserChartCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPager = new CustomViewPager(context);
        // The 32dp bottom margin leaves room for the 32dp tip view pinned to the bottom.
        addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                Gravity.TOP, 0, 0, 0, 32));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerTipView = new TextView(context);
        pagerTipView.setTextColor(0xFF757575);
        pagerTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        pagerTipView.setLines(1);
        pagerTipView.setMaxLines(1);
        pagerTipView.setSingleLine(true);
        pagerTipView.setEllipsize(TextUtils.TruncateAt.END);
        pagerTipView.setGravity(Gravity.CENTER);
        addView(pagerTipView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 32,
                Gravity.BOTTOM, 16, 0, 16, 0));
    }

    private void onPageChanged(int position) {
        this.currPosition = position;
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        // The tip is one-based: page 0 of 3 reads 1/3. Without an adapter the count passed is 0.
        updateTipText(position + 1, pagerAdapter == null ? 0 : pagerAdapter.getCount());
    }

    private void updateTipText(int position, int total) {
        // With no pages only the swipe hint is shown, without a counter.
        if (total <= 0) {
            pagerTipView.setText("按住图表左右滑动切换");
        } else {
            pagerTipView.setText(String.format("按住图表左右滑动切换  %d/%d", position, total));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every cell is exactly CELL_HEIGHT tall, whatever the parent allows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(CELL_HEIGHT, MeasureSpec.EXACTLY));
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Refreshes the tip for the new page count using the stored position; it does not move the
        // pager.
        onPageChanged(currPosition);
    }

    public void update() {
        viewPager.setCurrentItem(currPosition);
        onPageChanged(currPosition);
    }
}
