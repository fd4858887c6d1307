/*
 * Abstract vertical page view built on SlideContainerView that holds a required delegate and the
 * bound page; bindPage passes its args to SlideView.setParams and casts the page to T.
 */
package com.welritor.erp.library.ui.input.a;

import android.content.Context;
import android.os.Bundle;

import com.welritor.erp.library.ui.input.erp.pages.PageSource;

public abstract class BasePageView<T extends PageSource, D extends PageDelegate> extends SlideContainerView {

	protected final Bundle pageArgs = new Bundle();
	protected final D delegate;
	protected T page;

	public BasePageView(Context context, D delegate) {
		super(context);
		if (delegate == null)
			throw new NullPointerException("page delegate is null");
		this.delegate = delegate;
		setOrientation(VERTICAL);
	}

	public void bindPage(PageSource page, Bundle args) {
		super.setParams(args);
		// The cast to T is unchecked, so a page of the wrong type is only caught where it is later
		// used as T.
		this.page = (T) page;
	}

	public boolean isLocked() {
		return false;
	}

	/**
	 * 显示页面前预处理一些UI逻辑
	 */
	protected void onPrepare(Bundle args) {

	}

	@Override
	public boolean canSlide() {
		return false;
	}

}
