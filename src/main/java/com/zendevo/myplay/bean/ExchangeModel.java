/*
 * An exchange record with mutable fields; hasNext decides from status alone whether a follow-up
 * action exists.
 */
package com.zendevo.myplay.bean;

/**
 * 兑换记录
 */
public class ExchangeModel {

	private String id;
	/**
	 * 记录类型 agency/coupon/mobilecard/...
	 */
	private String type;
	private String name;
	private String desc;
	/**
	 * 状态 Y 可打开/查看, F 已打开
	 */
	private String status;
	private String statusCn;
	private String createTime;
	private String url;

	/**
	 * 是否还有下一步操作 (打开礼包或查看详情)
	 */
	public boolean hasNext() {
		// Only an exact uppercase "Y" counts; "F", "y" or null give false.
		return "Y".equals(status);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * desc and status have setters but no getters here, so status is read only through hasNext.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusCn() {
		return statusCn;
	}

	public void setStatusCn(String statusCn) {
		this.statusCn = statusCn;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
