package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, the points mall: wl.goods.exchangelist (the seed's goods), wl.service.sms.getauthcode
 * (the stand-in SMS service prints the code it would send), wl.task.pat.exchange (score times count; a
 * mobile top-up needs real name and the SMS code), wl.account.role.exchangerecord, wl.task.pat.prizedetail,
 * and the real-name check wl.account.user.realname.
 */
final class Mall {

	/** A goods item of the seed; count is what an "agency" item gives in auto-participations. */
	static final class Goods {
		String id;
		String type;
		String sub_type;
		String name;
		String desc;
		int score;
		String min;
		String url;
		int count;
	}

	/** An exchange: the goods, who, and its state (status/statusCn; an agency one is opened once). */
	static final class Record {
		String id;
		Goods goods;
		User user;
		String status;
		String statusCn;
		String mobile;
		String time;
		int number;
	}

	private static final long SMS_WAIT = 60_000;
	private final BackEnd s;
	final List<Record> records = new ArrayList<>();
	/** The SMS code per mobile: {code, time sent}. */
	private final Map<String, Object[]> codes = new HashMap<>();
	String lastCode;

	Mall(BackEnd s) {
		this.s = s;
		s.on("wl.goods.exchangelist", r -> {
			r.signs("page", "size");
			List<Object> list = new ArrayList<>();
			for (Goods g : BackEnd.page(s.seed.goods, r.num("page"), r.num("size"))) {
				list.add(BackEnd.json("id", g.id, "type", g.type, "sub_type", g.sub_type, "img", img(g), "name", g.name,
						"desc", g.desc, "score", String.valueOf(g.score), "scoreCn", g.score + "积分", "min", g.min, "url", g.url));
			}
			return BackEnd.ok("info", list);
		});
		s.on("wl.service.sms.getauthcode", r -> {
			r.signs("mobile_no");
			String mobile = r.get("mobile_no");
			BackEnd.check(mobile.matches("1\\d{10}"), "手机号码不正确");
			Object[] sent = codes.get(mobile);
			BackEnd.check(sent == null || (Long) sent[1] + SMS_WAIT <= s.now(), "验证码已发送, 请稍后再试");
			lastCode = String.format("%06d", s.random.nextInt(1_000_000));
			codes.put(mobile, new Object[]{lastCode, s.now()});
			System.out.println("[back end] SMS to " + mobile + " (" + r.get("type") + "): " + lastCode);
			return BackEnd.ok("waitTime", String.valueOf(SMS_WAIT / 1000));
		});
		s.on("wl.task.pat.exchange", r -> {
			r.signs("id", "number", "access_token");
			User u = r.user();
			Goods g = goods(r.get("id"));
			int number = r.num("number");
			BackEnd.check(number > 0, "数量不正确");
			BackEnd.check(u.score >= g.score * number, "积分不足");
			String mobile = r.get("mobile");
			if ("mobilecard".equals(g.type)) {
				BackEnd.check(u.real, "请先完成实名认证");
				Object[] sent = codes.get(mobile);
				BackEnd.check(sent != null && sent[0].equals(r.get("code")) && (Long) sent[1] + 600_000 > s.now(), "验证码错误");
				codes.remove(mobile);
			}
			u.score -= g.score * number;
			Record rec = new Record();
			rec.id = String.valueOf(s.nextId());
			rec.goods = g;
			rec.user = u;
			rec.mobile = mobile;
			rec.number = number;
			rec.time = s.time("yyyy-MM-dd HH:mm:ss");
			rec.status = "Y";
			rec.statusCn = "mobilecard".equals(g.type) ? "充值成功" : "agency".equals(g.type) ? "打开" : "coupon".equals(g.type) ? "去使用" : "待发货";
			records.add(0, rec);
			s.messages.add(u, "prize", "兑换成功", "您已用" + g.score * number + "积分兑换" + g.name, rec.id);
			return BackEnd.ok("score", String.valueOf(u.score));
		});
		s.on("wl.account.role.exchangerecord", r -> {
			r.signs("page", "size", "access_token");
			User u = r.user();
			List<Object> list = new ArrayList<>();
			for (Record rec : records) {
				if (rec.user == u) {
					list.add(BackEnd.json("id", rec.id, "type", rec.goods.type, "name", rec.goods.name, "desc", rec.goods.desc,
							"status", rec.status, "statusCn", rec.statusCn, "create_time", rec.time, "url", rec.goods.url));
				}
			}
			return BackEnd.ok("record", BackEnd.page(list, r.num("page"), r.num("size")));
		});
		s.on("wl.task.pat.prizedetail", r -> {
			r.signs("id", "access_token");
			Record rec = record(r.user(), r.get("id"));
			Goods g = rec.goods;
			return BackEnd.ok("type", g.type, "info", BackEnd.json("img", img(g), "name", g.name, "desc", g.desc,
					"scoreCn", g.score * rec.number + "积分", "status", rec.statusCn, "mobile", rec.mobile));
		});
		// getRealNameUrl: realname (URL-encoded), idcard
		s.on("wl.account.user.realname", r -> {
			r.signs("realname", "idcard");
			User u = r.user();
			String name = r.text("realname").trim();
			BackEnd.check(!name.isEmpty(), "请填写真实姓名");
			BackEnd.check(r.get("idcard").matches("\\d{17}[\\dXx]|\\d{15}"), "身份证号码不正确");
			u.realName = name;
			u.idCard = r.get("idcard");
			u.mobile = r.get("mobile");
			u.real = true;
			return BackEnd.ok("msg", "实名认证成功");
		});
	}

	private Goods goods(String id) {
		for (Goods g : s.seed.goods) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		throw new BackEnd.Fail(1, "商品不存在");
	}

	Record record(User u, String id) {
		for (Record rec : records) {
			if (rec.id.equals(id) && rec.user == u) {
				return rec;
			}
		}
		throw new BackEnd.Fail(1, "没有这条兑换记录");
	}

	private static String img(Goods g) {
		return "http://api.shop.example/img/goods" + g.id + ".png";
	}
}
