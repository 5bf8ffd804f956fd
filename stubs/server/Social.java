import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Friends and notifications. A friendship row is {from, to, status "pending"|"accepted"}; the
 * app reads it in two encodings: isMyFriend (0 none, 1 my request is pending, 2 friends) and
 * follow_status (1 friends, 2 I asked and wait, 3 they asked me).
 */
@SuppressWarnings("unchecked")
public class Social extends Server {

	static void routes() {
		ROUTES.put("friend/new/list", Social::newFriends);
		ROUTES.put("friend/list", Social::friendList);
		ROUTES.put("friend/search", Social::search);
		ROUTES.put("friend/add", Social::add);
		ROUTES.put("friend/agree", Social::agree);
		ROUTES.put("friend/delete", r -> {
			Map<String, Object> u = r.login();
			Map<String, Object> f = rel(I(u, "id"), r.i("des_user_id", -1));
			if (f == null) throw toast("你们还不是好友");
			friends.remove(f);
			r.msg = "已解除好友关系";
			return null;
		});
		ROUTES.put("message/notification/listV_1_5_0", r -> {
			Map<String, Object> u = r.login();
			Map<String, Object> c = messages(r, I(u, "id"), "general");
			c.put("game_invite_messsion_count", unreadOf(I(u, "id"), "invite"));
			return c;
		});
		ROUTES.put("message/notification/game/invite/list", r -> messages(r, I(r.login(), "id"), "invite"));
		ROUTES.put("message/notification/readV_1_5_0", r -> {
			int id = I(r.login(), "id");
			String kind = "2".equals(r.s("read_type")) ? "invite" : "general";
			for (Map<String, Object> n : notes) if (I(n, "user_id") == id && S(n, "kind").equals(kind)) n.put("status", 1);
			return null;
		});
		ROUTES.put("message/notification/deleteAll", r -> {
			int id = I(r.login(), "id");
			notes.removeIf(n -> I(n, "user_id") == id);
			r.msg = "消息已清空";
			return null;
		});
	}

	/** The friendship row between two users, either direction. */
	static Map<String, Object> rel(int a, int b) {
		for (Map<String, Object> f : friends) {
			if ((I(f, "from") == a && I(f, "to") == b) || (I(f, "from") == b && I(f, "to") == a)) return f;
		}
		return null;
	}

	static int isMyFriend(int me, int other) {
		Map<String, Object> f = rel(me, other);
		if (f == null) return 0;
		if (S(f, "status").equals("accepted")) return 2;
		return I(f, "from") == me ? 1 : 0;
	}

	static List<Integer> friendIds(int user) {
		List<Integer> l = new ArrayList<>();
		for (Map<String, Object> f : friends) {
			if (!S(f, "status").equals("accepted")) continue;
			if (I(f, "from") == user) l.add(I(f, "to"));
			else if (I(f, "to") == user) l.add(I(f, "from"));
		}
		return l;
	}

	static int newFriendCount(int user) {
		int n = 0;
		for (Map<String, Object> f : friends) if (I(f, "to") == user && S(f, "status").equals("pending")) n++;
		return n;
	}

