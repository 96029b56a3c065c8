package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, messages, feedback and app info: wl.gift.message (the seed's public messages),
 * wl.account.role.message (the user's own: a welcome gift and notice on creation, a prize message per
 * exchange), wl.account.role.opengift (a gift message is claimed once, for its power),
 * wl.user.message.comment and wl.user.message.list (feedback per device, pending until answered),
 * wl.appinfo.main (the current version).
 */
final class Messages {
	private static final int GIFT_POWER = 10;
	private final BackEnd s;
	/** Messages as MessageInfo reads them, with "user" (null: public) and "gift" (its power) kept aside. */
	private final List<Map<String, Object>> messages = new ArrayList<>();
	/** Feedback as FeedBackResult reads it, with "device". */
	private final List<Map<String, Object>> feedback = new ArrayList<>();

	Messages(BackEnd s) {
		this.s = s;
		for (Map<String, String> m : s.seed.messages) {
			add(null, m.get("type"), m.get("title"), m.get("desc"), null).put("url", m.get("url"));
		}
		s.on("wl.gift.message", r -> BackEnd.ok("list", list(null, r)));
		s.on("wl.account.role.message", r -> BackEnd.ok("list", list(r.user(), r)));
		// the app reads status before it looks at code: a refused claim is code 0 with status "N" and the reason
		s.on("wl.account.role.opengift", r -> {
			r.signs("id", "access_token");
			User u = r.user();
			for (Map<String, Object> m : messages) {
				if (m.get("user") == u && "gift".equals(m.get("type")) && r.get("id").equals(String.valueOf(m.get("gift_id")))) {
					if (!"W".equals(m.get("status"))) {
						return BackEnd.ok("msg", "礼包已经领取过了", "status", "N");
					}
					m.put("status", "Y");
					m.put("statusCn", "已领取");
					u.power += (Integer) m.get("gift");
					return BackEnd.ok("status", "Y");
				}
			}
			return BackEnd.ok("msg", "没有这个礼包", "status", "N");
		});
		s.on("wl.user.message.comment", r -> {
			r.signs();
			String content = r.get("content").trim();
			BackEnd.check(!content.isEmpty(), "反馈内容不能为空");
			String time = s.time("yyyy-MM-dd HH:mm:ss");
			feedback.add(0, BackEnd.json("message_id", String.valueOf(s.nextId()), "message_content", content, "status", "not",
					"reply", "", "add_time", time, "update_time", time, "device", r.get("device_id"), "user_id", r.get("user_id"),
					"user_name", r.text("user_name"), "info", r.get("info")));
			return BackEnd.okS("msg", "提交成功");
		});
		s.on("wl.user.message.list", r -> {
			r.signs();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> f : feedback) {
				if (f.get("device").equals(r.get("device_id"))) {
					list.add(BackEnd.json("message_id", f.get("message_id"), "message_content", f.get("message_content"),
							"status", f.get("status"), "reply", f.get("reply"), "add_time", f.get("add_time"), "update_time", f.get("update_time")));
				}
			}
			int start = Math.max(0, r.num("start"));
			return BackEnd.ok("result", list.subList(Math.min(start, list.size()), Math.min(list.size(), start + Math.max(0, r.num("limit")))));
		});
		s.on("wl.appinfo.main", r -> BackEnd.ok("version", s.seed.version));
	}

	/** A new message, newest first; a "gift" one is claimable for GIFT_POWER power, prize_id names an exchange. */
	Map<String, Object> add(User u, String type, String title, String desc, String prizeId) {
		int id = s.nextId();
		boolean gift = "gift".equals(type);
		Map<String, Object> m = BackEnd.json("id", id, "type", type, "title", title, "desc", desc, "url", "",
				"status", "W", "statusCn", gift ? "领取" : "未读", "time", s.time("yyyy-MM-dd HH:mm:ss"),
				"gift_id", gift ? id : 0, "prize_id", prizeId == null ? 0 : Integer.parseInt(prizeId), "user", u, "gift", GIFT_POWER);
		messages.add(0, m);
		return m;
	}

	void welcome(User u) {
		add(u, "notice", "欢迎加入", "欢迎您, " + u.nick + "! 每天参与秒杀、点杀、摇杀赢取体力。", null);
		add(u, "gift", "新手礼包", "领取即得" + GIFT_POWER + "体力", null);
	}

	/** One page of the public (u null) or own messages; the page and size parameters as sent. */
	private List<Object> list(User u, BackEnd.Req r) {
		r.signs("page", "size", "access_token");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> m : messages) {
			if (m.get("user") == u) {
				Map<String, Object> copy = BackEnd.json();
				copy.putAll(m);
				copy.remove("user");
				copy.remove("gift");
				list.add(copy);
			}
		}
		return BackEnd.page(list, r.num("page"), r.num("size"));
	}

	int maxPublicId() {
		return maxId(null);
	}

	int maxOwnId(User u) {
		return u == null ? 0 : maxId(u);
	}

	private int maxId(User u) {
		for (Map<String, Object> m : messages) {
			if (m.get("user") == u) {
				return (Integer) m.get("id");
			}
		}
		return 0;
	}

	void reply(String messageId, String reply) {
		for (Map<String, Object> f : feedback) {
			if (f.get("message_id").equals(messageId)) {
				f.put("status", "yes");
				f.put("reply", reply);
				f.put("update_time", s.time("yyyy-MM-dd HH:mm:ss"));
			}
		}
	}
}
