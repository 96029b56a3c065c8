package stub.server;

import stub.server.BackEnd.User;

/**
 * Back-end stand-in, login and user info: wl.user.login.weixin / .third / .zendevo, wl.user.register,
 * wl.account.user.userinfo. WeChat codes are "wxcode-&lt;account&gt;", QQ tokens "qqtoken-&lt;openid&gt;",
 * Weibo tokens "wbtoken-&lt;uid&gt;", as the sign-in stand-ins in stubs/sdk give them.
 */
final class Login {

	Login(BackEnd s) {
		s.on("wl.user.login.weixin", r -> {
			r.signs("code", "point");
			String code = r.get("code");
			BackEnd.check(code.startsWith("wxcode-") && code.length() > 7, "微信授权失败");
			String account = code.substring(7);
			return s.login(s.account("wx", account, "微信" + account), r);
		});
		s.on("wl.user.login.third", r -> {
			r.signs("partner", "uid", "token", "point");
			String partner = r.get("partner");
			String uid = r.text("uid");
			String prefix = "qq".equals(partner) ? "qqtoken-" : "weibo".equals(partner) ? "wbtoken-" : null;
			BackEnd.check(prefix != null && !uid.isEmpty() && r.get("token").equals(prefix + uid), "授权失败, 请重新登录");
			return s.login(s.account(partner, uid, r.text("nickname")), r);
		});
		// the password travels only inside the signature, as its upper-case hex MD5
		s.on("wl.user.login.zendevo", r -> {
			User u = s.accounts.get("own:" + r.text("username"));
			BackEnd.check(u != null, "用户名不存在");
			try {
				r.signsValues(r.get("username"), BackEnd.md5(u.password).toUpperCase(), r.get("point"));
			} catch (BackEnd.Fail f) {
				throw new BackEnd.Fail(1, "用户名或密码错误");
			}
			return s.login(u, r);
		});
		s.on("wl.user.register", r -> {
			r.signs("username", "point");
			String name = r.text("username");
			BackEnd.check(!name.isEmpty() && !r.get("password").isEmpty(), "用户名和密码不能为空");
			BackEnd.check(!s.accounts.containsKey("own:" + name), "用户名已存在");
			return s.login(s.addUser("own", name, r.get("password"), name), r);
		});
		// logininfo.device is "N" when the account's last login came from another device
		s.on("wl.account.user.userinfo", r -> {
			r.signs();
			User u = r.user();
			boolean here = u.loginDevice == null || u.loginDevice.equals(r.get("device_id"));
			return BackEnd.okS("userinfo", BackEnd.info(u), "logininfo",
					BackEnd.json("device", here ? "Y" : "N", "loginTime", u.loginTime, "channel", u.loginChannel));
		});
	}
}
