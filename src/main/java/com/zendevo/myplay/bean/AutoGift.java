package com.zendevo.myplay.bean;

/**
 * 首页大厅初始化实体类
 * 
 */
public class AutoGift {

	/**
	 * 请求的结果码，成功为0
	 */
	public int code;

	/**
	 * 请求的结果信息
	 */
	public String msg;
	/**
	 * 秒杀活动信息
	 */
	public HallInitTypeInfo info;
}
