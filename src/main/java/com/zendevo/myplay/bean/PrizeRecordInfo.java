/*
 * Response wrapper with a result code, a message and a list of prize records whose create_time is
 * a Date rather than a string.
 */
package com.zendevo.myplay.bean;

import java.util.Date;
import java.util.List;

public class PrizeRecordInfo {
	public int code;
	public String msg;

	public List<Record> record;

	@Override
	public String toString() {
		return "PrizeRecordInfo [code=" + code + ", msg=" + msg + ", record="
				+ record + "]";
	}

	public class Record {
		public String id;
		public String name;
		public String desc;
		public String status;
		public Date create_time;
		public String type;
		public String statusCn;

		/**
		 * Leaves type and statusCn out of the printed record.
		 */
		@Override
		public String toString() {
			return "Record [id=" + id + ", name=" + name + ", desc=" + desc
					+ ", status=" + status + ", create_time=" + create_time
					+ "]";
		}

	}

}
