package com.zendevo.myplay.bean;

/**
 * @see 关闭屏幕动画枚举
 * 
 */
public enum ActivityExit {
	/**
	 * 关闭当前屏幕，从上到下打开。并关闭Home外的所有Activity
	 */
	FinishAndClearTop,
	/**
	 * 关闭当前屏幕，从上到下打开。
	 */
	FinishNotClearTop,
	/**
	 * 关闭当前屏幕，从下到上打开。并关闭Home外的所有Activity
	 */
	DisFinishAndClearTop,
	/**
	 * 关闭当前屏幕
	 */
	DisFinishNotClearTop
}
