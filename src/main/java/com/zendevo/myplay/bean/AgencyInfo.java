/*
 * Serializable progress record that keeps its counts as strings beside an int user id; toString
 * prints every field except maxChange.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

/**
 * 代办进度信息实体类
 * 
 */
public class AgencyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int user_id;
	public String total;
	public String current;
	public String maxChange;

	@Override
	public String toString() {
		return "AgencyInfo [user_id=" + user_id + ", total=" + total
				+ ", current=" + current + "]";
	}
}
