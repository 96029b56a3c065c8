package com.zendevo.myplay.bean;

import java.util.ArrayList;

public class AutoGiftListInfo {

	public int code;
	public String msg;
	/**
	 * Entries of down and zendevo share the GiftItem shape. Each list is null when the data does not
	 * set it.
	 */
	public ArrayList<GiftItem> down;
	public ArrayList<GiftItem> zendevo;
	public GiftItem active;

	/**
	 * This is an inner (non-static) class, so each GiftItem is tied to an enclosing
	 * AutoGiftListInfo instance.
	 */
	public class GiftItem {
		public int id;
		public String name;
		public String partner;
		public String desc;
		public int cycle;
		public int step;
		public int prize;
		public String type;
		/**
		 * Y:有效 N:已领取或活动已结束
		 */
		public String status;
		public String prizeDesc;

		@Override
		public String toString() {
			// Omits type and prizeDesc.
			return "GiftItem [id=" + id + ", name=" + name + ",, partner="
					+ partner + ", desc=" + desc + ", cycle=" + cycle
					+ ", step=" + step + ", prize=" + prize + ", status="
					+ status + "]";
		}

	}

	@Override
	public String toString() {
		// The zendevo list is left out of this output.
		return "AutoGiftListInfo [code=" + code + ", msg=" + msg + ", down="
				+ down + ", active=" + active + "]";
	}

}
