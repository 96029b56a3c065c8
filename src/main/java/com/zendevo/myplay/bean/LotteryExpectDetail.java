/*
 * Serializable response for one lottery prize period: a result code and message, period
 * descriptors kept as strings, and a list of per-user detail rows. code starts at 0 and msg and
 * isHit at the empty string, while every other field stays null until filled.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;
import java.util.List;

public class LotteryExpectDetail implements Serializable {

	private static final long serialVersionUID = -6575703026827586545L;
	/**
	 * 请求的结果码，成功为0
	 */
	public int code = 0;

	/**
	 * 请求的结果信息
	 */
	public String msg = "";

	public String giftID;
	public String type;
	/**
	 * 彩种
	 */
	public String lotteryType;
	/**
	 * 彩种中文
	 */
	public String lotteryTypeCn;
	public String lotteryNo;
	public String title;
	public String desc;
	public String wagerStore;
	public String giftResult;
	public String giftStatus;
	/**
	 * 开奖结果
	 */
	public String isHit = "";
	public List<ExpectDetail> detail;

	public String giftType;

	/**
	 * One row per participant. All of its fields are strings, including rate, rank and user_id, so
	 * numeric use needs parsing; it is also the element type of the detail list in
	 * LotteryExpectInfo.
	 */
	public class ExpectDetail implements Serializable {
		public String self;
		public String nickname;
		public String rate;
		public String status;
		public String hits;
		public String create_time;
		public String benefit;
		public String rank;
		public String user_id;
		public String agency;
		/**
		 * 工会名
		 */
		public String unionname;

		/**
		 * Prints every row field except unionname.
		 */
		@Override
		public String toString() {
			return "ExpectDetail [self=" + self + ", nickname=" + nickname
					+ ", rate=" + rate + ", status=" + status + ", hits="
					+ hits + ", create_time=" + create_time + ", benefit="
					+ benefit + ", rank=" + rank + ", user_id=" + user_id
					+ ", agency=" + agency + "]";
		}

	}

	/**
	 * Prints the detail list through each ExpectDetail's toString; giftType is left out.
	 */
	@Override
	public String toString() {
		return "LotteryExpectDetail [code=" + code + ", msg=" + msg
				+ ", giftID=" + giftID + ", type=" + type + ", lotteryType="
				+ lotteryType + ", lotteryTypeCn=" + lotteryTypeCn
				+ ", lotteryNo=" + lotteryNo + ", title=" + title + ", desc="
				+ desc + ", wagerStore=" + wagerStore + ", giftResult="
				+ giftResult + ", giftStatus=" + giftStatus + ", isHit="
				+ isHit + ", detail=" + detail + "]";
	}

}
