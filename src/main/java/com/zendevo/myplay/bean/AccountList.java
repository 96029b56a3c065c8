/*
 * Response body of the bank account list call: a code, a message and the accounts, read only
 * through getters.
 */
package com.zendevo.myplay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 银行账户列表接口的返回
 */
public class AccountList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private List<Account> account;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<Account> getAccount() {
		return account;
	}
}
