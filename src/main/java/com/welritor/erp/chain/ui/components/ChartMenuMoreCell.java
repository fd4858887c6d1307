/*
 * Shows one centered overflow icon with 8-unit margins; ChartMenuContainer measures it to a fixed
 * width and full height and opens its popup when it is tapped.
 */
package com.welritor.erp.chain.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;

public class ChartMenuMoreCell extends FrameLayout {

  public ChartMenuMoreCell(Context context) {
    super(context);
    init(context);
  }

  public ChartMenuMoreCell(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ChartMenuMoreCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    ImageView imageView = new ImageView(context);
    // CENTER draws the icon at its own size, centered, with no scaling to fit the view.
    imageView.setScaleType(ImageView.ScaleType.CENTER);
    imageView.setImageResource(R.drawable.ic_more_vert_grey600_24dp);
    addView(imageView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

  }
}
