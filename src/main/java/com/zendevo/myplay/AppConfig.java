package com.zendevo.myplay;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置：表单校验信息、推送绑定状态
 */
public class AppConfig {

	/**
	 * 表单校验的错误信息，以字段 key 区分
	 */
	public static Map<String, String> errorMessages = new HashMap<String, String>();

	/**
	 * 百度推送是否已绑定
	 */
	public static boolean pushBound;
}
