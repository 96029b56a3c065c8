package stub.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, auto-participation and tasks: wl.task.agency.init / .exchange (points into
 * auto-participations) / .list / .active (the daily sign-in) / .open (a finished gift pack, or an
 * "agency" exchange record), wl.task.pat.mytask, wl.partner.activate.gdt, and the ways to get power
 * wl.task.power.list. The sign-in pack fills one step a day; a download ("down") or work ("zendevo")
 * pack one step per task the user finished with its partner. Opening a full pack adds its prize to the
 * user's auto-participations, which bind the device to the user until they are used up.
 */
final class Tasks {

	/** A gift pack of the seed. */
	static final class Pack {
		int id;
		String type;
		String partner;
		String name;
		String desc;
		int cycle;
		int prize;
		String prizeDesc;
	}

	/** Per user: sign-in steps and day, opened packs, tasks done per partner. */
	private static final class State {
		int signStep;
		LocalDate signDay;
		final Set<Integer> opened = new HashSet<>();
		final List<Map<String, String>> tasks = new ArrayList<>();
	}

	private final BackEnd s;
	private final Map<User, State> states = new HashMap<>();
	/** The user each device's auto-participation is bound to. */
	private final Map<String, User> bound = new HashMap<>();

	Tasks(BackEnd s) {
		this.s = s;
		s.on("wl.task.agency.init", r -> {
			r.signs();
			User u = r.byId();
			long people = s.users.values().stream().filter(x -> x.agencyCurrent > 0).count();
			return BackEnd.ok("info", BackEnd.json("plan", u != null && u.agencyTotal > 0 && u.agencyCurrent == 0 ? "F" : "N",
					"people", people, "agencyInfo", agencyInfo(r, u)));
		});
		s.on("wl.task.agency.exchange", r -> {
			r.signs("size", "access_token");
			User u = r.user();
			int size = r.num("size");
			BackEnd.check(size > 0 && size <= u.point, "点数不足, 最多可兑换" + u.point + "次");
			bind(r, u);
			u.point -= size;
			u.agencyCurrent += size;
			return BackEnd.ok("status", "Y");
		});
		s.on("wl.task.agency.list", r -> {
			r.signs();
			User u = r.user();
			Map<String, Object> res = BackEnd.ok();
			List<Object> down = new ArrayList<>();
			List<Object> zendevo = new ArrayList<>();
			for (Pack p : s.seed.packs) {
				if ("active".equals(p.type)) {
					res.put("active", item(u, p));
				} else {
					("down".equals(p.type) ? down : zendevo).add(item(u, p));
				}
			}
			res.put("down", down);
			res.put("zendevo", zendevo);
			return res;
		});
		s.on("wl.task.agency.active", r -> {
			r.signs();
			State st = state(r.user());
			Pack p = pack("active", null);
			BackEnd.check(st.signStep < p.cycle, "请先打开签到礼包");
			BackEnd.check(!today().equals(st.signDay), "今天已经签到过了");
			st.signStep++;
			st.signDay = today();
			return BackEnd.ok("status", "Y");
		});
		s.on("wl.task.agency.open", r -> {
			r.signs("type", "id");
			User u = r.user();
			int prize;
			if ("agency".equals(r.get("type"))) {
				Mall.Record rec = s.mall.record(u, r.get("id"));
				BackEnd.check("agency".equals(rec.goods.type) && "Y".equals(rec.status), "礼包已经打开过了");
				rec.status = "F";
				rec.statusCn = "已打开";
				prize = rec.goods.count * rec.number;
			} else {
				Pack p = pack(r.get("type"), r.get("id"));
				BackEnd.check(step(u, p) == p.cycle && !state(u).opened.contains(p.id), "礼包还不能打开");
				if ("active".equals(p.type)) {
					state(u).signStep = 0;
				} else {
					state(u).opened.add(p.id);
				}
				prize = p.prize;
			}
			bind(r, u);
			u.agencyCurrent += prize;
			return BackEnd.ok("status", "Y");
		});
		s.on("wl.task.pat.mytask", r -> {
			r.signs("partner", "page", "size", "access_token");
			List<Object> list = new ArrayList<>();
			for (Map<String, String> t : state(r.user()).tasks) {
				if (t.get("partner").equals(r.get("partner"))) {
					list.add(0, BackEnd.json("name", t.get("name"), "power", t.get("power"), "desc", t.get("time"), "type", "1",
							"unit", "1", "powerCn", "+" + t.get("power") + "体力"));
				}
			}
			return BackEnd.ok("record", BackEnd.page(list, r.num("page"), r.num("size")));
		});
		// a click on the gdt offer wall, reported for a later activation: the stand-in wall pays nothing, so no task
		s.on("wl.partner.activate.gdt", r -> {
			r.signs("ad_name", "user_id");
			BackEnd.check(String.valueOf(r.user().id).equals(r.get("user_id")), "用户不匹配");
			return BackEnd.ok();
		});
		// the ways to get power: the download and work packs with their partners
		s.on("wl.task.power.list", r -> {
			r.signs();
			User u = r.user();
			List<Object> list = new ArrayList<>();
			for (Pack p : s.seed.packs) {
				if (!"active".equals(p.type)) {
					String status = (String) item(u, p).get("status");
					list.add(BackEnd.json("id", String.valueOf(p.id), "type", p.type, "partner", p.partner, "title", p.name,
							"desc", p.desc, "status", status, "power", String.valueOf(p.prize),
							"statusCn", "F".equals(status) ? "已完成" : step(u, p) + "/" + p.cycle));
				}
			}
			return BackEnd.ok("list", list);
		});
	}

