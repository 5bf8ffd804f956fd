import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Accounts, profile, settings and the photo album. */
@SuppressWarnings("unchecked")
public class Accounts extends Server {

	static void routes() {
		ROUTES.put("user/login", Accounts::login);
		ROUTES.put("user/init", Accounts::init);
		ROUTES.put("user/code", Accounts::code);
		ROUTES.put("user/code/check", Accounts::codeCheck);
		ROUTES.put("user/register", Accounts::register);
		ROUTES.put("user/changePwd", Accounts::changePwd);
		ROUTES.put("user/info", Accounts::info);
		ROUTES.put("user/infoV_1_5_0", Accounts::infoPage);
		ROUTES.put("user/info/update", Accounts::update);
		ROUTES.put("user/notification/switch", r -> {
			r.login().put("push_status", r.i("push_status", 0) == 0 ? 0 : 1);
			return null;
		});
		ROUTES.put("user/version/check", Accounts::versionCheck);
		ROUTES.put("user/suggest", r -> {
			Map<String, Object> u = r.login();
			if (r.s("content") == null) throw toast("请输入反馈内容");
			suggests.add(m("user_id", I(u, "id"), "content", r.s("content"), "create_time", now()));
			r.msg = "反馈成功";
			return null;
		});
		ROUTES.put("user/album/list", Accounts::albumList);
		ROUTES.put("user/album/upload", r -> {
			Map<String, Object> u = r.login();
			String url = saveUpload(r, "album");
			if (url == null) throw toast("请选择图片");
			albums.add(m("id", nextId(albums), "user_id", I(u, "id"), "img_url", url, "likes", new ArrayList<>(),
					"create_time", now()));
			r.msg = "上传成功";
			return null;
		});
		ROUTES.put("user/album/operation", r -> like(r, true));
		ROUTES.put("user/album/cancelOperation", r -> like(r, false));
		ROUTES.put("user/album/delete", r -> {
			Map<String, Object> u = r.login();
			Map<String, Object> a = byId(albums, r.i("user_album_id", -1));
			if (a == null) throw toast("图片不存在");
			if (I(a, "user_id") != I(u, "id")) throw toast("只能删除自己的图片");
			albums.remove(a);
			return null;
		});
	}

	static Map<String, Object> userByPhone(String phone) {
		for (Map<String, Object> u : users) if (S(u, "phone").equals(phone)) return u;
		return null;
	}

	static String session(Map<String, Object> u) {
		for (Map.Entry<String, Integer> e : sessions.entrySet()) {
			if (e.getValue() == I(u, "id")) return e.getKey();
		}
		String cid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(cid, I(u, "id"));
		return cid;
	}

	static Object login(Req r) {
		Map<String, Object> u = userByPhone(r.s("phone", ""));
		if (u == null) throw toast("该手机号未注册");
		if (!S(u, "password").equalsIgnoreCase(r.s("password", ""))) throw toast("密码错误");
		if (r.s("push_client_id") != null) u.put("push_client_id", r.s("push_client_id"));
		return m("client_id", session(u), "user_id", I(u, "id") + "");
	}

	static Object init(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> c = m("city_list", cities, "recommend", I(config, "recommend"), "recommend_url",
				S(config, "recommend_url"), "upgrade_version", "", "is_message", "0", "kefu_phone", S(config, "kefu_phone"));
		String mine = r.ex.getRequestHeaders().getFirst("clientversion");
		if (mine != null && newer(S(config, "latest_version"), mine)) c.put("upgrade_version", S(config, "latest_version"));
		if (u != null) {
			if (r.s("push_client_id") != null) u.put("push_client_id", r.s("push_client_id"));
			c.put("user_id", I(u, "id") + "");
			c.put("is_message", Social.unread(I(u, "id")) > 0 ? "1" : "0");
		}
		return c;
	}

