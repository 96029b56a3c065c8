package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackEnd.Fail;

/** Back-end stand-in, launch and push: wl.launch.active, wl.push.register. */
final class Launch {
	final List<Map<String, String>> activations = new ArrayList<>();
	final Map<String, Map<String, String>> pushes = new LinkedHashMap<>();

	Launch(BackEnd s) {
		// a device's activation when the app comes to the foreground
		s.on("wl.launch.active", r -> {
			for (String key : new String[]{"device_id", "app_version"}) {
				if (r.get(key).isEmpty()) {
					throw new Fail(1, "缺少参数 " + key);
				}
			}
			r.signs("app_version");
			Map<String, String> a = new LinkedHashMap<>(r.p);
			a.put("time", s.time("yyyy-MM-dd HH:mm:ss"));
			activations.add(a);
			long times = activations.stream().filter(x -> x.get("device_id").equals(r.get("device_id"))).count();
			return BackEnd.okS("msg", "设备第" + times + "次启动");
		});
		// a device's push channel and the user on it (empty before login), replaced by each new registration
		s.on("wl.push.register", r -> {
			r.signs("app_version", "userid", "push_appid", "push_typeid", "push_token", "push_userid");
			BackEnd.check(!r.get("push_token").isEmpty() && !r.get("push_userid").isEmpty(), "缺少推送参数");
			pushes.put(r.get("push_token"), Map.of("userid", r.get("userid"), "push_appid", r.get("push_appid"),
					"push_userid", r.get("push_userid"), "app_version", r.get("app_version")));
			return BackEnd.ok();
		});
	}
}