	private State state(User u) {
		return states.computeIfAbsent(u, k -> new State());
	}

	private LocalDate today() {
		return Instant.ofEpochMilli(s.now()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private Pack pack(String type, String id) {
		for (Pack p : s.seed.packs) {
			if (p.type.equals(type) && (id == null || String.valueOf(p.id).equals(id))) {
				return p;
			}
		}
		throw new BackEnd.Fail(1, "没有这个礼包");
	}

	private int step(User u, Pack p) {
		State st = state(u);
		if ("active".equals(p.type)) {
			return st.signStep;
		}
		return (int) Math.min(p.cycle, st.tasks.stream().filter(t -> t.get("partner").equals(p.partner)).count());
	}

	/** A pack as the task list shows it: W to do, Y done today or ready to open, F opened. */
	private Map<String, Object> item(User u, Pack p) {
		State st = state(u);
		int step = step(u, p);
		String status = st.opened.contains(p.id) ? "F" : step == p.cycle || ("active".equals(p.type) && today().equals(st.signDay)) ? "Y" : "W";
		return BackEnd.json("id", p.id, "name", p.name, "partner", p.partner, "desc", p.desc, "cycle", p.cycle, "step", step,
				"prize", p.prize, "type", p.type, "status", status, "prizeDesc", p.prizeDesc);
	}

	void addTask(User u, String partner, String name, int power) {
		state(u).tasks.add(Map.of("partner", partner, "name", name, "power", String.valueOf(power), "time", s.time("yyyy-MM-dd HH:mm:ss")));
		u.power += power;
	}

	/** Binds the request's device to u; refused while another user's auto-participation holds it. */
	private void bind(BackEnd.Req r, User u) {
		User other = bound.get(r.get("device_id"));
		BackEnd.check(other == null || other == u || other.agencyCurrent == 0, "自动参与完成前, 本设备只能由" + (other == null ? "" : other.nick) + "使用");
		bound.put(r.get("device_id"), u);
	}

	/** The id of the user this device's running auto-participation belongs to, 0 when none. */
	int boundUser(BackEnd.Req r) {
		User u = bound.get(r.get("device_id"));
		return u != null && u.agencyCurrent > 0 ? u.id : 0;
	}

	/** The auto-participation counts of u (zeros when logged out); maxChange: points u can exchange. */
	Map<String, Object> agencyInfo(BackEnd.Req r, User u) {
		return BackEnd.json("user_id", boundUser(r), "total", String.valueOf(u == null ? 0 : u.agencyTotal),
				"current", String.valueOf(u == null ? 0 : u.agencyCurrent), "maxChange", String.valueOf(u == null ? 0 : u.point));
	}
}
