/*
 * Serializable response grouping three activity entries of the shared activity type. Its String
 * code defaults to "0", the success value, and msg defaults to empty, so an instance whose code is
 * never set reports success.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

/**
 * 首页大厅娱乐页面实体类
 * 
 * 
 */
public class HallEntertainment implements Serializable {

	private static final long serialVersionUID = 1L;

	public HallInitTypeInfo pat;

	public HallInitTypeInfo fruit;

	public HallInitTypeInfo union;

	/**
	 * 请求的结果码，成功为0
	 */
	public String code = "0";

	/**
	 * 请求的结果信息
	 */
	public String msg = "";

	@Override
	public String toString() {
		return "HallEntertainment [pat=" + pat + ", fruit=" + fruit
				+ ", union=" + union + ", code=" + code + ", msg=" + msg + "]";
	}
}
