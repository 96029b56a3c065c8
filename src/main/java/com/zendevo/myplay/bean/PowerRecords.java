/*
 * Serializable response holding a result code, a message and a list of prize records. Each record
 * keeps its values as strings, apart from an int prize that stays 0 when absent.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 主要用了兑换中奖记录，成长礼中奖记录，裂变中奖记录
 * 
 */
public class PowerRecords implements Serializable {
	private static final long serialVersionUID = 1L;

	public int code;

	public String msg;

	/**
	 * receive is null when absent.
	 */
	public List<PowerRecord> receive;

	/**
	 * PowerRecord has no toString, so it prints in Object's default form.
	 */
	public class PowerRecord implements Serializable {
		public String giftID;
		public String type;
		public String lotteryType;
		public String lotteryTypeCn;
		public String lotteryNo;
		public String title;
		/**
		 * 描述是同一期更新还是新开一期
		 */
		public String update;
		public String agency;
		public String hits;
		public String craeteTime;
		/**
		 * 彩金等级
		 */
		public String giftType;

		public String giftResult;

		public int prize;

		/**
		 * 彩金等级
		 */
		public String statusCn;
	}
}
