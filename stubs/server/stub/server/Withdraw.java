package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, cash: wl.account.user.accountlist (the user's bank cards),
 * wl.account.user.bankinfo (binds or changes a card, and sets the trade password when one is sent),
 * wl.account.user.drawpay (checks the trade password and the balance, takes the amount) and the money
 * records wl.account.user.moneyrecord.
 */
final class Withdraw {
	private final BackEnd s;
	/** Bank cards as the app's Account reads them (InfoID, UserID, AccountNo...). */
	private final List<Map<String, Object>> cards = new ArrayList<>();
	/** Money records: {user, type in/out, money, remain, orderid, remark, create_time}. */
	private final List<Object[]> records = new ArrayList<>();

	Withdraw(BackEnd s) {
		this.s = s;
		s.on("wl.account.user.accountlist", r -> {
			r.signs();
			return BackEnd.okS("account", cards(r.user()));
		});
		// getBankInfoSubmitUrl: infoid (empty for a new card), bankcode (BankCodeUtils' table is blank
		// in the app: kept as sent), bankname, accountno, province, city, dealpassword (upper-case hex MD5, optional)
		s.on("wl.account.user.bankinfo", r -> {
			r.signs("infoid", "bankcode", "accountno", "province", "city");
			User u = r.user();
			String no = r.get("accountno");
			BackEnd.check(no.matches("\\d{12,19}"), "银行卡号不正确");
			BackEnd.check(!r.text("bankname").isEmpty(), "请选择银行");
			Map<String, Object> card = null;
			for (Map<String, Object> c : cards(u)) {
				if (c.get("InfoID").equals(r.get("infoid"))) {
					card = c;
				}
			}
			if (card == null) {
				card = BackEnd.json("InfoID", String.valueOf(s.nextId()), "UserID", String.valueOf(u.id), "InfoType", "Y",
						"DefaultAccount", cards(u).isEmpty() ? "Y" : "N", "DefaultDNAPay", "N", "QuickDNAPay", "N",
						"AccountThird", "", "ThirdUserName", u.realName, "AddDate", s.time("yyyy-MM-dd HH:mm:ss"));
				cards.add(card);
			}
			card.putAll(BackEnd.json("BankShortName", r.get("bankcode"), "AccountBank", r.text("bankname"),
					"AccountBankName", r.text("bankname"), "AccountNo", no, "Province", r.text("province"), "City", r.text("city"),
					"ShowAccountNo", "**** **** **** " + no.substring(no.length() - 4)));
			if (!r.get("dealpassword").isEmpty()) {
				u.dealPassword = r.get("dealpassword").toUpperCase();
			}
			return BackEnd.ok("infoid", card.get("InfoID"));
		});
		s.on("wl.account.user.drawpay", r -> {
			r.signs("amount", "infoid");
			User u = r.user();
			Map<String, Object> card = null;
			for (Map<String, Object> c : cards(u)) {
				if (c.get("InfoID").equals(r.get("infoid"))) {
					card = c;
				}
			}
			BackEnd.check(card != null, "请选择提现账户");
			BackEnd.check(u.real, "请先完成实名认证");
			BackEnd.check(u.dealPassword == null || u.dealPassword.equals(BackEnd.md5(r.get("dealpassword")).toUpperCase()), "交易密码错误");
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.get("amount"));
			} catch (NumberFormatException e) {
				throw new BackEnd.Fail(1, "提现金额不正确");
			}
			BackEnd.check(amount.signum() > 0 && amount.scale() <= 2, "提现金额不正确");
			BackEnd.check(amount.compareTo(u.money) <= 0, "可提现金额不足");
			String no = (String) card.get("AccountNo");
			record(u, "out", amount.negate(), "提现到" + card.get("AccountBank") + "尾号" + no.substring(no.length() - 4));
			return BackEnd.ok("tips", "提现申请已提交, " + BackEnd.money(amount) + "元将转入" + card.get("AccountBank")
					+ "尾号" + no.substring(no.length() - 4) + "的账户");
		});
		s.on("wl.account.user.moneyrecord", r -> {
			r.signs("access_token", "page", "size");
			User u = r.user();
			List<Object> list = new ArrayList<>();
			for (Object[] rec : records) {
				if (rec[0] == u) {
					list.add(0, BackEnd.json("type", rec[1], "money", rec[2], "remain", rec[3], "orderid", rec[4], "remark", rec[5], "create_time", rec[6]));
				}
			}
			return BackEnd.ok("record", BackEnd.page(list, r.num("page"), r.num("size")));
		});
	}

	private List<Map<String, Object>> cards(User u) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : cards) {
			if (c.get("UserID").equals(String.valueOf(u.id))) {
				list.add(c);
			}
		}
		return list;
	}

	void credit(User u, BigDecimal amount, String remark) {
		record(u, "in", amount, remark);
	}

	private void record(User u, String type, BigDecimal change, String remark) {
		u.money = u.money.add(change);
		records.add(new Object[]{u, type, BackEnd.money(change.abs()), BackEnd.money(u.money),
				String.valueOf(s.nextId()), remark, s.time("yyyy-MM-dd HH:mm:ss")});
	}
}
