/*
 * Response wrapper holding a result code, a message and a list of notices, each with a type,
 * title, link and gift id.
 */
package com.zendevo.myplay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeList {
	public int code;
	public String msg;

	/**
	 * Gson reads this list from the JSON key notice rather than from the field name.
	 */
	@SerializedName("notice")
	public List<Notice> noticeList;

	public class Notice {
		public String type;
		public String title;
		public String url;
		/**
		 * 礼品id
		 */
		public String gift_id;

		@Override
		public String toString() {
			return "Notice [type=" + type + ", title=" + title + ", url=" + url
					+ ", gift_id=" + gift_id + "]";
		}

	}

	@Override
	public String toString() {
		return "NoticeList [code=" + code + ", msg=" + msg + ", noticeList="
				+ noticeList + "]";
	}

}
