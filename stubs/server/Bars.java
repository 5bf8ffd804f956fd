/*
 * Registers the bar, game and message-board handlers in ROUTES. Each handler reads request
 * parameters through Req, reads or changes the in-memory lists bars, orders, games, comments and
 * users held by Server, and returns a Map or null that Server wraps in its reply envelope.
 * gameList and gameDetail leave out any game that visible rejects.
 */
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Bars, drinking games (酒局) and their message boards. */
public class Bars extends Server {

	static void routes() {
		ROUTES.put("bar/list", Bars::barList);
		ROUTES.put("bar/search", Bars::barSearch);
		ROUTES.put("bar/detail", Bars::barDetail);
		ROUTES.put("bar/game/list", r -> {
			Map<String, Object> b = bar(r);
			return gameList(r, g -> I(g, "bar_id") == I(b, "id"));
		});
		ROUTES.put("game/listV_1_5_0", r -> {
			int city = r.i("city_id", -1);
			return gameList(r, g -> city == -1 || I(byId(bars, I(g, "bar_id")), "city_id") == city);
		});
		ROUTES.put("game/detail", Bars::gameDetail);
		ROUTES.put("game/my/list", Bars::myGames);
		ROUTES.put("game/addV_1_5_0", Bars::addGame);
		ROUTES.put("game/match/sign", Bars::matchSign);
		ROUTES.put("game/user/join", Bars::join);
		ROUTES.put("game/user/cancel", Bars::quit);
		ROUTES.put("game/cancel", Bars::cancelGame);
		ROUTES.put("game/comment/list", Bars::commentList);
		ROUTES.put("game/comment/add", Bars::addComment);
		ROUTES.put("game/comment/delete", r -> {
			Map<String, Object> u = r.login();
			Map<String, Object> c = byId(comments, r.i("bar_game_comment_id", -1));
			if (c == null) throw toast("留言不存在");
			if (I(c, "user_id") != I(u, "id")) throw toast("只能删除自己的留言");
			comments.remove(c);
			return null;
		});
		ROUTES.put("game/comment/report", r -> {
			Map<String, Object> u = r.login();
			Map<String, Object> c = byId(comments, r.i("bar_game_comment_id", -1));
			if (c == null) throw toast("留言不存在");
			if (I(c, "user_id") == I(u, "id")) throw toast("不能举报自己的留言");
			if (!has(c, "reports", I(u, "id"))) L(c, "reports").add(I(u, "id"));
			r.msg = "举报成功";
			return null;
		});
	}

	static Map<String, Object> bar(Req r) {
		Map<String, Object> b = byId(bars, r.i("bar_id", -1));
		if (b == null) throw toast("酒吧不存在");
		return b;
	}

	/** People at a bar: the seeded figure plus each user with a paid order there. */
	static int orderPeople(Map<String, Object> b) {
		List<Integer> people = new ArrayList<>();
		for (Map<String, Object> o : orders) {
			int st = I(o, "status");
			if (I(o, "bar_id") == I(b, "id") && st != 0 && st != 3 && !people.contains(I(o, "user_id"))) {
				people.add(I(o, "user_id"));
			}
		}
		return I(b, "order_people") + people.size();
	}

	static Object barList(Req r) {
		int city = r.i("city_id", -1);
		return barRows(r, b -> city == -1 || I(b, "city_id") == city);
	}

	/** Bars of every city whose name holds the text searched. */
	static Object barSearch(Req r) {
		String q = r.s("search", "").trim().toLowerCase();
		return barRows(r, b -> !q.isEmpty() && S(b, "name").toLowerCase().contains(q));
	}

