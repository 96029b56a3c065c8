/*
 * Response wrapper holding a result code, a message that defaults to the empty string, and a list
 * of app entries that stays null when unset.
 */
package com.zendevo.myplay.bean;

import java.util.List;

public class DownLoadApps {
	/**
	 * 请求的结果码，成功为0
	 */
	public int code;
	/**
	 * 请求的结果信息
	 */
	public String msg = "";

	public List<DownLoadAppInfo> record;

	public class DownLoadAppInfo {
		public String name;
		public String power;
		public String desc;
		/**
		 * '0':元宝; ’1':体力
		 */
		public String type;
		/**
		 * '1':个; '2':GB; '3':次
		 */
		public String unit;
		public String powerCn;
	}
}
