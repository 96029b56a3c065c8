/*
 * Read-only holder for the user-info call's result: a status code, a message and the nested user
 * record, exposed through getters only.
 */
package com.zendevo.myplay.bean;

/**
 * 用户信息接口的返回
 */
public class Userinfo {

	private String code;
	private String msg;
	private WXUserinfo userinfo;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public WXUserinfo getUserinfo() {
		return userinfo;
	}
}