	/** The bars passing the filter, nearest first from the point sent (no distance without one), paged. */
	static Object barRows(Req r, Filter f) {
		double lat = Double.parseDouble(r.s("latitude", "0")), lng = Double.parseDouble(r.s("longitude", "0"));
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> b : bars) {
			if (!f.ok(b)) continue;
			double d = metres(lat, lng, D(b, "latitude"), D(b, "longitude"));
			all.add(m("bar_id", I(b, "id"), "id", I(b, "id"), "name", S(b, "name"), "img_url", img(S(b, "img_url")),
					"img_logo", img(S(b, "img_logo")), "distance", lat == 0 && lng == 0 ? "" : distanceText(d), "metres", d, "order_people", orderPeople(b)));
		}
		all.sort(Comparator.comparingDouble(x -> D(x, "metres")));
		for (Map<String, Object> x : all) x.remove("metres");
		int size = r.i("page_size", 10);
		return m("total_page", totalPage(all.size(), size), "bar_list", page(all, r.i("page", 1), size));
	}

	static Object barDetail(Req r) {
		Map<String, Object> b = bar(r);
		List<Object> images = new ArrayList<>();
		for (Object o : L(b, "images")) images.add(m("img_url", img((String) o)));
		List<Object> acts = new ArrayList<>();
		for (Object o : L(b, "activities")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> a = (Map<String, Object>) o;
			acts.add(m("img_url", img(S(a, "img_url")), "title", S(a, "title"), "begin_time", S(a, "begin_time"),
					"description", S(a, "description")));
		}
		Map<String, Object> bean = m("id", I(b, "id"), "bar_id", I(b, "id"), "name", S(b, "name"), "img_url",
				img(S(b, "img_url")), "img_logo", img(S(b, "img_logo")), "order_people", orderPeople(b), "style_names",
				S(b, "style_names"), "address", S(b, "address"), "notice", S(b, "notice"), "phone", S(b, "phone"), "latitude",
				D(b, "latitude"), "longitude", D(b, "longitude"));
		return m("bar", bean, "bar_image_list", images, "bar_activity_list", acts);
	}

	// ---------------------------------------------------------------- games

	static final long HOURS_6 = 6 * 3600 * 1000L;

	static long begin(Map<String, Object> g) {
		Date d = time(S(g, "begin_time"));
		return d == null ? 0 : d.getTime();
	}

	static boolean ended(Map<String, Object> g) {
		return System.currentTimeMillis() > begin(g) + HOURS_6;
	}

	static boolean started(Map<String, Object> g) {
		return System.currentTimeMillis() >= begin(g);
	}

	static boolean insider(Map<String, Object> g, int user) {
		return I(g, "user_id") == user || has(g, "members", user);
	}

	/** Not cancelled, and for a private game (type 2): host, member, invited or matched by cipher. */
	static boolean visible(Map<String, Object> g, int user) {
		if (Boolean.TRUE.equals(g.get("cancelled"))) return false;
		return I(g, "type") != 2 || insider(g, user) || has(g, "invited", user) || has(g, "matched", user);
	}

	/**
	 * 1 can sign up, 2 signed up, 3 own game (delete), 4 order drinks (game under way, for the
	 * host and members), 5 finished, 6 invited (accept), 7 invitation accepted.
	 */
	static String opStatus(Map<String, Object> g, int user) {
		boolean in = insider(g, user);
		if (ended(g)) return "5";
		if (started(g)) return in ? "4" : "5";
		if (I(g, "user_id") == user) return "3";
		if (in) return has(g, "invited", user) ? "7" : "2";
		return has(g, "invited", user) ? "6" : "1";
	}

	static Map<String, Object> gameBean(Map<String, Object> g, int viewer, double lat, double lng) {
		Map<String, Object> host = byId(users, I(g, "user_id"));
		Map<String, Object> b = byId(bars, I(g, "bar_id"));
		String distance = lat == 0 && lng == 0 ? ""
				: distanceText(metres(lat, lng, D(b, "latitude"), D(b, "longitude")));
		return m("id", I(g, "id"), "user_id", I(g, "user_id"), "user_name", S(host, "name"), "user_img_url",
				img(S(host, "img_url")), "user_sex", I(host, "sex"), "bar_id", I(g, "bar_id"), "bar_name", S(b, "name"),
				"begin_time", S(g, "begin_time"), "pay_way", I(g, "pay_way"), "people", I(g, "people"), "join_people",
				L(g, "members").size(), "title", S(g, "title"), "description", S(g, "description"), "img_url",
				img(S(g, "img_url")), "type", I(g, "type"), "distance", distance, "operation_status", opStatus(g, viewer), "create_time", S(g, "create_time"));
	}

	interface Filter {
		boolean ok(Map<String, Object> g);
	}

	/** Upcoming games first (soonest first), then finished ones (latest first). */
	static final Comparator<Map<String, Object>> ORDER = (a, b) -> {
		boolean ea = ended(a), eb = ended(b);
		if (ea != eb) return ea ? 1 : -1;
		return ea ? Long.compare(begin(b), begin(a)) : Long.compare(begin(a), begin(b));
	};

	static Object gameList(Req r, Filter f) {
		Map<String, Object> me = r.user();
		int meId = me == null ? -1 : I(me, "id");
		double lat = Double.parseDouble(r.s("latitude", "0")), lng = Double.parseDouble(r.s("longitude", "0"));
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> g : games) if (visible(g, meId) && f.ok(g)) all.add(g);
		all.sort(ORDER);
		int size = r.i("page_size", 10), pg = r.i("page", 1);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : page(all, pg, size)) list.add(gameBean(g, meId, lat, lng));
		return m("current_page", pg, "total_page", totalPage(all.size(), size), "bar_game_list", list);
	}

	/** A game with its people: members, then those invited who have not accepted (game_user_id ""). */
	static Object gameDetail(Req r) {
		Map<String, Object> me = r.user();
		int meId = me == null ? -1 : I(me, "id");
		Map<String, Object> g = byId(games, r.i("bar_game_id", -1));
		if (g == null || !visible(g, meId)) throw new Fail("110", "1", "酒局不存在或已取消");
		double lat = Double.parseDouble(r.s("latitude", "0")), lng = Double.parseDouble(r.s("longitude", "0"));
		List<Object> people = new ArrayList<>();
		List<Object> ids = new ArrayList<>(L(g, "members"));
		for (Object o : L(g, "invited")) if (!ids.contains(o)) ids.add(o);
		for (Object o : ids) {
			Map<String, Object> u = byId(users, ((Number) o).intValue());
			boolean joined = has(g, "members", I(u, "id"));
			people.add(m("user_id", I(u, "id"), "sex", I(u, "sex"), "user_name", S(u, "name"), "user_img_url",
					img(S(u, "img_url")), "description", S(u, "description"), "game_user_id",
					joined ? I(g, "id") + "-" + I(u, "id") : ""));
		}
		return m("game", gameBean(g, meId, lat, lng), "game_user_list", people, "is_master", I(g, "user_id") == meId ? 1 : 0);
	}

	/** type 1: games the caller created; type 2: games the caller joined or accepted. */
	static Object myGames(Req r) {
		Map<String, Object> me = r.user();
		if (me == null) throw toast("请先登录");
		int meId = I(me, "id");
		boolean mine = !"2".equals(r.s("type"));
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> g : games) {
			if (Boolean.TRUE.equals(g.get("cancelled"))) continue;
			if (mine ? I(g, "user_id") == meId : has(g, "members", meId)) all.add(g);
		}
		all.sort((a, b) -> Long.compare(begin(b), begin(a)));
		double lat = Double.parseDouble(r.s("latitude", "0")), lng = Double.parseDouble(r.s("longitude", "0"));
		int size = r.i("page_size", 10);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : page(all, r.i("page", 1), size)) list.add(gameBean(g, meId, lat, lng));
		return m("total_page", totalPage(all.size(), size), "bar_game_list", list);
	}

	static Map<String, Object> game(Req r, String key) {
		Map<String, Object> g = byId(games, r.i(key, -1));
		if (g == null || Boolean.TRUE.equals(g.get("cancelled"))) throw toast("酒局已取消");
		return g;
	}

	static Object addGame(Req r) throws Exception {
		Map<String, Object> u = r.login();
		Map<String, Object> b = bar(r);
		Date begin = time(r.s("begin_time", ""));
		if (begin == null) throw toast("请选择时间");
		if (begin.getTime() < System.currentTimeMillis()) throw toast("酒局时间已过，请重新选择");
		if (r.s("title") == null) throw toast("请填写酒局主题");
		int people = r.i("people", 0);
		if (people <= 0) throw toast("请填写人数");
		String image = "1".equals(r.s("is_image")) ? saveUpload(r, "game") : null;
		int sign;
		do {
			sign = 1000 + RND.nextInt(9000);
		} while (signTaken(sign));
		Map<String, Object> g = m("id", nextId(games), "user_id", I(u, "id"), "bar_id", I(b, "id"), "begin_time",
				new java.text.SimpleDateFormat(TIME).format(begin), "pay_way", r.i("pay_way", 2) == 1 ? 1 : 2, "people", people,
				"title", r.s("title"), "description", r.s("description", ""), "img_url", image == null ? "" : image, "type",
				r.i("type", 1) == 2 ? 2 : 1, "sign", sign, "members", new ArrayList<>(), "invited", new ArrayList<>(),
				"matched", new ArrayList<>(), "create_time", now());
		games.add(g);
		r.msg = "发布成功";
		return m("game_id", I(g, "id"), "sign", sign, "type", I(g, "type"));
	}

	static boolean signTaken(int sign) {
		for (Map<String, Object> g : games) if (I(g, "sign") == sign) return true;
		return false;
	}

	static Object matchSign(Req r) {
		Map<String, Object> u = r.login();
		String sign = r.s("sign", "").trim();
		for (Map<String, Object> g : games) {
			if (!Boolean.TRUE.equals(g.get("cancelled")) && I(g, "type") == 2 && (I(g, "sign") + "").equals(sign)) {
				if (!has(g, "matched", I(u, "id"))) L(g, "matched").add(I(u, "id"));
				return m("game_id", I(g, "id"));
			}
		}
		throw toast("暗号错误");
	}

	static Object join(Req r) {
		Map<String, Object> u = r.login();
		Map<String, Object> g = game(r, "game_id");
		int id = I(u, "id");
		if (started(g)) throw toast("酒局已开始，不能报名");
		if (I(g, "user_id") == id) throw toast("不能报名自己的酒局");
		if (!visible(g, id)) throw toast("私密酒局，请先输入暗号");
		if (has(g, "members", id)) throw toast("您已报名");
		if (L(g, "members").size() >= I(g, "people")) throw toast("人数已满");
		L(g, "members").add(id);
		String what = has(g, "invited", id) ? "接受了你的邀请：" : "报名了你的酒局：";
		notify(I(g, "user_id"), "general", 1, I(g, "id"), "", id, S(u, "name") + what + S(g, "title"));
		r.msg = "报名成功";
		return m("join_people", L(g, "members").size(), "operation_status", opStatus(g, id));
	}

	static Object quit(Req r) {
		Map<String, Object> u = r.login();
		Map<String, Object> g = game(r, "game_id");
		int id = I(u, "id");
		if (!has(g, "members", id)) throw toast("您还没有报名");
		if (started(g)) throw toast("酒局已开始，不能取消");
		remove(g, "members", id);
		notify(I(g, "user_id"), "general", 2, I(g, "id"), "", id, S(u, "name") + "取消了报名：" + S(g, "title"));
		r.msg = "已取消报名";
		return m("join_people", L(g, "members").size(), "operation_status", opStatus(g, id));
	}

	static Object cancelGame(Req r) {
		Map<String, Object> u = r.login();
		Map<String, Object> g = game(r, "game_id");
		if (I(g, "user_id") != I(u, "id")) throw toast("只能删除自己发布的酒局");
		g.put("cancelled", true);
		String why = r.s("message");
		String text = "酒局「" + S(g, "title") + "」已取消" + (why == null ? "" : "：" + why);
		List<Object> told = new ArrayList<>(L(g, "members"));
		for (Object o : L(g, "invited")) if (!told.contains(o)) told.add(o);
		for (Object o : told) notify(((Number) o).intValue(), "general", 3, I(g, "id"), img(S(g, "img_url")), I(u, "id"), text);
		r.msg = "酒局已删除";
		return null;
	}

	// ---------------------------------------------------------------- message board

	/** Code 110 when the board can't be shown (game gone, or private and not for this user). */
	static Map<String, Object> board(Req r, int user) {
		Map<String, Object> g = byId(games, r.i("bar_game_id", -1));
		if (g == null || Boolean.TRUE.equals(g.get("cancelled"))) throw new Fail("110", "1", "酒局已取消");
		if (!visible(g, user)) throw new Fail("110", "1", "私密酒局，无法查看留言");
		return g;
	}

	static Object commentList(Req r) {
		Map<String, Object> me = r.user();
		int meId = me == null ? -1 : I(me, "id");
		Map<String, Object> g = board(r, meId);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> c : comments) {
			if (I(c, "game_id") == I(g, "id") && !has(c, "reports", meId)) all.add(0, c);
		}
		int size = r.i("page_size", 10);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> c : page(all, r.i("page", 1), size)) {
			Map<String, Object> au = byId(users, I(c, "user_id"));
			String t = S(c, "create_time");
			list.add(m("id", I(c, "id"), "content", S(c, "content"), "user_id", I(c, "user_id"), "user_name", S(au, "name"),
					"user_img_url", img(S(au, "img_url")), "create_time", t.length() > 16 ? t.substring(0, 16) : t, "is_master",
					I(c, "user_id") == I(g, "user_id") ? 1 : 0, "comment_img_url", img(S(c, "img_url")), "is_my_comment",
					I(c, "user_id") == meId ? 1 : 0));
		}
		return m("total_page", totalPage(all.size(), size), "is_join_game", insider(g, meId) ? "1" : "0",
				"bar_game_comment_list", list);
	}

	static Object addComment(Req r) throws Exception {
		Map<String, Object> u = r.login();
		int id = I(u, "id");
		Map<String, Object> g = board(r, id);
		if (!insider(g, id)) throw toast("报名后才能留言");
		String image = "1".equals(r.s("has_img")) ? saveUpload(r, "comment") : null;
		if (r.s("content") == null && image == null) throw toast("请输入留言内容");
		comments.add(m("id", nextId(comments), "game_id", I(g, "id"), "user_id", id, "content", r.s("content", ""),
				"img_url", image == null ? "" : image, "create_time", now(), "reports", new ArrayList<>()));
		List<Object> told = new ArrayList<>(L(g, "members"));
		told.add(I(g, "user_id"));
		for (Object o : told) {
			int to = ((Number) o).intValue();
			if (to != id) notify(to, "general", 5, I(g, "id"), image == null ? "" : image, id,
					S(u, "name") + "在酒局「" + S(g, "title") + "」留言：" + r.s("content", "[图片]"));
		}
		r.msg = "留言成功";
		return null;
	}
}
