package com.welritor.erp.library.ui.input.a;

import android.os.Bundle;

import com.welritor.erp.library.ui.input.erp.pages.PageSource;

public interface PageDelegate {

	/**
	 * 页面事件处理
	 *
	 * @param action 事件处理
	 * @param page   页面接口
	 * @param args   需要反馈的参数
	 */
	void onPageEvent(int action, boolean done, PageSource page, Bundle args, boolean isLast);

}
