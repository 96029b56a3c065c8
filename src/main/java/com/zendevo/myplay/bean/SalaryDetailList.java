/*
 * Response wrapper listing money movements. Each record holds an amount and the remaining balance
 * as strings, plus an order id, a remark and a Date creation time, and both classes print all of
 * their fields.
 */
package com.zendevo.myplay.bean;

import java.util.ArrayList;
import java.util.Date;

public class SalaryDetailList {
	public int code;
	public String msg;
	public ArrayList<Record> record;
	public class Record
	{
		public String type;         //类型  in收入 out支出
		public String money;
		public String remain;
		public String orderid;
		public String remark;
		public Date create_time;
		@Override
		public String toString() {
			return "Record [type=" + type + ", money=" + money + ", remain="
					+ remain + ", orderid=" + orderid + ", remark=" + remark
					+ ", create_time=" + create_time + "]";
		}
		
	}
	@Override
	public String toString() {
		return "SalaryDetailList [code=" + code + ", msg=" + msg + ", record="
				+ record + "]";
	}
	
	
}
