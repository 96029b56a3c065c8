package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, the slot machine 啪啪杀 and the fruit machine: wl.task.pat.lobby / .init / .prize /
 * .play / .luck, wl.account.role.userInfo, wl.task.fruit.play / .luck. A pull costs the seed's spend
 * (power first, then points; code 4 when the user can't pay) and draws a prize key (powerN, scoreN or
 * fail) from the seed's weights; the card guess doubles a won prize or takes it back. The fruit
 * machine takes "scoreN:count;..." bets at the seed's spend each, draws the winning key (luck: a bonus
 * key drawn again), pays count times N; the small/big guess doubles the winnings or takes them back.
 */
final class PaPa {
	private final BackEnd s;
	/** Won prizes that a guess may still double, by prize_id: {user, key or winnings}. */
	private final Map<String, Object[]> prizes = new HashMap<>();
	private final List<String> winners = new ArrayList<>();

	PaPa(BackEnd s) {
		this.s = s;
		BackEnd.Prizes pat = s.seed.pat;
		s.on("wl.task.pat.lobby", r -> {
			r.signs("access_token");
			User u = r.user();
			Map<String, Object> info = info(u.maxFreePower);
			info.put("wait", "N");
			info.put("userInfo", BackEnd.json("point", String.valueOf(u.point), "power", String.valueOf(u.power), "score", String.valueOf(u.score)));
			return BackEnd.ok("info", info);
		});
		s.on("wl.task.pat.init", r -> {
			r.signs();
			return BackEnd.ok("info", info(pat.maxFreePower));
		});
		s.on("wl.task.pat.prize", r -> {
			r.signs();
			return BackEnd.ok("prize", pat.prizes);
		});
		s.on("wl.task.pat.play", r -> {
			r.signs("access_token");
			User u = r.user();
			if (!BackEnd.pay(u, pat.spend)) {
				throw new BackEnd.Fail(4, "体力值不足, 请先获取体力");
			}
			String key = s.draw(pat.prizes);
			String id = String.valueOf(s.nextId());
			if (!"fail".equals(key)) {
				credit(u, key, 1);
				prizes.put(id, new Object[]{u, key});
				winners.add(0, u.nick + "抽中" + text(key));
				if (winners.size() > 5) {
					winners.remove(5);
				}
			}
			return BackEnd.ok("prize", BackEnd.json("prize", key), "prize_id", id, "power", String.valueOf(u.power),
					"point", String.valueOf(u.point), "score", String.valueOf(u.score), "waitTime", "0");
		});
		s.on("wl.task.pat.luck", r -> {
			r.signs("id", "access_token");
			User u = r.user();
			Object[] won = prizes.get(r.get("id"));
			BackEnd.check(won != null && won[0] == u && won[1] instanceof String, "没有可以翻倍的奖励");
			prizes.remove(r.get("id"));
			boolean right = s.random.nextBoolean();
			credit(u, (String) won[1], right ? 1 : -1);
			return BackEnd.ok("info", BackEnd.json("result", right ? "right" : "wrong", "power", String.valueOf(u.power),
					"point", String.valueOf(u.point), "score", String.valueOf(u.score)));
		});

		BackEnd.Prizes fruit = s.seed.fruit;
		s.on("wl.account.role.userInfo", r -> {
			r.signs("access_token");
			return BackEnd.ok("fruit_spend", String.valueOf(fruit.spend), "info", BackEnd.json("score", String.valueOf(r.user().score)));
		});
		s.on("wl.task.fruit.play", r -> {
			r.signs("option", "access_token");
			User u = r.user();
			Map<String, Integer> bets = new LinkedHashMap<>();
			int count = 0;
			for (String bet : r.get("option").split(";")) {
				String[] kv = bet.split(":");
				BackEnd.check(kv.length == 2 && fruit.prizes.containsKey(kv[0]) && !"luck".equals(kv[0]) && kv[1].matches("[1-9]\\d?"), "押注不正确");
				bets.put(kv[0], Integer.parseInt(kv[1]));
				count += Integer.parseInt(kv[1]);
			}
			if (u.score < count * fruit.spend) {
				throw new BackEnd.Fail(4, "积分不足");
			}
			u.score -= count * fruit.spend;
			String key = s.draw(fruit.prizes);
			boolean luck = "luck".equals(key);
			while ("luck".equals(key)) {
				key = s.draw(fruit.prizes);
			}
			int winnings = bets.getOrDefault(key, 0) * Integer.parseInt(key.substring(5));
			u.score += winnings;
			String id = String.valueOf(s.nextId());
			if (winnings > 0) {
				prizes.put(id, new Object[]{u, winnings});
			}
			return BackEnd.ok("prize", key, "prize_type", luck ? "luck" : "score", "prize_id", id, "score", String.valueOf(u.score));
		});
		s.on("wl.task.fruit.luck", r -> {
			r.signs("id", "option", "access_token");
			User u = r.user();
			String option = r.get("option");
			BackEnd.check("1-6".equals(option) || "8-13".equals(option), "请选择大或小");
			Object[] won = prizes.get(r.get("id"));
			BackEnd.check(won != null && won[0] == u && won[1] instanceof Integer, "没有可以竞猜的奖励");
			prizes.remove(r.get("id"));
			String result = s.random.nextBoolean() ? "1-6" : "8-13";
			u.score = Math.max(0, u.score + (result.equals(option) ? 1 : -1) * (Integer) won[1]);
			return BackEnd.ok("info", BackEnd.json("result", result, "score", String.valueOf(u.score)));
		});
	}

	private Map<String, Object> info(int maxFreePower) {
		BackEnd.Prizes pat = s.seed.pat;
		return BackEnd.json("spend", pat.spend, "maxFreePower", String.valueOf(maxFreePower),
				"prizeInfo", winners, "notice", pat.notice);
	}

	/** Adds (sign 1) or takes back (sign -1) a prize key: powerN or scoreN. */
	private static void credit(User u, String key, int sign) {
		int n = sign * Integer.parseInt(key.substring(5));
		if (key.startsWith("power")) {
			u.power = Math.max(0, u.power + n);
		} else {
			u.score = Math.max(0, u.score + n);
		}
	}

	private static String text(String key) {
		return (key.startsWith("power") ? "体力" : "积分") + key.substring(5);
	}
}
