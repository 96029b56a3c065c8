package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, the timed games 秒杀 (second), 点杀 (click) and 摇杀 (shake):
 * wl.gift.&lt;game&gt;.init / .join / .issucc, wl.gift.tips.failure, wl.task.pat.power,
 * wl.account.role.powerdetail, wl.gift.second.receive, and the joined rounds
 * wl.account.role.powerrecord. Each game runs in rounds: a round counts down, then joins are taken
 * for a window; when the window closes the round is decided: for second the earliest joins win, for
 * click and shake the most taps or shakes (none wins with 0); each winner gets the game's prize in
 * points. Users with auto-participation counts join every round by themselves, a count each.
 */
final class Games {
	static final String[] NAMES = {"second", "click", "shake"};

	/** A game as the seed describes it, and its next round. */
	static final class Game {
		String type;
		String typeDesc;
		String name;
		String desc;
		int spend;
		int prize;
		List<String> tips;
		transient int index;
		transient Round next;
	}

	static final class Round {
		String id;
		Game game;
		long fireAt;
		boolean decided;
		final List<Join> joins = new ArrayList<>();
	}

	static final class Join {
		User user;
		int hits;
		long time;
		boolean agency;
		boolean won;
	}

	private final BackEnd s;
	private final Game[] games = new Game[3];
	/** Rounds that have counted down, by id. */
	final Map<String, Round> rounds = new LinkedHashMap<>();
	private long roundMillis = 600_000;
	private long windowMillis = 10_000;

	Games(BackEnd s) {
		this.s = s;
		for (int g = 0; g < 3; g++) {
			games[g] = s.seed.games.get(NAMES[g]);
			games[g].index = g;
			games[g].next = newRound(games[g], s.now() + roundMillis);
			Game game = games[g];
			s.on("wl.gift." + NAMES[g] + ".init", r -> {
				r.signs();
				Round next = current(game);
				return BackEnd.okS("id", next.id, "status", "Y", "remain_time", remain(next), "spend", game.spend,
						"tips", game.tips, "name", game.name, "desc", game.desc);
			});
			s.on("wl.gift." + NAMES[g] + ".join", r -> join(game, r));
			s.on("wl.gift." + NAMES[g] + ".issucc", r -> issucc(game, r));
		}
		s.on("wl.task.pat.power", r -> {
			r.signs("access_token");
			User u = r.user();
			return BackEnd.ok("power", String.valueOf(u.power), "point", String.valueOf(u.point));
		});
		s.on("wl.account.role.powerdetail", this::detail);
		s.on("wl.gift.tips.failure", this::failureTips);
		s.on("wl.gift.second.receive", r -> {
			r.signs("page", "size");
			List<Object> won = new ArrayList<>();
			for (Round round : joined(r.user())) {
				Join j = joinOf(round, r.user());
				if (round.game.index == 0 && j.won) {
					won.add(BackEnd.json("gift_id", round.id, "title", round.game.type, "prize", round.game.prize, "create_time", format(j.time)));
				}
			}
			return BackEnd.ok("list", BackEnd.page(won, r.num("page"), r.num("size")));
		});
		s.on("wl.account.role.powerrecord", r -> {
			r.signs("access_token", "page", "size");
			List<Object> list = new ArrayList<>();
			for (Round round : joined(r.user())) {
				Join j = joinOf(round, r.user());
				list.add(BackEnd.json("giftID", round.id, "type", NAMES[round.game.index], "title", round.game.type,
						"lotteryNo", round.id, "lotteryType", "", "lotteryTypeCn", "", "giftType", "power", "giftResult", "",
						"update", round.decided ? "N" : "Y", "agency", j.agency ? "Y" : "N", "hits", String.valueOf(j.hits),
						"craeteTime", format(j.time), "prize", round.decided ? (j.won ? round.game.prize : 0) : -1,
						"statusCn", round.decided ? (j.won ? "中奖" : "未中奖") : "等待开奖"));
			}
			return BackEnd.ok("receive", BackEnd.page(list, r.num("page"), r.num("size")));
		});
	}