	/** True when version a is later than b ("1.6.0" > "1.5.2"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	static Object versionCheck(Req r) {
		String latest = S(config, "latest_version");
		return m("version", latest, "description", S(config, "version_description"), "downloadUrl",
				S(config, "download_url"), "isUpgrade", newer(latest, r.s("version", "0")));
	}

	static Object code(Req r) {
		String phone = r.s("phone", "");
		if (!phone.matches("1\\d{10}")) throw toast("请输入正确的手机号");
		boolean register = "1".equals(r.s("isRegister"));
		if (register && userByPhone(phone) != null) throw dialog("该手机号已注册");
		if (!register && userByPhone(phone) == null) throw dialog("该手机号未注册");
		String code = String.format("%04d", RND.nextInt(10000));
		codes.put(phone, m("code", code, "verified", false, "register", register));
		log("SMS code for " + phone + ": " + code);
		r.msg = "验证码已发送";
		return null;
	}

	static Object codeCheck(Req r) {
		Map<String, Object> c = codes.get(r.s("phone", ""));
		if (c == null) throw toast("请先获取验证码");
		if (!S(c, "code").equals(r.s("code", ""))) throw toast("验证码错误");
		c.put("verified", true);
		return null;
	}

	/** The phone's verified code entry, used up by register / changePwd. */
	static void useVerified(String phone) {
		Map<String, Object> c = codes.get(phone);
		if (c == null || !Boolean.TRUE.equals(c.get("verified"))) throw dialog("请先验证手机号");
		codes.remove(phone);
	}

	static Object register(Req r) throws Exception {
		String phone = r.s("phone", "");
		if (userByPhone(phone) != null) throw dialog("该手机号已注册");
		if (r.s("name") == null || r.s("password") == null) throw toast("请填写昵称和密码");
		useVerified(phone);
		String avatar = "1".equals(r.s("is_image")) ? saveUpload(r, "avatar") : null;
		Map<String, Object> u = m("id", nextId(users), "phone", phone, "password", r.s("password"), "name", r.s("name"),
				"sex", r.i("sex", 0) == 0 ? 0 : 1, "birth", "", "description", "", "img_url", avatar == null ? "" : avatar,
				"push_status", 0, "push_client_id", r.s("push_client_id"));
		users.add(u);
		return m("client_id", session(u), "user_id", I(u, "id") + "");
	}

	static Object changePwd(Req r) {
		Map<String, Object> u = userByPhone(r.s("phone", ""));
		if (u == null) throw dialog("该手机号未注册");
		if (r.s("password") == null) throw toast("请输入新密码");
		useVerified(S(u, "phone"));
		u.put("password", r.s("password"));
		return null;
	}

	static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座", "摩羯座" };
	static final int[] STAR_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	static String constellation(String birth) {
		if (!birth.matches("\\d{4}-\\d{2}-\\d{2}.*")) return "";
		int month = Integer.parseInt(birth.substring(5, 7)), day = Integer.parseInt(birth.substring(8, 10));
		if (month < 1 || month > 12) return "";
		return day < STAR_START[month - 1] ? STARS[month - 1] : STARS[month];
	}

	static Map<String, Object> userBean(Map<String, Object> u) {
		return m("id", I(u, "id"), "user_id", I(u, "id"), "name", S(u, "name"), "sex", I(u, "sex"), "birth", S(u, "birth"),
				"description", S(u, "description"), "img_url", img(S(u, "img_url")), "constellation",
				constellation(S(u, "birth")), "push_status", I(u, "push_status"));
	}

	static Object info(Req r) {
		return m("user", userBean(r.login()));
	}

