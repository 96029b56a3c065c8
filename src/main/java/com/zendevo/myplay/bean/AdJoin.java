/*
 * Serializable record of an ad name, a save tag and a boxed time value that stays null until
 * assigned; toString prints all three.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

public class AdJoin implements Serializable {

	private static final long serialVersionUID = 1L;

	public String adName;
	public String saveTag;
	public Long currentTime;

	@Override
	public String toString() {
		return "AdJoin [adName=" + adName + ", saveTag=" + saveTag + ", currentTime=" + currentTime + "]";
	}

}
