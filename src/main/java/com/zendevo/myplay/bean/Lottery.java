/*
 * One cached lottery row: the stored response text and whether it has been updated.
 */
package com.zendevo.myplay.bean;

/**
 * 本地缓存的开奖详情 (lottery 表的一行)
 */
public class Lottery {

	private String response;
	/**
	 * 缓存是否已按开奖结果更新
	 */
	private boolean isUpdated;

	public String getResponse() {
		return response;
	}

	public boolean isUpdated() {
		return isUpdated;
	}
}
