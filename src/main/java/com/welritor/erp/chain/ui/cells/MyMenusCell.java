/*
 * Builds a row of four menu buttons from parallel arrays of labels, icon resources and background
 * colour resources, registering each in the inherited views list and forwarding taps to the
 * inherited delegate by position. updateCustomerMessageCount later rebuilds the first button with
 * a count.
 */
package com.welritor.erp.chain.ui.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class MyMenusCell extends FunctionAttachView {

    /**
     * items drives the loop length, so itemIcons and itemBackgrounds need at least as many
     * entries, in the same order.
     */
    private final CharSequence[] items = new CharSequence[]{"会员信息", "会员管理", "精选商品", "订单管理"};
    private final int[] itemIcons = new int[]{
            R.drawable.ic_forum_white_24dp,
            R.drawable.ic_group_white_24dp,
            R.drawable.ic_redeem_white_24dp,
            R.drawable.ic_beenhere_white_24dp,
    };
    private final int[] itemBackgrounds = new int[]{
            R.color.md_blue_400,
            R.color.md_blue_400,
            R.color.md_deep_orange_400,
            R.color.md_green_400,
    };


    public MyMenusCell(Context context) {
        super(context);
        int count = items.length;
        for (int a = 0; a < count; a++) {
            AttachButton textView = new AttachButton(getContext());
            textView.setClickable(true);
            textView.setBackgroundResource(R.drawable.list_selector);
            textView.setTextAndIcon(items[a], itemBackgrounds[a], itemIcons[a], 0);
            addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
            // The tag holds the position a, so the shared click handler can report which button
            // was pressed; for example the third button sends 2.
            textView.setTag(a);
            views.add(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while no delegate is set.
                    if (delegate != null) {
                        int index = (Integer) view.getTag();
                        delegate.didPressedButton(index);
                    }
                }
            });
        }
    }

    public void updateCustomerMessageCount(int count) {
        if (views.size() > 0) {
            View view = views.get(0);
            if (view instanceof AttachButton) {
                AttachButton button = (AttachButton) view;
                // Only position 0 is refreshed, reusing its original label, colour and icon and
                // passing count where the constructor passed 0.
                button.setTextAndIcon(items[0], itemBackgrounds[0], itemIcons[0], count);
                invalidate();
            }
        }
    }
}
