package com.zendevo.myplay.bean;

/**
 * 登录信息 (userinfo 接口的 logininfo)
 */
public class LoginInfo {

	/**
	 * N 表示账号已在其他设备登录
	 */
	private String device;
	private String loginTime;
	/**
	 * 登录设备的渠道
	 */
	private String channel;

	/**
	 * No setters exist, so these fields stay null unless filled by reflection.
	 */
	public String getDevice() {
		return device;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getChannel() {
		return channel;
	}
}
