/*
 * Serializable response holding a result code, a message that defaults to empty and a list of
 * message entries, each with int ids and string fields.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;
import java.util.List;

public class MessageInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;
	public String msg = "";
	public List<MessageInfo> list;

	public class MessageInfo implements Serializable {
		public int id;
		public String type;
		public String title;
		public String desc;
		public String url;
		public String status;
		public String statusCn;
		public String time;
		public int gift_id;
		public int prize_id;
		/**
		 * Prints all ten entry fields in declaration order.
		 */
		@Override
		public String toString() {
			return "MessageInfo [id=" + id + ", type=" + type + ", title="
					+ title + ", desc=" + desc + ", url=" + url + ", status="
					+ status + ", statusCn=" + statusCn + ", time=" + time
					+ ", gift_id=" + gift_id + ", prize_id=" + prize_id + "]";
		}

	}

	/**
	 * The list prints through List.toString, which calls each MessageInfo's toString, or prints as
	 * null when absent.
	 */
	@Override
	public String toString() {
		return "MessageInfos [code=" + code + ", msg=" + msg + ", list="
				+ list + "]";
	}

}