	/** A user's page: profile, counters, albums and games (user_id, or the caller when absent). */
	static Object infoPage(Req r) {
		Map<String, Object> me = r.user();
		int id = r.i("user_id", me == null ? -1 : I(me, "id"));
		Map<String, Object> u = byId(users, id);
		if (u == null) throw me == null && r.s("user_id") == null ? new Fail("401", "-1", "请先登录") : toast("用户不存在");
		int meId = me == null ? -1 : I(me, "id");
		boolean isMe = meId == id;
		List<Object> gameList = new ArrayList<>();
		for (Map<String, Object> g : games) {
			if ((I(g, "user_id") == id || has(g, "members", id)) && Bars.visible(g, meId)) gameList.add(Bars.gameBean(g, meId, 0, 0));
		}
		List<Object> albumList = new ArrayList<>();
		for (Map<String, Object> a : userAlbums(id)) albumList.add(albumBean(a, meId));
		Map<String, Object> c = m("user", userBean(u), "isMe", isMe, "isMyFriend", isMe ? 0 : Social.isMyFriend(meId, id),
				"friendsCount", Social.friendIds(id).size(), "gamesCount", gameList.size(), "albumCount", albumList.size(),
				"albumList", albumList, "gameList", gameList, "new_friend_count", 0, "message_count", 0, "red_order_count", 0,
				"red_pay_count", 0, "red_wine_count", 0, "red_distribution_count", 0, "red_finish_count", 0);
		if (isMe) {
			c.put("new_friend_count", Social.newFriendCount(id));
			c.put("message_count", Social.unread(id));
			c.put("red_order_count", Shop.cartLines(id).size());
			c.put("red_pay_count", Shop.orderCount(id, 0));
			c.put("red_wine_count", Shop.orderCount(id, 1));
			c.put("red_distribution_count", Shop.orderCount(id, 4));
			c.put("red_finish_count", Shop.unseenFinished(id));
		}
		return c;
	}

	static Object update(Req r) throws Exception {
		Map<String, Object> u = r.login();
		if (r.s("name") != null) u.put("name", r.s("name"));
		if (r.s("sex") != null) u.put("sex", r.i("sex", 0) == 0 ? 0 : 1);
		if (r.s("birth") != null) u.put("birth", r.s("birth"));
		if (r.p.containsKey("description")) u.put("description", r.s("description", ""));
		if ("1".equals(r.s("is_image"))) {
			String url = saveUpload(r, "avatar");
			if (url == null) throw toast("头像上传失败");
			u.put("img_url", url);
		}
		r.msg = "修改成功";
		return m("user", userBean(u));
	}

	static List<Map<String, Object>> userAlbums(int userId) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : albums) if (I(a, "user_id") == userId) l.add(0, a);
		return l;
	}

	static Map<String, Object> albumBean(Map<String, Object> a, int viewer) {
		String url = S(a, "img_url").startsWith("http") ? S(a, "img_url") : img(S(a, "img_url"));
		return m("id", I(a, "id"), "img_url", url, "img_url_208_208", thumb(url), "operation_count", L(a, "likes").size(),
				"has_operation", has(a, "likes", viewer) ? 1 : 0);
	}

	/** Album page. isMe is 0 for the caller's own album and 1 for another's (MyPicAct hides upload on 1). */
	static Object albumList(Req r) {
		Map<String, Object> me = r.user();
		int meId = me == null ? -1 : I(me, "id");
		int id = r.i("user_id", meId);
		if (byId(users, id) == null) throw me == null ? new Fail("401", "-1", "请先登录") : toast("用户不存在");
		int size = r.i("page_size", 12);
		List<Map<String, Object>> all = userAlbums(id);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> a : page(all, r.i("page", 1), size)) list.add(albumBean(a, meId));
		return m("album_count", all.size(), "total_page", totalPage(all.size(), size), "isMe", id == meId ? 0 : 1,
				"user_album_list", list);
	}

	static Object like(Req r, boolean on) {
		Map<String, Object> u = r.login();
		Map<String, Object> a = byId(albums, r.i("img_id", -1));
		if (a == null) throw toast("图片不存在");
		int id = I(u, "id");
		if (on && has(a, "likes", id)) throw toast("已经赞过了");
		if (!on && !has(a, "likes", id)) throw toast("还没有赞过");
		if (on) L(a, "likes").add(id);
		else remove(a, "likes", id);
		return m("operation_count", L(a, "likes").size());
	}
}
