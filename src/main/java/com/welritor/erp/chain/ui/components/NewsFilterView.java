/*
 * Builds a bottom sheet whose content is a vertical stack of a 48dp title bar and a RecyclerView
 * laid out as a grid. The caller's SelectAdapter supplies the items, the span of each position
 * through the span lookup, and the grid's height, which is read once in the constructor. The
 * right-hand action stays hidden until setRightButton is called.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.BottomSheet;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Bottom sheet with a title bar (title on the left, an optional action on the right) above a
 * three-column grid of options. The grid is as high as the adapter says, and each row spans as
 * many columns as the adapter gives for it.
 */
public class NewsFilterView extends BottomSheet {

    public static abstract class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Height of the whole grid in pixels.
         */
        public abstract int getAdapterHeight();

        /**
         * Columns (of 3) the item at position takes.
         */
        public abstract int getSpanCount(int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private final TextView rightButton;

    public NewsFilterView(Context context, String title, final SelectAdapter adapter) {
        super(context, false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffffffff);

        FrameLayout titleBar = new FrameLayout(context);
        layout.addView(titleBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xff757575);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The title wraps its content with 16dp side margins. The right button is a separate child
        // on the right of the same FrameLayout, so a long title can run under it.
        titleBar.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 16, 0, 16, 0));

        rightButton = new TextView(context);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // Hidden until setRightButton; nothing here hides it again once shown.
        rightButton.setVisibility(View.GONE);
        titleBar.addView(rightButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT));

        RecyclerView listView = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // Each position's span comes from the adapter: 3 fills a row, and 1 puts three items side
        // by side.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanCount(position);
            }
        });
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // The grid's height is fixed here from getAdapterHeight, so changes to the adapter after
        // construction do not resize it.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adapter.getAdapterHeight()));

        // The stacked layout becomes the sheet's content view.
        containerView = layout;
    }

    public void setRightButton(View.OnClickListener listener, String text, int color) {
        rightButton.setText(text);
        rightButton.setTextColor(color);
        rightButton.setOnClickListener(listener);
        // Each call replaces the text, the colour and the click listener, then shows the button.
        rightButton.setVisibility(View.VISIBLE);
    }
}
