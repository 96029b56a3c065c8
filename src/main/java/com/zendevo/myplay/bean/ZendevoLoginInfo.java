/*
 * Read-only result of the register/login call: a status code, a message, a token and its lifetime
 * in seconds, exposed through getters only.
 */
package com.zendevo.myplay.bean;

/**
 * 澳客账户注册/登录接口的返回
 */
public class ZendevoLoginInfo {

	private String code;
	private String msg;
	private String token;
	/**
	 * 过期时间 (秒)
	 */
	private long expires_in;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getToken() {
		return token;
	}

	public long getExpires_in() {
		return expires_in;
	}
}
