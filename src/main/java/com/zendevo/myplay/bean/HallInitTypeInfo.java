/*
 * Serializable record describing one hall activity; the same shape carries several kinds of
 * activity, so each response fills only some of the fields. Code, msg and display start as "0", ""
 * and "Y". The boxed remain_time stays null, not 0, when absent, and the JSON key finish is mapped
 * onto the finished field.
 */
package com.zendevo.myplay.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 活动信息实体类
 * 
 */
public class HallInitTypeInfo implements Serializable {

	/**
	 * This serialVersionUID is public rather than private, so other classes can read it.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * 请求的结果码，成功为0
	 */
	public String code = "0";

	/**
	 * 请求的结果信息
	 */
	public String msg = "";

	/**
	 * 活动ID
	 */
	public String id;

	/**
	 * 活动类型
	 */
	public String name;

	/**
	 * 活动标题
	 */
	public String title;

	/**
	 * 活动开始时间
	 */
	public String start_time;

	/**
	 * 活动结束时间
	 */
	public String end_time;

	/**
	 * 活动刷新时间
	 */
	public String renew_time;

	/**
	 * 活动剩余时间
	 */
	public Long remain_time;

	/**
	 * 活动是否开启
	 */
	public String status;

	/**
	 * 活动描述
	 */
	public String desc;

	/**
	 * 彩种类型
	 */
	public String lotteryTypeCn;

	/**
	 * 代办进度参加用户id
	 */
	public int user_id;

	/**
	 * 代办进度参加用户身份
	 */
	public String isAgency;

	/**
	 * 代办进度参加最大能量
	 */
	public String maxFreePower;

	/**
	 * 代办进度用户进度对象
	 */
	public AgencyInfo agencyInfo;

	/**
	 * 参加类型
	 */
	public int spend;

	/**
	 * 秒杀信息实体
	 */
	public KillData data;

	/**
	 * 摇一摇兑换彩金活动描述
	 */
	public String lotteryDesc;

	/**
	 * 秒杀参加人数
	 */
	public int people;

	/**
	 * 彩种类型
	 */
	public String type;

	/**
	 * 彩种描述(多彩种描述)
	 */
	public String typeDesc;

	/**
	 * 活动页面顺序
	 */
	public int order;

	public String plan;

	public String giftType;
	
	/**
	 *赠送通知 内容
	 */
	public List<String> tips;

	/**
	 * 是否完成
	 */
	@SerializedName("finish")
	public String finished;

	/**
	 * 活动显示标记 Y 显示 N 不显示
	 */
	public String display = "Y";

	/**
	 * Prints eighteen fields and leaves out name, title, user_id, maxFreePower, spend, plan,
	 * giftType, tips, finished and display; data prints through KillData, which has no toString of
	 * its own.
	 */
	@Override
	public String toString() {
		return "HallInitTypeInfo [code=" + code + ", msg=" + msg + ", id="
				+ id + ", start_time=" + start_time + ", end_time=" + end_time
				+ ", renew_time=" + renew_time + ", remain_time="
				+ remain_time + ", status=" + status + ", desc=" + desc
				+ ", lotteryTypeCn=" + lotteryTypeCn + ", data=" + data
				+ ", lotteryDesc=" + lotteryDesc + ", type=" + type
				+ ", typeDesc=" + typeDesc + ", order=" + order + ", people="
				+ people + ", isAgency=" + isAgency + ", agencyInfo="
				+ agencyInfo + "]";
	}
}
