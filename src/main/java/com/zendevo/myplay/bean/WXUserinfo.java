/*
 * Serializable user profile with private String fields behind getters and setters, most of which
 * store and return values unchanged. getScore rewrites a null or empty score to "0", and setIsReal
 * keeps a boolean copy of the real-name flag that isReal reads. Point, Power and Score start as
 * "0" and maxFreePower as "50"; the other fields start as null.
 */
package com.zendevo.myplay.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class WXUserinfo implements Serializable {
	private static final long serialVersionUID = -7182540654009999566L;
	/**
	 * 用户ID
	 */
	private String UserID;
	/**
	 * 用户名
	 */
	private String UserName;
	/**
	 * 真实姓名
	 */
	private String RealName;
	/**
	 * 手机
	 */
	private String Mobile;
	/**
	 * 身份证
	 */
	private String IdCard;
	/**
	 * 是否真实
	 */
	private String IsReal;

	/**
	 * Only setIsReal writes mIsReal, so any other way of setting IsReal leaves isReal() returning
	 * the older value, which is false on a new object.
	 */
	private boolean mIsReal;
	/**
	 * 是否绑定银行卡
	 */
	private String IsDeal;
	/**
	 * 帐户角色
	 */
	private String RoleID;
	/**
	 * 用户昵称
	 */
	private String NickName;
	/**
	 * 头像
	 */
	private String Avatar;
	/**
	 * 元宝
	 */
	private String Point = "0";
	/**
	 * 能量
	 */
	private String Power = "0";

	private String Score = "0";
	/**
	 * 冻结金额
	 */
	private String FreezingMoney;
	/**
	 * 可用现金
	 */
	private String AvailableMoney;
	/**
	 * 欧亿币
	 */
	private String Handsel;
	/**
	 * 最大能量值
	 */
	private String maxFreePower = "50";

	private String IsBlack;

	/**
	 * Normalizes lazily: a Score of null or "" is replaced by "0" and stored, so later calls
	 * return "0" directly. getPoint and getPower make no such replacement.
	 */
	public String getScore() {
		if (TextUtils.isEmpty(Score)) {
			Score = "0";
		}
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getMaxFreePower() {
		return maxFreePower;
	}

	/**
	 * No default is reapplied here, so passing null replaces the starting "50".
	 */
	public void setMaxFreePower(String maxFreePower) {
		this.maxFreePower = maxFreePower;
	}

	public String getPower() {
		return Power;
	}

	public void setPower(String power) {
		Power = power;
	}

	public String getIsBlack() {
		return IsBlack;
	}

	public void setIsBlack(String isBlack) {
		IsBlack = isBlack;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getIdCard() {
		return IdCard;
	}

	public void setIdCard(String idCard) {
		IdCard = idCard;
	}

	public String getIsReal() {
		return IsReal;
	}

	/**
	 * The match ignores case, so "y" or "Y" gives true, while null or any other text, such as "N"
	 * or "", gives false; IsReal keeps the exact string passed in.
	 */
	public void setIsReal(String isReal) {
		IsReal = isReal;
		if ("Y".equalsIgnoreCase(isReal)) {
			mIsReal = true;
		} else {
			mIsReal = false;
		}
	}

	public String getIsDeal() {
		return IsDeal;
	}

	public boolean isReal() {
		return mIsReal;
	}

	public void setIsDeal(String isDeal) {
		IsDeal = isDeal;
	}

	public String getRoleID() {
		return RoleID;
	}

	public void setRoleID(String roleID) {
		RoleID = roleID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}

	public String getFreezingMoney() {
		return FreezingMoney;
	}

	public void setFreezingMoney(String freezingMoney) {
		FreezingMoney = freezingMoney;
	}

	public String getAvailableMoney() {
		return AvailableMoney;
	}

	public void setAvailableMoney(String availableMoney) {
		AvailableMoney = availableMoney;
	}

	public String getHandsel() {
		return Handsel;
	}

	public void setHandsel(String handsel) {
		Handsel = handsel;
	}

	@Override
	public String toString() {
		// Prints the profile fields but leaves out Power, Score, maxFreePower, IsBlack and the
		// mIsReal flag.
		return "WXUserinfo [UserID=" + UserID + ", UserName=" + UserName
				+ ", RealName=" + RealName + ", Mobile=" + Mobile + ", IdCard="
				+ IdCard + ", IsReal=" + IsReal + ", IsDeal=" + IsDeal
				+ ", RoleID=" + RoleID + ", NickName=" + NickName + ", Avatar="
				+ Avatar + ", Point=" + Point + ", FreezingMoney="
				+ FreezingMoney + ", AvailableMoney=" + AvailableMoney
				+ ", Handsel=" + Handsel + "]";
	}

}
