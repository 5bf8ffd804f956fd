/*
 * Tests the cart in both places it appears, the ShoppingCartAct screen and the main screen's cart
 * tab, and the checkout that follows. Quantities change locally and are only sent to the server
 * when the screen is left or paused. The tests read the server's state with serverCart, sent and
 * lists, which scan the server log. The line and swipeLeft helpers drive individual cart rows, and
 * total reads the shown sum. Net replaces the JVM's default ProxySelector, both to record every
 * URI the app connects to and to make connections fail on demand. Tests that change that selector
 * or the default Locale restore the old one in finally blocks.
 */
package com.hj.ibar.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.R;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.ShoppingCartAct;
import com.hj.ibar.frament.ShoppingCartFra;
import com.hj.ibar.data.LData;
import com.hj.ibar.wxapi.WXPayEntryActivity;
import com.hj.ibar.zf.ZF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 8, jobs 4-5: the cart (its own screen and the main tab), and checking it out. */
public class ShopCartTest extends ShopBase {

	/**
	 * Runs pending main-looper work first so the list has laid out its rows before they are
	 * searched by product name; a missing name fails the test.
	 */
	private static View line(ListView lv, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.product_name)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no line " + name);
	}

	/**
	 * The cart total as displayed, formatted by the app, so it follows the default Locale.
	 */
	private static String total(Activity a) {
		return ((TextView) a.findViewById(R.id.shopping_car_count)).getText().toString();
	}

	/**
	 * Simulates a leftward swipe across a row at half its height: a down event 10px from the
	 * list's right edge, moves every 20px leftward down to x=10, then an up event at 10.
	 */
	private static void swipeLeft(ListView lv, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		int right = lv.getWidth() - 10;
		// The timestamps step by 10ms from down to moves to up, so the gesture has a consistent
		// time order.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int x = right - 20; x >= 10; x -= 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void theCartChangesQuantitiesAndDeletesLinesSavedWhenLeft() throws Exception {
		newUser();
		ChooseProductAct cp = openShop(2);
		row(cp, "世涛").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "1".equals(badge(cp)));
		row(cp, "世涛").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "2".equals(badge(cp)));
		row(cp, "IPA 精酿").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "3".equals(badge(cp)));

		// The view with id -1002 on the drink screen opens ShoppingCartAct; the intent is kept to
		// return the cart's result later.
		cp.findViewById(-1002).performClick();
		Intent toCart = shadowOf(cp).peekNextStartedActivity();
		ShoppingCartAct cart = next(cp, ShoppingCartAct.class);
		ListView lv = (ListView) cart.findViewById(R.id.listView);
		waitFor(() -> lv.getChildCount() == 2);
		// 世涛×2 shows 96.00, so each is 48, and 141.00 - 96.00 leaves 45 for one IPA.
		assertEquals("141.00", total(cart));
		View stout = line(lv, "世涛");
		assertEquals("96.00", ((TextView) stout.findViewById(R.id.product_price_count)).getText().toString());
		stout.findViewById(R.id.product_cut_button).performClick();
		assertEquals("1", ((TextView) stout.findViewById(R.id.product_count)).getText().toString());
		// At a count of 1 the minus button is disabled, and the total drops to 48 + 45 = 93.00.
		assertFalse(stout.findViewById(R.id.product_cut_button).isEnabled());
		assertEquals("93.00", total(cart));
		line(lv, "IPA 精酿").findViewById(R.id.product_add_button).performClick();
		line(lv, "IPA 精酿").findViewById(R.id.product_add_button).performClick();
		// Two more IPAs make 48 + 3 × 45 = 183.00.
		assertEquals("183.00", total(cart));

		// In the cart, the view with id -1002 toggles edit mode: -1001 hides, each row shows its
		// edit button, and the plus button is hidden.
		cart.findViewById(-1002).performClick();
		assertEquals(View.GONE, cart.findViewById(-1001).getVisibility());
		assertEquals(View.VISIBLE, line(lv, "世涛").findViewById(R.id.product_edit_button).getVisibility());
		assertEquals(View.GONE, line(lv, "世涛").findViewById(R.id.product_add_button).getVisibility());
		swipeLeft(lv, line(lv, "世涛"));
		// A row scrolled horizontally after the swipe shows that its delete button has been
		// revealed.
		assertTrue(line(lv, "世涛").getScrollX() > 0);
		line(lv, "世涛").findViewById(R.id.product_del_button).performClick();
		waitFor(() -> lv.getChildCount() == 1);
		// Deleting 世涛 leaves only IPA×3 = 135.00.
		assertEquals("135.00", total(cart));
		cart.findViewById(-1002).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(-1001).getVisibility());
		// The edits so far are only local: the server still holds the cart as it was loaded.
		assertEquals("世涛×2 IPA 精酿×1", serverCart());

		// The view with id -1001 leaves the screen, and leaving saves the cart, so the server now
		// has only IPA×3.
		cart.findViewById(-1001).performClick();
		waitFor(() -> cart.isFinishing());
		assertEquals("IPA 精酿×3", serverCart());
		shadowOf(cp).receiveResult(toCart, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
		// Once the cart's result is fed back to the drink screen, that screen recounts its badge
		// to 3.
		waitFor(() -> "3".equals(badge(cp)));
	}

	@Test
	public void theCartTabShowsTheCartAndSavesItWhenLeft() throws Exception {
		newUser();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Bottom bar child 2 is the cart tab; for a new user it shows the empty-cart view.
		main.getBottomBar().getChildAt(2).performClick();
		waitFor(() -> main.findViewById(R.id.shopping_car_null) != null
				&& main.findViewById(R.id.shopping_car_null).getVisibility() == View.VISIBLE);
		main.findViewById(-1002).performClick();
		// With an empty cart, the view with id -1002 toasts a message instead of entering edit
		// mode.
		assertEquals(main.getString(R.string.tip_shopping_cart_null_to_edit), toast());

		// Goods 4 (科罗娜) once and goods 5 (青岛纯生) twice are added through the API, behind the open
		// tab.
		addToCart(1, 4);
		addToCart(1, 5);
		addToCart(1, 5);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		// pulling down shows what is now in the cart
		((ShoppingCartFra) main.getSupportFragmentManager().findFragmentById(main.getContent().getId())).onHeaderRefresh(null);
		waitFor(() -> lv.getChildCount() == 2);
		// 35 + 2 × 25 = 85.00; one more 科罗娜 makes 70 + 50 = 120.00.
		assertEquals("85.00", total(main));
		line(lv, "科罗娜").findViewById(R.id.product_add_button).performClick();
		assertEquals("120.00", total(main));

		// Switching to another tab saves the tab's changes to the server.
		main.getBottomBar().getChildAt(1).performClick();
		waitFor(() -> "科罗娜×2 青岛纯生×2".equals(serverCart()));
	}

	@Test
	public void checkoutOpensThePayDialogAndHandsOnToAlipayOrWeChat() throws Exception {
		newUser();
		addToCart(1, 1);
		addToCart(1, 1);
		ShoppingCartAct cart = openCart(1).get();
		ListView lv = (ListView) cart.findViewById(R.id.listView);
		// Two API adds plus one click in the cart make 莫吉托×3, shown in the dialog as 174.00 (58
		// each).
		line(lv, "莫吉托").findViewById(R.id.product_add_button).performClick();
		cart.findViewById(R.id.shopping_car_pay_button).performClick();
		waitFor(() -> payDialog() != null);
		Dialog pay = payDialog();
		assertEquals("蓝调酒吧", ((TextView) pay.findViewById(R.id.shopping_cart_submit_bar_name)).getText().toString());
		assertEquals("174.00", ((TextView) pay.findViewById(R.id.shopping_cart_submit_price)).getText().toString());
		RadioGroup types = (RadioGroup) pay.findViewById(R.id.shopping_cart_submit_pay_type);
		// The first pay type is checked by default; picking the second shows a tip, and switching
		// back clears it.
		assertTrue(((RadioButton) types.getChildAt(0)).isChecked());
		assertTrue(types.getChildAt(1).isEnabled());
		TextView tip = (TextView) pay.findViewById(R.id.shopping_cart_submit_price_message);
		types.check(types.getChildAt(1).getId());
		assertEquals("微信支付需安装微信客户端", tip.getText().toString());
		types.check(types.getChildAt(0).getId());
		assertEquals("", tip.getText().toString());

		// Alipay: the order is made from the cart; the stand-in answers unpaid, so no result screen
		pay.findViewById(R.id.shopping_cart_submit_pay_button).performClick();
		assertFalse(pay.isShowing());
		// Paying creates an order from the cart, so the order shows among the unpaid orders and
		// the server cart becomes empty.
		waitFor(() -> unpaid().contains("174.0"));
		assertEquals("", serverCart());
		// The pause and empty wait give a late payment answer time to be handled before checking
		// that no result screen was started.
		Thread.sleep(500);
		waitFor(() -> true);
		assertNull(shadowOf(cart).getNextStartedActivity());

		// WeChat: WeChat's answer (cancelled) comes back to WXPayEntryActivity
		addToCart(1, 4);
		// The cart is refreshed by hand to pick up the drink added through the API; the total
		// becomes 35.00.
		cart.onHeaderRefresh(null);
		waitFor(() -> "35.00".equals(total(cart)));
		cart.findViewById(R.id.shopping_car_pay_button).performClick();
		// The second dialog must differ from the first, or the latest-dialog lookup could still
		// return the closed one.
		waitFor(() -> payDialog() != null && payDialog() != pay);
		Dialog pay2 = payDialog();
		assertEquals("35.00", ((TextView) pay2.findViewById(R.id.shopping_cart_submit_price)).getText().toString());
		RadioGroup types2 = (RadioGroup) pay2.findViewById(R.id.shopping_cart_submit_pay_type);
		types2.check(types2.getChildAt(1).getId());
		pay2.findViewById(R.id.shopping_cart_submit_pay_button).performClick();
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		WXPayEntryActivity wx = next(cart, WXPayEntryActivity.class);
		assertEquals("支付取消", toast());
		assertTrue(wx.isFinishing());
		// The order the app saved in ZF.orderId is the unpaid order the server lists, with its
		// price.
		assertTrue(unpaid().contains("\"order_id\":" + ZF.orderId));
		assertTrue(unpaid().contains("35.0"));
	}

	/** The pay dialog, once it shows. */
	private static Dialog payDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a shown dialog that contains the pay-type group counts, so other dialogs and
		// dismissed pay dialogs give null.
		return d != null && d.isShowing() && d.findViewById(R.id.shopping_cart_submit_pay_type) != null ? d : null;
	}

	/** Opens bar 1's cart screen and waits until it shows the given number of rows. */
	private static ActivityController<ShoppingCartAct> openCart(int rows) {
		// Always opens bar 1's cart, whatever the test has added elsewhere.
		ActivityController<ShoppingCartAct> c = Robolectric.buildActivity(ShoppingCartAct.class, new Intent().putExtra("bar_id", 1)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.listView);
		waitFor(() -> lv.getChildCount() == rows);
		return c;
	}

	/** The user's unpaid orders, as the server lists them. */
	private static String unpaid() {
		// Returns the server's raw content string; callers search it for prices and order ids.
		return post("user/order/list", "client_id", LData.CLIENT_ID, "status", "0", "page", "1", "page_size", "10").getString("content");
	}

	@Test
	public void cartChangesAreSentWhenTheScreenPausesAndTheLaterOnesWin() throws Exception {
		newUser();
		addToCart(1, 4);
		ActivityController<ShoppingCartAct> c = openCart(1);
		ShoppingCartAct cart = c.get();
		ListView lv = (ListView) cart.findViewById(R.id.listView);
		line(lv, "科罗娜").findViewById(R.id.product_add_button).performClick();
		line(lv, "科罗娜").findViewById(R.id.product_add_button).performClick();
		// Pausing sends the two pending adds, so the server reaches 科罗娜×3 while the screen stays
		// open.
		c.pause();
		waitFor(() -> "科罗娜×3".equals(serverCart()));
		assertFalse(cart.isFinishing());
		c.resume();
		waitFor(() -> "3".equals(((TextView) line(lv, "科罗娜").findViewById(R.id.product_count)).getText().toString()));
		// Resuming reloads the cart: 3 × 35 = 105.00.
		assertEquals("105.00", total(cart));
		line(lv, "科罗娜").findViewById(R.id.product_cut_button).performClick();
		// Back also saves the one step down and finishes with RESULT_OK and the bar's id, so the
		// server ends at 科罗娜×2.
		cart.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		waitFor(() -> cart.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
		assertEquals(1, shadowOf(cart).getResultIntent().getIntExtra("bar_id", 0));
		assertEquals("科罗娜×2", serverCart());
	}

	/** What the server logged. */
	private static String log() {
		try {
			// The log is read whole on each call, so every check sees all requests logged so far.
			return new String(Files.readAllBytes(Paths.get("target/server/server.log")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The "data" of each request to the path that the signed-in user sent, as the server logged them. */
	private static List<JSONObject> sent(String path) {
		List<JSONObject> l = new ArrayList<>();
		// Group 1 lazily takes the JSON from "{data=" up to the first closing brace that is
		// followed by ", " or "} ->".
		Matcher m = Pattern.compile("/" + path + " \\{data=(\\{.*?\\})(, |\\} ->)").matcher(log());
		while (m.find()) {
			// Each request is kept only if its JSON carries the current client id, so other tests'
			// users in the same log are ignored.
			if (m.group(1).contains("\"client_id\":\"" + LData.CLIENT_ID + "\"")) l.add(JSON.parseObject(m.group(1)));
		}
		return l;
	}

	/** How many times the signed-in user's cart was loaded. */
	private static int lists() {
		// Counts log lines where /shopCart/list is followed, on the same line, by this user's
		// client id.
		Matcher m = Pattern.compile("/shopCart/list \\{[^\\n]*client_id=" + LData.CLIENT_ID).matcher(log());
		int n = 0;
		while (m.find()) n++;
		return n;
	}

	@Test
	public void eachSaveSendsTheCartAsItIsNowAndARowKeepsItsOwnMinus() throws Exception {
		newUser();
		addToCart(1, 4);
		addToCart(1, 4);
		addToCart(1, 5);
		ActivityController<ShoppingCartAct> c = openCart(2);
		ShoppingCartAct cart = c.get();
		ListView lv = (ListView) cart.findViewById(R.id.listView);
		c.pause();
		// The first pause sends one operation, even though nothing has been changed yet.
		waitFor(() -> sent("shopCart/operation").size() == 1);
		c.resume();
		// Two list loads, one at open and one on resume, mean the screen has reloaded since the
		// save.
		waitFor(() -> lists() == 2);
		requestsAnswered();
		waitFor(() -> lv.getChildCount() == 2);
		// 科罗娜×2 has its minus enabled.
		assertTrue(line(lv, "科罗娜").findViewById(R.id.product_cut_button).isEnabled());
		cart.findViewById(-1002).performClick();
		swipeLeft(lv, line(lv, "科罗娜"));
		line(lv, "科罗娜").findViewById(R.id.product_del_button).performClick();
		waitFor(() -> lv.getChildCount() == 1);
		cart.findViewById(-1002).performClick();
		// the row that showed 科罗娜×2 now shows 青岛纯生×1: its minus is off
		assertFalse(line(lv, "青岛纯生").findViewById(R.id.product_cut_button).isEnabled());
		assertEquals("25.00", total(cart));

		c.pause();
		waitFor(() -> sent("shopCart/operation").size() == 2);
		JSONObject op = sent("shopCart/operation").get(1);
		// The second save holds one update (青岛纯生) and one delete (科罗娜), computed from the cart as
		// it is now.
		assertEquals(1, op.getJSONArray("updateArray").size());
		assertEquals(1, op.getJSONArray("deleteArray").size());
		c.resume();
		waitFor(() -> lists() == 3);
		requestsAnswered();
		cart.findViewById(R.id.shopping_car_pay_button).performClick();
		waitFor(() -> payDialog() != null);
		JSONObject pay = sent("order/pay/detail").get(0);
		// The pay request sends only 青岛纯生 with number 1 and its shop_cart_id, and no deletes,
		// because the delete was already saved.
		assertEquals("[{\"number\":1,\"shop_cart_id\":" + op.getJSONArray("updateArray").getJSONObject(0).getIntValue("shop_cart_id")
				+ "}]", pay.getJSONArray("updateArray").toJSONString());
		assertEquals(0, pay.getJSONArray("deleteArray").size());
		assertEquals("25.00", ((TextView) payDialog().findViewById(R.id.shopping_cart_submit_price)).getText().toString());
	}

	/** Sees each address the app connects to; while down, every connection fails. */
	private static class Net extends ProxySelector {
		/**
		 * The previous default is captured before the constructor installs this instance, so close
		 * can restore it.
		 */
		final ProxySelector was = ProxySelector.getDefault();
		/**
		 * select runs on the app's network threads while the test reads this list, hence a
		 * thread-safe list.
		 */
		final List<String> seen = new CopyOnWriteArrayList<>();
		/**
		 * Volatile, so network threads see the switch the test thread makes.
		 */
		volatile boolean down;

		Net() {
			ProxySelector.setDefault(this);
		}

		@Override
		public List<Proxy> select(URI uri) {
			seen.add(uri.toString());
			return Collections.singletonList(down ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
		}

		/**
		 * Failures need no handling here; the test checks the app's reaction instead.
		 */
		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}

		void close() {
			ProxySelector.setDefault(was);
		}
	}

	@Test
	public void aSaveThatFailedGoesOnceWithTheNextAndBackWithTheNetworkDownSaysSoAndLeaves() throws Exception {
		newUser();
		addToCart(1, 4);
		ActivityController<ShoppingCartAct> c = openCart(1);
		ShoppingCartAct cart = c.get();
		ListView lv = (ListView) cart.findViewById(R.id.listView);
		line(lv, "科罗娜").findViewById(R.id.product_add_button).performClick();
		Net net = new Net();
		try {
			net.down = true;
			c.pause();
			// Waiting until the save's URI has been seen proves the pause tried to save while
			// connections were failing.
			waitFor(() -> net.seen.toString().contains("/shopCart/operation"));
			net.down = false;
			c.resume();
			waitFor(() -> lists() == 2);
			requestsAnswered();
			c.pause();
			// The next pause's save is the first to reach the server and carries a single update
			// row.
			waitFor(() -> sent("shopCart/operation").size() == 1);
			assertEquals(1, sent("shopCart/operation").get(0).getJSONArray("updateArray").size());
			c.resume();
			waitFor(() -> lists() == 3);
			requestsAnswered();
			net.down = true;
			// With the network down again, back still finishes the screen after toasting the HTTP
			// error, and the server keeps 科罗娜×1.
			cart.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			waitFor(() -> cart.isFinishing());
		} finally {
			net.close();
		}
		assertEquals(cart.getString(R.string.tip_http_error), toast());
		assertEquals("科罗娜×1", serverCart());
	}

	@Test
	public void payDetailsGoOverHttpsFromTheCartAndTheTab() throws Exception {
		newUser();
		addToCart(1, 4);
		Net net = new Net();
		try {
			ShoppingCartAct cart = openCart(1).get();
			cart.findViewById(R.id.shopping_car_pay_button).performClick();
			waitFor(() -> payDialog() != null);
			Dialog first = payDialog();
			first.dismiss();
			MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
			main.getBottomBar().getChildAt(2).performClick();
			waitFor(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getChildCount() == 1);
			main.findViewById(R.id.shopping_car_pay_button).performClick();
			waitFor(() -> payDialog() != null && payDialog() != first);
		} finally {
			net.close();
		}
		List<String> pay = new ArrayList<>();
		for (String u : net.seen) {
			// Keeps the scheme, the part before the first ':', of each pay-detail URI.
			if (u.endsWith("/order/pay/detail")) pay.add(u.substring(0, u.indexOf(':')));
		}
		// Exactly two pay-detail requests are expected, one from the cart screen and one from the
		// tab, and both must use https.
		assertEquals("[https, https]", pay.toString());
	}

	@Test
	public void totalsFollowTheCountsWhereACommaMarksTheDecimals() throws Exception {
		newUser();
		addToCart(1, 4);
		Locale was = Locale.getDefault();
		// With a German default Locale the totals show a comma: one 科罗娜 is 35,00 and two are
		// 70,00.
		Locale.setDefault(Locale.GERMANY);
		try {
			ShoppingCartAct cart = openCart(1).get();
			ListView lv = (ListView) cart.findViewById(R.id.listView);
			assertEquals("35,00", total(cart));
			line(lv, "科罗娜").findViewById(R.id.product_add_button).performClick();
			assertEquals("70,00", total(cart));
			// Leaving saves 科罗娜×2, so the tab loads one line, and one minus brings it back to
			// 35,00.
			cart.findViewById(-1001).performClick();
			waitFor(() -> cart.isFinishing());

			MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
			main.getBottomBar().getChildAt(2).performClick();
			waitFor(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getChildCount() == 1);
			ListView tab = (ListView) main.findViewById(R.id.listView);
			line(tab, "科罗娜").findViewById(R.id.product_cut_button).performClick();
			assertEquals("35,00", total(main));
		} finally {
			Locale.setDefault(was);
		}
	}
}
