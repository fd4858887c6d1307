/*
 * SlideView subclass whose canSlide returns false; BasePageView overrides it and also returns
 * false.
 */
package com.welritor.erp.library.ui.input.a;

import android.content.Context;

import com.welritor.android.ui.Components.SlideView;

public class SlideContainerView extends SlideView {

	public SlideContainerView(Context context) {
		super(context);
	}


	public boolean canSlide() {
		return false;
	}
}
