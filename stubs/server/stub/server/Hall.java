package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, the hall: wl.gift.gain (the timed games' rounds, unread-message marks, the
 * auto-participation tile), wl.gift.tips.notice (latest winners, then the seed's notices) and
 * wl.gift.happy (the slot machine and fruit machine rows).
 */
final class Hall {

	Hall(BackEnd s) {
		s.on("wl.gift.gain", r -> {
			r.signs();
			User u = r.byId();
			Map<String, Object> res = BackEnd.ok("message", BackEnd.json("private", s.messages.maxOwnId(u), "public", s.messages.maxPublicId()));
			for (int g = 0; g < 3; g++) {
				res.put(Games.NAMES[g], s.games.hallInfo(g));
			}
			res.put("agency", BackEnd.json("display", "Y", "name", s.seed.agency.get("name"), "desc", s.seed.agency.get("desc"),
					"isAgency", u != null && u.agencyCurrent > 0 ? "Y" : "N", "agencyInfo", s.tasks.agencyInfo(r, u)));
			return res;
		});
		s.on("wl.gift.tips.notice", r -> {
			r.signs();
			List<Object> notices = new ArrayList<>(s.games.winnerNotices(3));
			notices.addAll(s.seed.notices);
			return BackEnd.ok("notice", notices);
		});
		// user_id: the user this device's auto-participation is bound to, 0 when none
		s.on("wl.gift.happy", r -> {
			r.signs();
			int owner = s.tasks.boundUser(r);
			Map<String, String> pat = s.seed.happy.get("pat");
			Map<String, String> fruit = s.seed.happy.get("fruit");
			return BackEnd.okS("pat", BackEnd.json("user_id", owner, "display", "Y", "title", pat.get("title"), "name", pat.get("name"),
					"desc", pat.get("desc"), "spend", s.seed.pat.spend), "fruit", BackEnd.json("user_id", owner, "display", "Y",
					"title", fruit.get("title"), "name", fruit.get("name"), "desc", fruit.get("desc"), "spend", s.seed.fruit.spend));
		});
	}
}
