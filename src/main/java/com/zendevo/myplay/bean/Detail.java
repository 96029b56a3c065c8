/*
 * A Serializable value holder for opening an event result screen; its getters and setters store
 * and return fields unchanged, without checks.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

/**
 * 活动（秒杀/点杀/摇杀）结果详情的入口参数
 */
public class Detail implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String giftId;
	/**
	 * 活动详情地址，或活动标记 second/click/shake
	 */
	private String url;
	private String title;
	/**
	 * 背景图资源
	 */
	private int bgRes;
	/**
	 * 是否从大厅进入
	 */
	private boolean hall;
	/**
	 * 开奖是否有更新 (N 已开奖)
	 */
	private String update;
	private String giftResult;
	private String prize;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBgRes() {
		return bgRes;
	}

	public void setBgRes(int bgRes) {
		// An int resource id; stays 0 when never set.
		this.bgRes = bgRes;
	}

	public boolean isHall() {
		return hall;
	}

	public void setHall(boolean hall) {
		this.hall = hall;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getGiftResult() {
		return giftResult;
	}

	public void setGiftResult(String giftResult) {
		this.giftResult = giftResult;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}
}
