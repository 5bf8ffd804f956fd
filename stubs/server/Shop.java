import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Drinks, cart, orders and payment. Order status: 0 unpaid, 1 paid / waiting for drinks,
 * 2 finished, 3 cancelled, 4 being delivered.
 */
@SuppressWarnings("unchecked")
public class Shop extends Server {

	static void routes() {
		ROUTES.put("bar/goods/list/other", Shop::barShop);
		ROUTES.put("bar/goods/list", Shop::goodsList);
		ROUTES.put("shopCart/add", Shop::cartAdd);
		ROUTES.put("shopCart/delete", r -> {
			carts.removeAll(cartLines(I(r.login(), "id")));
			return null;
		});
		ROUTES.put("shopCart/list", Shop::cartList);
		ROUTES.put("shopCart/operation", r -> {
			applyEdits(r);
			return null;
		});
		ROUTES.put("order/pay/detail", r -> {
			Map<String, Object> u = applyEdits(r);
			List<Map<String, Object>> lines = cartLines(I(u, "id"));
			if (lines.isEmpty()) throw toast("购物车是空的");
			double total = 0;
			for (Map<String, Object> c : lines) total += D(goodsOf(c), "price") * I(c, "number");
			return payInfo(I(lines.get(0), "bar_id"), total);
		});
		ROUTES.put("zhifubao/pay/init", r -> alipay(orderFromCart(r.login())));
		ROUTES.put("zhifubao/pay/param", r -> alipay(unpaid(r)));
		ROUTES.put("weixin/pay/init", r -> weixin(orderFromCart(r.login()), false));
		ROUTES.put("weixin/pay/param", r -> weixin(unpaid(r), true));
		ROUTES.put("order/update/status", r -> {
			Map<String, Object> o = myOrder(r);
			if (I(o, "status") != 0) throw toast("订单已支付或已取消");
			o.put("status", 1);
			r.msg = "支付成功";
			return m("order_id", I(o, "id"), "order_number", S(o, "order_number"), "status", 1);
		});
		ROUTES.put("user/order/list", r -> orderList(r, new int[][] { { 0 }, { 1 }, { 2, 3 }, { 4 } }, r.i("status", -1)));
		ROUTES.put("user/order/listV_1_5_0", r -> orderList(r, new int[][] { {}, { 0 }, { 1 }, { 4 }, { 2, 3 } }, r.i("type", -1)));
		ROUTES.put("order/pay/info", r -> {
			Map<String, Object> o = unpaid(r);
			return payInfo(I(o, "bar_id"), price(o));
		});
		ROUTES.put("order/cancel", r -> {
			Map<String, Object> o = myOrder(r);
			int st = I(o, "status");
			if (st != 0 && st != 1) throw toast("订单已无法取消");
			o.put("status", 3);
			o.put("seen", true);
			r.msg = "订单已取消";
			return null;
		});
		ROUTES.put("order/detail", Shop::orderDetail);
	}

	static Map<String, Object> goodsOf(Map<String, Object> line) {
		return byId(goods, I(line, "goods_id"));
	}

