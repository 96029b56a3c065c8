/*
 * Serializable value object for one points-mall item: identity, type, display text and image, the
 * points price and its display form, the minimum exchange count and a link. Every field is a
 * String filled through setters, and the two carrier checks both read subType.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

/**
 * 积分商城商品
 */
public class ShoppingModel implements Serializable {

	/**
	 * Fixed serialVersionUID; Java serialization compares it when reading an instance back, so
	 * changing it makes earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * 商品类型 coupon/mobilecard/...
	 */
	private String type;
	/**
	 * 话费卡运营商 cmcc 移动, cucc 联通, 其它为电信
	 */
	private String subType;
	private String imageUrl;
	private String title;
	private String content;
	/**
	 * 所需积分
	 */
	private String price;
	private String priceCn;
	/**
	 * 最少兑换个数
	 */
	private String count;
	private String url;

	/**
	 * Case-insensitive match, so "CMCC" also counts; a null subType gives false because the
	 * literal is the receiver of equalsIgnoreCase.
	 */
	public boolean isChinaMobile() {
		return "cmcc".equalsIgnoreCase(subType);
	}

	/**
	 * Same rule for the second carrier; when both checks are false, the field comment treats the
	 * card as the remaining carrier.
	 */
	public boolean isChinaUnicom() {
		return "cucc".equalsIgnoreCase(subType);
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

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceCn() {
		return priceCn;
	}

	public void setPriceCn(String priceCn) {
		this.priceCn = priceCn;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
