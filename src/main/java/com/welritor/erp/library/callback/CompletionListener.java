package com.welritor.erp.library.callback;

/**
 * Listen completion.
 * Status: onComplete or onError.
 * 监听处理结果，成功或是失败。
 */
public interface CompletionListener {

	/**
	 * Call when OK.
	 * 处理结果成功。
	 */
	void onComplete();

	/**
	 * Call when error.
	 * 处理结果失败。
	 */
	void onError();

}