	static List<Map<String, Object>> cartLines(int user) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : carts) if (I(c, "user_id") == user) l.add(c);
		return l;
	}

	/** The bar's drink categories, and the caller's cart (its bar and number of units). */
	static Object barShop(Req r) {
		Map<String, Object> b = Bars.bar(r);
		Map<String, Object> u = r.user();
		List<Object> kl = new ArrayList<>();
		for (Map<String, Object> k : kinds) {
			if (I(k, "bar_id") == I(b, "id")) {
				kl.add(m("id", I(k, "id"), "name", S(k, "name"), "img_url", img(S(k, "img_url")), "img_url_dj",
						img(S(k, "img_url_dj"))));
			}
		}
		int count = 0, barId = I(b, "id");
		if (u != null) {
			for (Map<String, Object> c : cartLines(I(u, "id"))) {
				count += I(c, "number");
				barId = I(c, "bar_id");
			}
		}
		return m("bar_id", barId, "kind_list", kl, "shop_cart_count", count);
	}

	static Map<String, Object> goodsBean(Map<String, Object> g) {
		return m("id", I(g, "id"), "bar_id", I(g, "bar_id"), "kind_id", I(g, "kind_id"), "name", S(g, "name"), "price",
				D(g, "price"), "unit_name", S(g, "unit_name"), "description", S(g, "description"), "sale_description",
				S(g, "sale_description"), "img_url", img(S(g, "img_url")), "large_img_url", img(S(g, "img_url")));
	}

	static Object goodsList(Req r) {
		Map<String, Object> b = Bars.bar(r);
		String search = r.s("search");
		int kind = r.i("kind_id", -1);
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> g : goods) {
			if (I(g, "bar_id") != I(b, "id")) continue;
			if (search != null ? !S(g, "name").toLowerCase().contains(search.toLowerCase()) : kind != -1 && I(g, "kind_id") != kind) continue;
			all.add(goodsBean(g));
		}
		int size = r.i("page_size", 10);
		return m("total_page", totalPage(all.size(), size), "goods_list", page(all, r.i("page", 1), size));
	}

	static Object cartAdd(Req r) {
		Map<String, Object> u = r.login();
		Map<String, Object> g = byId(goods, r.i("bar_goods_id", -1));
		if (g == null) throw toast("商品不存在");
		addToCart(I(u, "id"), g, 1);
		r.msg = "已加入购物车";
		int count = 0;
		for (Map<String, Object> c : cartLines(I(u, "id"))) count += I(c, "number");
		return m("shop_cart_count", count);
	}

	/** Cart line ids are never used again, as a database's: the client may still hold a removed line's id. */
	static int lastCartId;

	static void addToCart(int user, Map<String, Object> g, int n) {
		for (Map<String, Object> c : cartLines(user)) {
			if (I(c, "bar_id") != I(g, "bar_id")) throw toast("购物车里有其他酒吧的酒品，请先清空购物车");
		}
		for (Map<String, Object> c : cartLines(user)) {
			if (I(c, "goods_id") == I(g, "id")) {
				c.put("number", I(c, "number") + n);
				return;
			}
		}
		lastCartId = Math.max(lastCartId + 1, nextId(carts));
		carts.add(m("id", lastCartId, "user_id", user, "bar_id", I(g, "bar_id"), "goods_id", I(g, "id"), "number", n));
	}

	static Object cartList(Req r) {
		Map<String, Object> u = r.login();
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> c : cartLines(I(u, "id"))) {
			Map<String, Object> g = goodsOf(c);
			all.add(m("shop_cart_id", I(c, "id"), "bar_goods_id", I(g, "id"), "bar_id", I(c, "bar_id"), "name", S(g, "name"),
					"img_url", img(S(g, "img_url")), "price", D(g, "price"), "unit_name", S(g, "unit_name"),
					"sale_description", S(g, "sale_description"), "number", I(c, "number")));
		}
		int size = r.i("page_size", 10);
		return m("total_page", totalPage(all.size(), size), "shopCart_list", page(all, r.i("page", 1), size));
	}

	/**
	 * Applies the "data" JSON of ShoppingCartModify (addArray, updateArray, deleteArray,
	 * client_id) in order; later entries win, unknown ids are ignored, a number of 0 or less
	 * removes the line.
	 */
	static Map<String, Object> applyEdits(Req r) {
		Map<String, Object> data;
		try {
			data = (Map<String, Object>) Json.parse(r.s("data", "{}"));
		} catch (Exception e) {
			throw toast("数据格式错误");
		}
		if (r.s("client_id") == null && data.get("client_id") != null) r.p.put("client_id", data.get("client_id").toString());
		Map<String, Object> u = r.login();
		int user = I(u, "id");
		for (Object o : list(data, "addArray")) {
			Map<String, Object> a = (Map<String, Object>) o;
			Map<String, Object> g = byId(goods, I(a, "bar_goods_id"));
			if (g != null && I(a, "number") > 0) addToCart(user, g, I(a, "number"));
		}
		for (Object o : list(data, "updateArray")) {
			Map<String, Object> a = (Map<String, Object>) o;
			Map<String, Object> c = byId(carts, I(a, "shop_cart_id"));
			if (c == null || I(c, "user_id") != user) continue;
			if (I(a, "number") > 0) c.put("number", I(a, "number"));
			else carts.remove(c);
		}
		for (Object o : list(data, "deleteArray")) {
			Map<String, Object> c = o instanceof Number ? byId(carts, ((Number) o).intValue()) : null;
			if (c != null && I(c, "user_id") == user) carts.remove(c);
		}
		return u;
	}

	static List<Object> list(Map<String, Object> data, String k) {
		Object v = data.get(k);
		return v instanceof List ? (List<Object>) v : new ArrayList<>();
	}

	static Map<String, Object> payInfo(int barId, double total) {
		return m("bar_name", S(byId(bars, barId), "name"), "total_price", Math.round(total * 100) / 100.0, "wx_pay_status",
				I(config, "wx_pay_status"), "wx_pay_content", S(config, "wx_pay_content"));
	}

	static double price(Map<String, Object> o) {
		double total = 0;
		for (Object it : L(o, "items")) {
			Map<String, Object> line = (Map<String, Object>) it;
			total += D(goodsOf(line), "price") * I(line, "number");
		}
		return Math.round(total * 100) / 100.0;
	}

	/** A new unpaid order (status 0) made from the cart, which is emptied. */
	static Map<String, Object> orderFromCart(Map<String, Object> u) {
		int user = I(u, "id");
		List<Map<String, Object>> lines = cartLines(user);
		if (lines.isEmpty()) throw toast("购物车是空的");
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> c : lines) items.add(m("goods_id", I(c, "goods_id"), "number", I(c, "number")));
		int id = nextId(orders);
		Map<String, Object> o = m("id", id, "order_number",
				"IB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id), "user_id", user, "bar_id",
				I(lines.get(0), "bar_id"), "status", 0, "create_time", now(), "waiter_name", "", "items", items);
		orders.add(o);
		carts.removeAll(lines);
		return o;
	}

	static Map<String, Object> myOrder(Req r) {
		Map<String, Object> u = r.login();
		Map<String, Object> o = byId(orders, r.i("order_id", -1));
		if (o == null || I(o, "user_id") != I(u, "id")) throw toast("订单不存在");
		return o;
	}

	static Map<String, Object> unpaid(Req r) {
		Map<String, Object> o = myOrder(r);
		if (I(o, "status") != 0) throw toast("订单已支付或已取消");
		return o;
	}

	static Object alipay(Map<String, Object> o) {
		// The order string marks its signature as RSA, but this stub fills "sign" with a hex SHA-1
		// digest of the order number joined to the price. Alipay expects an RSA signature made
		// with the merchant's private key.
		String info = "partner=\"2088000000000000\"&seller_id=\"ibar@example\"&out_trade_no=\"" + S(o, "order_number")
				+ "\"&subject=\"" + S(byId(bars, I(o, "bar_id")), "name") + "\"&body=\"酒单\"&total_fee=\""
				+ String.format("%.2f", price(o)) + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\""
				+ "&sign=\"" + sha1(S(o, "order_number") + price(o)) + "\"&sign_type=\"RSA\"";
		return m("order_id", I(o, "id"), "order_number", S(o, "order_number"), "result", info);
	}

	static Object weixin(Map<String, Object> o, boolean signed) {
		String appid = S(config, "wx_appid"), appkey = S(config, "wx_appkey"), partner = S(config, "wx_partnerid");
		String nonce = Long.toHexString(RND.nextLong() & Long.MAX_VALUE), ts = (System.currentTimeMillis() / 1000) + "";
		// The prepay id is built here from a SHA-1 of the order number and never goes to WeChat
		// Pay. The real WeChat Pay issues the prepay id from its own order-creation call.
		String prepay = "wx" + sha1(S(o, "order_number")).substring(0, 24), pkg = "Sign=WXPay";
		Map<String, Object> res = m("appid", appid, "partnerid", partner, "prepayid", prepay, "noncestr", nonce, "timestamp", ts,
				"package", pkg, "appkey", appkey);
		if (signed) {
			res.put("sign", sha1("appid=" + appid + "&appkey=" + appkey + "&noncestr=" + nonce + "&package=" + pkg
					+ "&partnerid=" + partner + "&prepayid=" + prepay + "&timestamp=" + ts));
		}
		return m("order_id", I(o, "id"), "order_number", S(o, "order_number"), "result", Json.write(res));
	}

	static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int orderCount(int user, int status) {
		int n = 0;
		for (Map<String, Object> o : orders) if (I(o, "user_id") == user && I(o, "status") == status) n++;
		return n;
	}

	/** Finished orders the user has not listed yet. */
	static int unseenFinished(int user) {
		int n = 0;
		for (Map<String, Object> o : orders) {
			if (I(o, "user_id") == user && I(o, "status") == 2 && !Boolean.TRUE.equals(o.get("seen"))) n++;
		}
		return n;
	}

	static Object orderList(Req r, int[][] filters, int filter) {
		Map<String, Object> u = r.login();
		int[] want = filter >= 0 && filter < filters.length ? filters[filter] : null;
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> o : orders) {
			if (I(o, "user_id") != I(u, "id")) continue;
			boolean ok = want == null || want.length == 0;
			if (want != null) for (int st : want) ok |= I(o, "status") == st;
			if (ok) all.add(0, o);
		}
		all.sort((a, b) -> S(b, "create_time").compareTo(S(a, "create_time")));
		int size = r.i("page_size", 10);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> o : page(all, r.i("page", 1), size)) {
			if (I(o, "status") == 2) o.put("seen", true);
			Map<String, Object> b = byId(bars, I(o, "bar_id"));
			List<Object> gl = new ArrayList<>();
			for (Object it : L(o, "items")) {
				Map<String, Object> line = (Map<String, Object>) it;
				gl.add(m("name", S(goodsOf(line), "name"), "number", I(line, "number")));
			}
			list.add(m("order_id", I(o, "id"), "id", I(o, "id"), "order_number", S(o, "order_number"), "bar_id", I(b, "id"),
					"bar_name", S(b, "name"), "img_logo", img(S(b, "img_logo")), "create_time", S(o, "create_time"), "status",
					I(o, "status"), "price", price(o), "waiter_name", S(o, "waiter_name"), "goods_list", gl));
		}
		return m("kefu_phone", S(config, "kefu_phone"), "total_page", totalPage(all.size(), size), "order_list", list);
	}

	static Object orderDetail(Req r) {
		Map<String, Object> o = myOrder(r);
		Map<String, Object> b = byId(bars, I(o, "bar_id"));
		List<Object> bills = new ArrayList<>();
		for (Object it : L(o, "items")) {
			Map<String, Object> line = (Map<String, Object>) it;
			Map<String, Object> g = goodsOf(line);
			bills.add(m("img_url", img(S(g, "img_url")), "name", S(g, "name"), "price", D(g, "price"), "unit_name",
					S(g, "unit_name"), "sale_description", S(g, "sale_description"), "number", I(line, "number")));
		}
		return m("order", m("id", I(o, "id"), "order_id", I(o, "id"), "status", I(o, "status"), "price", price(o),
				"order_number", S(o, "order_number"), "create_time", S(o, "create_time"), "bar_name", S(b, "name"), "waiter_name",
				S(o, "waiter_name")), "order_bill_list", bills);
	}
}