	void setRound(long roundMillis, long windowMillis) {
		this.roundMillis = roundMillis;
		this.windowMillis = windowMillis;
		for (Game g : games) {
			g.next = newRound(g, s.now() + roundMillis);
		}
	}

	private Round newRound(Game g, long fireAt) {
		Round r = new Round();
		r.id = String.valueOf(s.nextId());
		r.game = g;
		r.fireAt = fireAt;
		return r;
	}

	/** The round of g that is counting down; rounds that have counted down are kept while they take joins. */
	Round current(Game g) {
		long now = s.now();
		while (g.next.fireAt <= now) {
			Round done = g.next;
			boolean idle = !hasAgencyUsers() && done.joins.isEmpty();
			if (!idle || now < done.fireAt + windowMillis) {
				rounds.put(done.id, done);
			}
			long skip = idle ? (now - done.fireAt) / roundMillis * roundMillis : 0;
			g.next = newRound(g, done.fireAt + skip + roundMillis);
		}
		settle();
		return g.next;
	}

	long remain(Round r) {
		return Math.max(0, (r.fireAt - s.now() + 999) / 1000);
	}

	private boolean hasAgencyUsers() {
		return s.users.values().stream().anyMatch(u -> u.agencyCurrent > 0);
	}

	/** Decides every round whose join window has closed. */
	private void settle() {
		for (Round r : rounds.values()) {
			if (!r.decided && s.now() >= r.fireAt + windowMillis) {
				decide(r);
			}
		}
	}

	private void decide(Round r) {
		for (User u : s.users.values()) {
			if (u.agencyCurrent > 0 && joinOf(r, u) == null) {
				Join j = new Join();
				j.user = u;
				j.agency = true;
				j.time = r.fireAt + windowMillis;
				j.hits = r.game.index == 0 ? 1 : 10 + s.random.nextInt(30);
				r.joins.add(j);
				u.agencyCurrent--;
				u.agencyTotal++;
			}
		}
		rank(r);
		int winners = s.seed.winners;
		for (Join j : r.joins) {
			if (winners > 0 && j.hits > 0) {
				j.won = true;
				j.user.point += r.game.prize;
				winners--;
			}
		}
		r.decided = true;
	}

	private static void rank(Round r) {
		Comparator<Join> byTime = Comparator.comparingLong(j -> j.time);
		r.joins.sort(r.game.index == 0 ? byTime : Comparator.<Join>comparingInt(j -> -j.hits).thenComparing(byTime));
	}

	private Round round(Game g, String id) {
		Round next = current(g);
		Round r = next.id.equals(id) ? next : rounds.get(id);
		BackEnd.check(r != null && r.game == g, "没有这一期");
		return r;
	}

	private static Join joinOf(Round r, User u) {
		for (Join j : r.joins) {
			if (j.user == u) {
				return j;
			}
		}
		return null;
	}

	private Object join(Game g, BackEnd.Req r) {
		r.signs("gift_id", "times", "access_token");
		User u = r.user();
		Round round = round(g, r.get("gift_id"));
		BackEnd.check(!round.decided, "本期已结束");
		BackEnd.check(joinOf(round, u) == null, "您已参与本期");
		int hits = 1;
		if (g.index > 0) {
			hits = r.num("times");
			BackEnd.check(hits >= 0, "次数不正确");
		}
		BackEnd.check(BackEnd.pay(u, g.spend), "体力值不足");
		Join j = new Join();
		j.user = u;
		j.hits = hits;
		j.time = s.now();
		round.joins.add(j);
		Map<String, Object> res = BackEnd.ok("status", "Y", "msg", "参与成功");
		if (g.index == 0) {
			res.put("code", "0");
		}
		return res;
	}

