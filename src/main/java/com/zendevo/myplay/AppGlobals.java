package com.zendevo.myplay;

/**
 * 全局标记
 */
public class AppGlobals {

	/**
	 * 表单输入有误 (FormValidator 校验失败时置为 true)
	 */
	public static boolean inputInvalid;
}
