/*
 * Holds a result code, a message, and power and point strings.
 */
package com.zendevo.myplay.bean;

/**
 * 体力，成长礼
 */
public class TiLiInfo {
	public int code;
	public String msg;
	public String power;
	/**
	 * 最大体力
	 */
	public String point;
}