	/** Y won, N lost (or not joined), W while the round still takes joins; over: joiners ranked below. */
	private Object issucc(Game g, BackEnd.Req r) {
		r.signs("gift_id");
		User u = r.user();
		Round round = round(g, r.get("gift_id"));
		rank(round);
		Join j = joinOf(round, u);
		String status = j == null ? "N" : !round.decided ? "W" : j.won ? "Y" : "N";
		int over = j == null ? 0 : round.joins.size() - 1 - round.joins.indexOf(j);
		Map<String, Object> res = BackEnd.ok("status", status, "over", String.valueOf(over));
		if (g.index == 0) {
			res.put("code", "0");
		}
		return res;
	}

	/** The round's result with each joiner's line. */
	private Object detail(BackEnd.Req r) {
		r.signs("access_token", "gift_id");
		User u = r.user();
		settle();
		Round round = rounds.get(r.get("gift_id"));
		BackEnd.check(round != null, "没有这一期的记录");
		rank(round);
		Join mine = joinOf(round, u);
		List<Object> lines = new ArrayList<>();
		int rank = 0;
		for (Join j : round.joins) {
			lines.add(BackEnd.json("self", j == mine ? "Y" : "N", "nickname", j.user.nick, "rate", round.decided && j.won ? "100" : "0",
					"status", !round.decided ? "等待开奖" : j.won ? round.game.prize + "体力" : "未中奖",
					"hits", String.valueOf(j.hits), "create_time", format(j.time), "benefit", "", "rank", String.valueOf(++rank),
					"user_id", String.valueOf(j.user.id), "agency", j.agency ? "Y" : "N", "unionname", ""));
		}
		Game g = round.game;
		return BackEnd.ok("giftID", round.id, "type", NAMES[g.index], "giftType", "power", "lotteryType", "", "lotteryTypeCn", "",
				"lotteryNo", round.id, "title", g.prize + "体力", "desc", round.joins.size() + "人参与, 前" + s.seed.winners + "名各得" + g.prize + "体力",
				"wagerStore", "", "giftResult", "", "giftStatus", round.decided ? "已开奖" : "等待开奖",
				"isHit", mine != null && mine.won ? "Y" : "N", "detail", lines);
	}

	/** After a loss: points the user at the game whose next round starts soonest (next: 1-3). */
	private Object failureTips(BackEnd.Req r) {
		r.signs("type");
		BackEnd.check(Arrays.asList(NAMES).contains(r.get("type")), "参数错误: type");
		Game best = null;
		for (Game g : games) {
			if (!NAMES[g.index].equals(r.get("type")) && (best == null || current(g).fireAt < best.next.fireAt)) {
				best = g;
			}
		}
		long remain = remain(best.next);
		return BackEnd.ok("up", "别灰心, " + best.type + "还有" + remain + "秒开始", "down", "去" + best.type,
				"comfort", "本期未中奖, 下期再来", "next", best.index + 1);
	}

	/** Brings every game's rounds up to now. */
	void refresh() {
		for (Game g : games) {
			current(g);
		}
	}

	/** The rounds the user joined, newest first. */
	List<Round> joined(User u) {
		refresh();
		List<Round> list = new ArrayList<>();
		for (Round round : rounds.values()) {
			if (joinOf(round, u) != null) {
				list.add(0, round);
			}
		}
		return list;
	}

	/** The latest decided rounds' winners, newest first, for the hall's notice ticker. */
	List<Map<String, Object>> winnerNotices(int max) {
		refresh();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Round round : rounds.values()) {
			for (Join j : round.joins) {
				if (j.won) {
					list.add(0, BackEnd.json("type", "prize", "title", "恭喜" + j.user.nick + "在" + round.game.type + "中获得" + round.game.prize + "体力",
							"url", NAMES[round.game.index], "gift_id", round.id));
				}
			}
		}
		return list.subList(0, Math.min(max, list.size()));
	}

	/** A game's tile in the hall. */
	Map<String, Object> hallInfo(int g) {
		Game game = games[g];
		return BackEnd.json("status", "Y", "remain_time", remain(current(game)), "type", game.type, "typeDesc", game.typeDesc,
				"desc", game.desc, "name", game.name);
	}

	private String format(long time) {
		return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(time));
	}
}