	static Object newFriends(Req r) {
		int me = I(r.login(), "id");
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> f : friends) {
			int other, status;
			if (I(f, "from") == me) {
				other = I(f, "to");
				status = S(f, "status").equals("accepted") ? 1 : 2;
			} else if (I(f, "to") == me) {
				other = I(f, "from");
				status = S(f, "status").equals("accepted") ? 1 : 3;
			} else {
				continue;
			}
			Map<String, Object> u = byId(users, other);
			all.add(0, m("user_id", other, "name", S(u, "name"), "img_url", img(S(u, "img_url")), "sex", I(u, "sex"),
					"description", S(u, "description"), "follow_status", status));
		}
		int size = r.i("page_size", 10);
		return m("total_page", totalPage(all.size(), size), "friend_list", page(all, r.i("page", 1), size));
	}

	static long millis(String t) {
		java.util.Date d = time(t);
		return d == null ? 0 : d.getTime();
	}

	/** My friends, each with the letter the list is grouped by ("#" for one added in the last 3 days). */
	static Object friendList(Req r) {
		int me = I(r.login(), "id");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> f : friends) {
			if (!S(f, "status").equals("accepted") || (I(f, "from") != me && I(f, "to") != me)) continue;
			Map<String, Object> u = byId(users, I(f, "from") == me ? I(f, "to") : I(f, "from"));
			boolean recent = f.get("time") != null && System.currentTimeMillis() - ((Number) f.get("time")).longValue() < 3 * 86400000L;
			list.add(m("user_id", I(u, "id"), "name", S(u, "name"), "img_url", img(S(u, "img_url")), "sex", I(u, "sex"),
					"description", S(u, "description"), "initial", recent ? "#" : initial(S(u, "name")), "game_invite_id", ""));
		}
		return m("new_friend_count", newFriendCount(me), "friend_list", list);
	}

	/** First-level GB2312 characters are in pinyin order: where each initial's run starts (ends at 0xD7FA). */
	static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	static final int[] GB = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
			0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };

	/** The upper-case first letter of a name (of its pinyin for a Chinese character), or "#". */
	static String initial(String name) {
		if (name.isEmpty()) return "#";
		char c = name.charAt(0);
		if (c < 128) return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
		byte[] b = String.valueOf(c).getBytes(java.nio.charset.Charset.forName("GB2312"));
		if (b.length != 2) return "#";
		int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
		if (code >= 0xD7FA) return "#";
		for (int i = GB.length - 1; i >= 0; i--) {
			if (code >= GB[i]) return String.valueOf(LETTERS.charAt(i));
		}
		return "#";
	}

	/** Users other than me whose name holds the keyword, or whose phone is it; at most 20. */
	static Object search(Req r) {
		int me = I(r.login(), "id");
		String k = r.s("keyword", "").trim().toLowerCase();
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> u : users) {
			if (k.isEmpty() || list.size() >= 20 || I(u, "id") == me) continue;
			if (!S(u, "name").toLowerCase().contains(k) && !S(u, "phone").equals(k)) continue;
			Map<String, Object> f = rel(me, I(u, "id"));
			int st = f == null ? 0 : S(f, "status").equals("accepted") ? 1 : I(f, "from") == me ? 2 : 3;
			list.add(m("user_id", I(u, "id"), "name", S(u, "name"), "img_url", img(S(u, "img_url")), "sex", I(u, "sex"),
					"description", S(u, "description"), "follow_status", st));
		}
		return m("friend_list", list);
	}

	static Object add(Req r) {
		Map<String, Object> u = r.login();
		int me = I(u, "id"), other = r.i("des_user_id", -1);
		if (byId(users, other) == null) throw toast("用户不存在");
		if (other == me) throw toast("不能添加自己为好友");
		Map<String, Object> f = rel(me, other);
		if (f != null && S(f, "status").equals("accepted")) throw toast("你们已经是好友了");
		if (f != null && I(f, "from") == me) throw toast("已发送好友请求，请等待验证");
		if (f != null) {
			f.put("status", "accepted");
			f.put("time", System.currentTimeMillis());
			notify(other, "general", 9, me, img(S(u, "img_url")), me, S(u, "name") + "通过了你的好友请求");
			r.msg = "你们已经是好友了";
			return null;
		}
		friends.add(m("from", me, "to", other, "status", "pending", "time", System.currentTimeMillis()));
		notify(other, "general", 9, me, img(S(u, "img_url")), me, S(u, "name") + "请求添加你为好友");
		r.msg = "已发送好友请求";
		return null;
	}

	static Object agree(Req r) {
		Map<String, Object> u = r.login();
		int me = I(u, "id"), other = r.i("des_user_id", -1);
		Map<String, Object> f = rel(me, other);
		if (f == null || I(f, "to") != me || !S(f, "status").equals("pending")) throw toast("没有这个好友请求");
		f.put("status", "accepted");
		f.put("time", System.currentTimeMillis());
		notify(other, "general", 9, me, img(S(u, "img_url")), me, S(u, "name") + "通过了你的好友请求");
		r.msg = "已添加好友";
		return null;
	}

	static int unreadOf(int user, String kind) {
		int n = 0;
		for (Map<String, Object> x : notes) {
			if (I(x, "user_id") == user && S(x, "kind").equals(kind) && I(x, "status") == 0) n++;
		}
		return n;
	}

	static int unread(int user) {
		return unreadOf(user, "general") + unreadOf(user, "invite");
	}

	/**
	 * Invitation status: 1 expired (game cancelled), 2 ended (game started or over), 3 can
	 * accept, 4 accepted.
	 */
	static int inviteStatus(Map<String, Object> g, int user) {
		if (g == null || Boolean.TRUE.equals(g.get("cancelled"))) return 1;
		if (Bars.started(g)) return 2;
		return has(g, "members", user) ? 4 : 3;
	}

	static Map<String, Object> messages(Req r, int user, String kind) {
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> n : notes) {
			if (I(n, "user_id") != user || !S(n, "kind").equals(kind)) continue;
			Map<String, Object> from = byId(users, I(n, "from_user_id"));
			Map<String, Object> bean = m("notification_id", I(n, "id"), "id", I(n, "id"), "biz_type", I(n, "biz_type"),
					"biz_id", I(n, "biz_id"), "biz_img_url", img(S(n, "biz_img_url")), "title", "", "content", S(n, "content"),
					"create_time", millis(S(n, "create_time")), "status", I(n, "status"), "user_id", I(from, "id"), "user_name",
					S(from, "name"), "user_img_url", img(S(from, "img_url")), "user_sex", I(from, "sex"));
			if (kind.equals("invite")) {
				Map<String, Object> g = byId(games, I(n, "biz_id"));
				bean.put("game_id", I(n, "biz_id") + "");
				bean.put("game_sign", g != null && I(g, "type") == 2 ? I(g, "sign") + "" : "");
				bean.put("operation_status", inviteStatus(g, user));
			}
			all.add(0, bean);
		}
		all.sort((a, b) -> Long.compare((Long) ((Map<String, Object>) b).get("create_time"),
				(Long) ((Map<String, Object>) a).get("create_time")));
		int size = r.i("page_size", 10);
		return m("total_page", totalPage(all.size(), size), "notification_list", page(all, r.i("page", 1), size));
	}
}
