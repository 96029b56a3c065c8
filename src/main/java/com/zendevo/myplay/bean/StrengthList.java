/*
 * Response wrapper with a result code, a message and a list of entries whose values, including
 * power, are all strings.
 */
package com.zendevo.myplay.bean;

import java.util.List;

public class StrengthList {
	public int code;
	public String msg;

	public List<Strength> list;

	public class Strength {
		public String id;
		public String type;
		public String partner;
		public String title;
		public String desc;
		public String status;
		public String power;
		public String statusCn;

		/**
		 * Prints type, partner, title and desc only; id, status, power and statusCn are left out.
		 */
		@Override
		public String toString() {
			return "Strength [type=" + type + ", partner=" + partner
					+ ", title=" + title + ", desc=" + desc + "]";
		}

	}

	@Override
	public String toString() {
		return "StrengthList [code=" + code + ", msg=" + msg + ", list=" + list
				+ "]";
	}

}
