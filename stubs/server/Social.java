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
			notify(other, "general", 9, me, img(S(u, "img_url")), me, S(u, "name") + "通过了你的好友请求");
			r.msg = "你们已经是好友了";
			return null;
		}
		friends.add(m("from", me, "to", other, "status", "pending"));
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
					"create_time", S(n, "create_time"), "status", I(n, "status"), "user_id", I(from, "id"), "user_name",
					S(from, "name"), "user_img_url", img(S(from, "img_url")), "user_sex", I(from, "sex"));
			if (kind.equals("invite")) {
				Map<String, Object> g = byId(games, I(n, "biz_id"));
				bean.put("game_id", I(n, "biz_id") + "");
				bean.put("game_sign", g != null && I(g, "type") == 2 ? I(g, "sign") + "" : "");
				bean.put("operation_status", inviteStatus(g, user));
			}
			all.add(0, bean);
		}
		all.sort((a, b) -> S((Map<String, Object>) b, "create_time").compareTo(S((Map<String, Object>) a, "create_time")));
		int size = r.i("page_size", 10);
		return m("total_page", totalPage(all.size(), size), "notification_list", page(all, r.i("page", 1), size));
	}
}
