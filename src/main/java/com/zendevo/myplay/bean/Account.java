/*
 * Holds one user's bank-account record as sixteen private String fields. Each field is reached
 * only through a plain getter and setter that store and return the value unchanged, with no
 * checks, trimming or defaults, so every field stays null until it is set. Yes/no markers, such as
 * the default-account and quick-pay flags, are kept as the raw "Y"/"N" strings rather than
 * booleans, so callers must compare the text themselves. The class is Serializable, and its
 * toString prints every field.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;

/**
 * 银行账户信息
 * 
 */
public class Account implements Serializable {

	/**
	 * A fixed serialVersionUID lets instances written by one build be read by another after
	 * compatible edits; changing the number makes earlier serialized Account objects fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4744954979430846753L;

	/**
	 * 账号信息ID
	 */
	private String InfoID;
	/**
	 * 用户编号
	 */
	private String UserID;
	/**
	 * 账号信息类型 (Y为银行卡,N为其它)
	 */
	private String InfoType;
	/**
	 * 银行编号
	 * ICBC: 工商银行
	 * CBC: 建设银行
	 * ABC: 农业银行
	 * CMBC: 招商银行
	 * BC: 中国银行
	 * BCM: 交通银行
	 * CIB: 兴业银行
	 * CMBC: 民生银行
	 * BOS: 上海银行
	 * PSBC: 邮政银行
	 * SPDB: 浦发银行
	 * CNC: 中信银行
	 * CCB: 光大银行
	 * GDB: 广发银行
	 * PAB: 平安银行
	 * HXB: 华夏银行
	 * BRCB: 北京银行
	 */
	private String BankShortName;
	/**
	 * 银行名称
	 */
	private String AccountBank;
	/**
	 * 银行卡号
	 */
	private String AccountNo;
	/**
	 * 银行所在省
	 */
	private String Province;
	/**
	 * 银行所在市
	 */
	private String City;
	/**
	 * 支行名称
	 */
	private String AccountBankName;
	/**
	 * 帐户名称
	 */
	private String AccountThird;
	/**
	 * 第三方用户名
	 */
	private String ThirdUserName;
	/**
	 * 是否为默认账户(默认Y，否则为N)
	 */
	private String DefaultAccount;
	/**
	 * 是否开通快捷支付(默认Y，否则为N)
	 */
	private String DefaultDNAPay;
	/**
	 * 添加时间
	 */
	private String AddDate;
	/**
	 * 是否开通快捷支付(默认Y，否则为N)
	 */
	private String QuickDNAPay;
	/**
	 * 显示的银行卡号
	 */
	private String ShowAccountNo;

	public String getInfoID() {
		return InfoID;
	}

	/**
	 * Each setter names its parameter in lower camel case while the field starts with a capital,
	 * so the plain assignment needs no this prefix; every setter below follows the same pattern.
	 */
	public void setInfoID(String infoID) {
		InfoID = infoID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getInfoType() {
		return InfoType;
	}

	public void setInfoType(String infoType) {
		InfoType = infoType;
	}

	public String getBankShortName() {
		return BankShortName;
	}

	public void setBankShortName(String bankShortName) {
		BankShortName = bankShortName;
	}

	public String getAccountBank() {
		return AccountBank;
	}

	public void setAccountBank(String accountBank) {
		AccountBank = accountBank;
	}

	public String getAccountNo() {
		return AccountNo;
	}

	/**
	 * AccountNo and ShowAccountNo are independent fields, and setting one never updates the other.
	 */
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getAccountBankName() {
		return AccountBankName;
	}

	public void setAccountBankName(String accountBankName) {
		AccountBankName = accountBankName;
	}

	public String getAccountThird() {
		return AccountThird;
	}

	public void setAccountThird(String accountThird) {
		AccountThird = accountThird;
	}

	public String getThirdUserName() {
		return ThirdUserName;
	}

	public void setThirdUserName(String thirdUserName) {
		ThirdUserName = thirdUserName;
	}

	public String getDefaultAccount() {
		return DefaultAccount;
	}

	public void setDefaultAccount(String defaultAccount) {
		DefaultAccount = defaultAccount;
	}

	public String getDefaultDNAPay() {
		return DefaultDNAPay;
	}

	public void setDefaultDNAPay(String defaultDNAPay) {
		DefaultDNAPay = defaultDNAPay;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getQuickDNAPay() {
		return QuickDNAPay;
	}

	public void setQuickDNAPay(String quickDNAPay) {
		QuickDNAPay = quickDNAPay;
	}

	public String getShowAccountNo() {
		return ShowAccountNo;
	}

	public void setShowAccountNo(String showAccountNo) {
		ShowAccountNo = showAccountNo;
	}

	@Override
	public String toString() {
		// Concatenates all sixteen fields in declaration order as Name=value pairs; a field never
		// set shows as null, so a new Account starts with "Account [InfoID=null".
		return "Account [InfoID=" + InfoID + ", UserID=" + UserID
				+ ", InfoType=" + InfoType + ", BankShortName=" + BankShortName
				+ ", AccountBank=" + AccountBank + ", AccountNo=" + AccountNo
				+ ", Province=" + Province + ", City=" + City
				+ ", AccountBankName=" + AccountBankName + ", AccountThird="
				+ AccountThird + ", ThirdUserName=" + ThirdUserName
				+ ", DefaultAccount=" + DefaultAccount + ", DefaultDNAPay="
				+ DefaultDNAPay + ", AddDate=" + AddDate + ", QuickDNAPay="
				+ QuickDNAPay + ", ShowAccountNo=" + ShowAccountNo + "]";
	}

}
