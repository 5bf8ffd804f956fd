/*
 * Tests the order and payment screens against the server. Static helpers fill the cart, turn it
 * into unpaid or paid orders and read orders back with content(), while each test opens the list,
 * detail, pay and call screens the way a user reaches them from MainAct's tabs. The Alipay and
 * WeChat results are set before paying and put back to unpaid after each test. Lists are read
 * through their adapters, with row() building the row view for a given order id. One phone is
 * registered for the whole class and logged in before each test, because one test switches to
 * another account.
 */
package com.hj.ibar.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.sdk.AliPay;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.CallAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MyOrderAct;
import com.hj.ibar.activity.OrderAct;
import com.hj.ibar.activity.OrderDetailAct;
import com.hj.ibar.bean.OrderBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.wxapi.WXEntryActivity;
import com.hj.ibar.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: orders and payment, each job run from the screen that opens it, as a user of its own. */
public class OrdersTest extends AppTest {
	/**
	 * Static, so the user is registered once for all tests in the class. Orders pile up across
	 * tests, so most tests find their orders by id rather than by position.
	 */
	private static String phone;

	/** Registers a phone of its own once, then logs in as it. */
	@Before
	public void loginAsOwnUser() {
		if (phone == null) phone = newUser("订单测试", 0, PASSWORD).getString("phone");
		// Logging in before each test matters because orderDetailNamesCancelledAndDeliveringOrders
		// ends logged in as a seeded account.
		login(phone, PASSWORD);
	}

	@After
	public void unpaidAgain() {
		// Puts back the result under which payWithAlipay's first payment leaves the order unpaid,
		// so a success set by one test does not carry into the next.
		AliPay.setResultStatus("6001");
		// WeChat pay likewise reports a user cancel, which payWithWeChat expects to toast 支付取消 and
		// leave the order at status 0.
		WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
	}

	static void toCart(int... goodsIds) {
		// Sends one shopCart/add request per id, all for bar 1. An id given twice is added twice,
		// as orderDetailShowsStateDrinksAndTotal does with drink 6.
		for (int g : goodsIds) content("shopCart/add", "client_id", LData.CLIENT_ID, "bar_id", "1", "bar_goods_id", g + "");
	}

	/** A new unpaid order of the given drinks of bar 1, made from the cart as the app makes it. */
	static int unpaidOrder(int... goodsIds) {
		toCart(goodsIds);
		// The pay-init call turns the current cart into an order and answers with its order_id.
		// The new order starts at status 0 (待付款).
		return content("zhifubao/pay/init", "client_id", LData.CLIENT_ID).getIntValue("order_id");
	}

	static int paidOrder(int... goodsIds) {
		int id = unpaidOrder(goodsIds);
		// Moving the order on from 0 makes it paid, status 1, which the second Me-tab entry lists
		// as 待送酒.
		content("order/update/status", "client_id", LData.CLIENT_ID, "order_id", id + "");
		return id;
	}

	static JSONObject order(int id) {
		// Returns the "order" object of order/detail. The tests use its status (0 unpaid, 1 paid,
		// 3 cancelled) and its order_number.
		return content("order/detail", "client_id", LData.CLIENT_ID, "order_id", id + "").getJSONObject("order");
	}

	/** My newest order with the given status, from the server's list. */
	static int newest(int status) {
		// Takes the first entry of page 1 of the server's list for that status. An empty list
		// makes getJSONObject(0) fail instead of returning an id.
		return content("user/order/list", "client_id", LData.CLIENT_ID, "status", status + "", "page", "1", "page_size", "10")
				.getJSONArray("order_list").getJSONObject(0).getIntValue("order_id");
	}

	static void idle() {
		// Runs the tasks already queued on the main looper, such as work posted by a click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainAct mainOnTab(int tab) {
		// Builds a fresh MainAct on each call and clicks a bottom-bar child by index. These tests
		// use 2 for the cart and 3 for the Me tab.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.getBottomBar().getChildAt(tab).performClick();
		idle();
		return main;
	}

	static View withText(View v, String text) {
		// Searches depth-first and returns the first TextView whose whole text equals the given
		// string, or null if none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int index(Activity act, int orderId) {
		ListView lv = (ListView) act.findViewById(R.id.listView);
		// The adapter is rechecked on each pass because the list may have none yet. Both that case
		// and a missing order end the search with -1.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (((OrderBean) lv.getAdapter().getItem(i)).getOrder_id() == orderId) return i;
		}
		return -1;
	}

	/** The list's row of the order, once the list shows it, as its adapter builds it. */
	static View row(Activity act, int orderId) {
		waitFor(() -> index(act, orderId) >= 0);
		ListView lv = (ListView) act.findViewById(R.id.listView);
		// getView with no view to recycle builds a new row from the adapter's data, so its buttons
		// can be clicked without the ListView being laid out.
		return lv.getAdapter().getView(index(act, orderId), null, lv);
	}

	/** Chooses the pay type in the open pay dialog (0 Alipay, 1 WeChat) and pays. */
	static void payIn(int type) {
		// Assumes the latest dialog is the pay dialog; the waits before each call make sure of
		// that.
		Dialog d = ShadowDialog.getLatestDialog();
		RadioGroup rg = (RadioGroup) d.findViewById(R.id.shopping_cart_submit_pay_type);
		rg.check(rg.getChildAt(type).getId());
		d.findViewById(R.id.shopping_cart_submit_pay_button).performClick();
	}

	/** Waits until Alipay's answer has reached ZF's handler. */
	static void waitForAlipay() {
		// A cancelled Alipay payment starts no screen, so this log line is what the test can wait
		// on.
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("resultStatus=")));
	}

	static <T extends Activity> T started(Activity from, Class<T> type) {
		// The pay flow starts the next screen asynchronously. peek leaves the intent in place for
		// next() to pick up.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	@Test
	public void myOrdersTabsFromTheCart() {
		// Drinks 1 and 6 make the order that stays unpaid. A second order is cancelled so the two
		// tabs can be told apart.
		int unpaid = unpaidOrder(1, 6);
		int cancelled = unpaidOrder(2);
		content("order/cancel", "client_id", LData.CLIENT_ID, "order_id", cancelled + "");
		MainAct main = mainOnTab(2);
		// In the cart tab, the view with id -1001 opens MyOrderAct.
		main.findViewById(-1001).performClick();
		MyOrderAct act = next(main, MyOrderAct.class);
		View r = row(act, unpaid);
		assertEquals("待付款", ((TextView) r.findViewById(R.id.order_item_state)).getText().toString());
		// The default tab lists unpaid orders only. The cancelled one appears under 已完成
		// (completed), and the unpaid one then leaves the list.
		assertEquals(-1, index(act, cancelled));
		withText(act.findViewById(R.id.order_title), "已完成").performClick();
		View c = row(act, cancelled);
		assertEquals("已取消", ((TextView) c.findViewById(R.id.order_item_state)).getText().toString());
		assertEquals(-1, index(act, unpaid));
	}

	@Test
	public void ordersByCategoryFromTheMeTab() {
		int unpaid = unpaidOrder(3);
		int paid = paidOrder(4);
		int cancelled = unpaidOrder(5);
		content("order/cancel", "client_id", LData.CLIENT_ID, "order_id", cancelled + "");
		// The four Me-tab entries open OrderAct for unpaid, paid, delivering and finished orders
		// in that order. This user has no delivering order, which -1 marks.
		int[] entries = { R.id.rl_pay_pay_ll1, R.id.rl_pay_pay_ll2, R.id.rl_pay_pay_ll3, R.id.rl_pay_pay_ll4 };
		int[] titles = { R.string.red_pay, R.string.red_service, R.string.red_distribution, R.string.red_finish };
		int[] mine = { unpaid, paid, -1, cancelled };
		String[] states = { "待付款", "待送酒", "配送中", "已取消" };
		MainAct main = mainOnTab(3);
		for (int i = 0; i < 4; i++) {
			main.findViewById(entries[i]).performClick();
			OrderAct act = next(main, OrderAct.class);
			assertNotNull(withText(act.findViewById(5001), act.getString(titles[i])));
			// Only the unpaid list hides the view with id -1002; the other three show it.
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, act.findViewById(-1002).getVisibility());
			if (mine[i] != -1) {
				View r = row(act, mine[i]);
				assertEquals(states[i], ((TextView) r.findViewById(R.id.order_item_state)).getText().toString());
			} else {
				// With nothing to show, the list ends with no adapter at all rather than an empty
				// one.
				waitFor(() -> ((ListView) act.findViewById(R.id.listView)).getAdapter() == null);
			}
		}
	}

	@Test
	public void customerServiceDialsTheServersPhone() {
		String kefu = content("user/init").getString("kefu_phone");
		int paid = paidOrder(5);
		MainAct main = mainOnTab(3);
		main.findViewById(R.id.rl_pay_pay_ll2).performClick();
		OrderAct act = next(main, OrderAct.class);
		row(act, paid);
		// In the paid list, the view with id -1002 starts a dial intent for the number that
		// user/init gave.
		act.findViewById(-1002).performClick();
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + kefu, dial.getDataString());

		// MyOrderAct dials the number that the loading screen kept
		LData.KEFU_PHONE = null;
		// Clearing the number first shows that LoadingAct fetches it again, rather than an old
		// value being reused.
		LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		waitFor(() -> loading.isFinishing());
		MainAct cart = mainOnTab(2);
		cart.findViewById(-1001).performClick();
		MyOrderAct my = next(cart, MyOrderAct.class);
		my.findViewById(-1002).performClick();
		dial = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + kefu, dial.getDataString());
	}

	@Test
	public void orderDetailShowsStateDrinksAndTotal() {
		// Three adds give two drink rows, so the two adds of drink 6 share one row. The total
		// 118.00 covers all three adds.
		int id = unpaidOrder(1, 6, 6);
		MainAct main = mainOnTab(3);
		main.findViewById(R.id.rl_pay_pay_ll1).performClick();
		OrderAct list = next(main, OrderAct.class);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// performItemClick gets the built row and its index, as a tap on that row would pass them.
		lv.performItemClick(row(list, id), index(list, id), 0);
		OrderDetailAct act = next(list, OrderDetailAct.class);
		waitFor(() -> text(act, R.id.order_detail_state).length() > 0);
		assertEquals("待付款", text(act, R.id.order_detail_state));
		assertEquals(order(id).getString("order_number"), text(act, R.id.order_detail_num));
		assertEquals("118.00", text(act, R.id.order_detail_price));
		LinearLayout drinks = (LinearLayout) act.findViewById(R.id.order_detail_product_list);
		assertEquals(2, drinks.getChildCount());
		assertNotNull(withText(drinks, "莫吉托"));
		assertNotNull(withText(drinks, "60.00"));
		// An unpaid order shows the pay and cancel buttons and hides the call button, which the
		// paid detail in cancelFromTheListAndTheDetail shows.
		assertEquals(View.VISIBLE, act.findViewById(R.id.order_detail_pay_button).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.order_detail_cancel_pay_button).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.order_detail_call_button).getVisibility());
	}

	/** Every status has its state text in the detail: cancelled, and delivering (seeded for 13800000001). */
	@Test
	public void orderDetailNamesCancelledAndDeliveringOrders() {
		int cancelled = unpaidOrder(2);
		content("order/cancel", "client_id", LData.CLIENT_ID, "order_id", cancelled + "");
		MainAct main = mainOnTab(3);
		main.findViewById(R.id.rl_pay_pay_ll4).performClick();
		OrderAct list = next(main, OrderAct.class);
		((ListView) list.findViewById(R.id.listView)).performItemClick(row(list, cancelled), index(list, cancelled), 0);
		OrderDetailAct act = next(list, OrderDetailAct.class);
		waitFor(() -> text(act, R.id.order_detail_state).length() > 0);
		assertEquals("已取消", text(act, R.id.order_detail_state));

		// Switches to a seeded account that has a delivering order; the next test's @Before logs
		// back in as this class's user.
		login("13800000001", PASSWORD);
		MainAct cart = mainOnTab(2);
		cart.findViewById(-1001).performClick();
		MyOrderAct my = next(cart, MyOrderAct.class);
		withText(my.findViewById(R.id.order_title), "配送中").performClick();
		ListView lv = (ListView) my.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		OrderBean o = (OrderBean) lv.getAdapter().getItem(0);
		// The first delivering order is used, whatever its id.
		lv.performItemClick(row(my, o.getOrder_id()), 0, 0);
		OrderDetailAct delivering = next(my, OrderDetailAct.class);
		waitFor(() -> text(delivering, R.id.order_detail_state).length() > 0);
		assertEquals("配送中", text(delivering, R.id.order_detail_state));
	}

	@Test
	public void payWithAlipay() {
		toCart(1);
		MainAct main = mainOnTab(2);
		// Waits until the cart list shows the added drink before paying.
		waitFor(() -> ((ListView) main.findViewById(R.id.listView)).getCount() > 0);
		main.findViewById(R.id.shopping_car_pay_button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.shopping_cart_submit_pay_button) != null);
		payIn(0);
		waitForAlipay();
		// With the cancel result no screen starts, and the newest unpaid order, the one just made,
		// stays at status 0.
		assertNull(shadowOf(main).peekNextStartedActivity());
		int id = newest(0);
		assertEquals(0, order(id).getIntValue("status"));

		// paid: from the order's detail, the pay-success screen marks it paid and shows its number
		AliPay.setResultStatus("9000");
		MainAct me = mainOnTab(3);
		me.findViewById(R.id.rl_pay_pay_ll1).performClick();
		OrderAct list = next(me, OrderAct.class);
		((ListView) list.findViewById(R.id.listView)).performItemClick(row(list, id), index(list, id), 0);
		OrderDetailAct detail = next(list, OrderDetailAct.class);
		waitFor(() -> text(detail, R.id.order_detail_state).length() > 0);
		detail.findViewById(R.id.order_detail_pay_button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shopping_cart_submit_pay_button) != null);
		payIn(0);
		// For both pay types, the pay-success screen is WXPayEntryActivity.
		WXPayEntryActivity done = started(detail, WXPayEntryActivity.class);
		waitFor(() -> done.findViewById(R.id.pay_success_content).getVisibility() == View.VISIBLE);
		assertEquals(1, order(id).getIntValue("status"));
		assertEquals(order(id).getString("order_number"), text(done, R.id.pay_success_order_num));
	}

	@Test
	public void payWithWeChat() {
		int id = unpaidOrder(4);
		MainAct main = mainOnTab(2);
		main.findViewById(-1001).performClick();
		MyOrderAct my = next(main, MyOrderAct.class);
		row(my, id).findViewById(R.id.order_item_pay_button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.shopping_cart_submit_pay_button) != null);
		payIn(1);
		WXPayEntryActivity cancelled = started(my, WXPayEntryActivity.class);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		// A cancelled WeChat payment opens that screen only to toast 支付取消 and finish it.
		assertTrue(cancelled.isFinishing());
		assertEquals(0, order(id).getIntValue("status"));

		// paid: the cart's new order turns paid and the screen leads to its detail and to the call screen
		WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_OK);
		toCart(5);
		MainAct cart = mainOnTab(2);
		waitFor(() -> ((ListView) cart.findViewById(R.id.listView)).getCount() > 0);
		cart.findViewById(R.id.shopping_car_pay_button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shopping_cart_submit_pay_button) != null);
		payIn(1);
		WXPayEntryActivity done = started(cart, WXPayEntryActivity.class);
		waitFor(() -> done.findViewById(R.id.pay_success_content).getVisibility() == View.VISIBLE);
		// The paid order is the newest one with status 1, which is the one just made from the
		// cart.
		int paid = newest(1);
		assertEquals(order(paid).getString("order_number"), text(done, R.id.pay_success_order_num));
		done.findViewById(R.id.pay_success_more_button).performClick();
		// The more button starts a screen that carries the paid order's id as order_id; the call
		// button starts CallAct with the same extra.
		assertEquals(paid, shadowOf(done).getNextStartedActivity().getIntExtra("order_id", 0));
		done.findViewById(R.id.pay_success_call_button).performClick();
		Intent call = shadowOf(done).getNextStartedActivity();
		assertEquals(CallAct.class.getName(), call.getComponent().getClassName());
		assertEquals(paid, call.getIntExtra("order_id", 0));
	}

	@Test
	public void cancelFromTheListAndTheDetail() {
		int unpaid = unpaidOrder(3);
		MainAct main = mainOnTab(2);
		main.findViewById(-1001).performClick();
		MyOrderAct my = next(main, MyOrderAct.class);
		row(my, unpaid).findViewById(R.id.order_item_cancel_pay_button).performClick();
		// Cancelling from the list removes the row, and the server's status becomes 3.
		waitFor(() -> index(my, unpaid) == -1);
		assertEquals(3, order(unpaid).getIntValue("status"));

		int paid = paidOrder(2);
		MainAct me = mainOnTab(3);
		me.findViewById(R.id.rl_pay_pay_ll2).performClick();
		OrderAct list = next(me, OrderAct.class);
		((ListView) list.findViewById(R.id.listView)).performItemClick(row(list, paid), index(list, paid), 0);
		OrderDetailAct detail = next(list, OrderDetailAct.class);
		waitFor(() -> text(detail, R.id.order_detail_state).length() > 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_call_button).getVisibility());
		// A paid order can still be cancelled from its detail, which then finishes.
		detail.findViewById(R.id.order_detail_cancel_order_button).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals(3, order(paid).getIntValue("status"));
	}

	@Test
	public void callShowsTheOrdersQrCodeFlashing() throws Exception {
		int id = paidOrder(1);
		MainAct main = mainOnTab(2);
		main.findViewById(-1001).performClick();
		MyOrderAct my = next(main, MyOrderAct.class);
		withText(my.findViewById(R.id.order_title), "待送酒").performClick();
		row(my, id).findViewById(R.id.order_item_call_button).performClick();
		// Counted before CallAct exists, so flashing threads left by earlier tests drop out of the
		// final comparison.
		int others = flashers();
		// the window takes the focus once laid out, as on a phone
		ActivityController<CallAct> c = Robolectric.buildActivity(CallAct.class, shadowOf(my).getNextStartedActivity()).setup();
		idle();
		CallAct act = c.windowFocusChanged(true).get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.call_qr)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The QR text is the order id's decimal digits in Base64 without line breaks: order 12
		// gives "12", then "MTI=".
		assertEquals(Base64.encodeToString((id + "").getBytes(), Base64.NO_WRAP), content);

		View bg = act.findViewById(R.id.call_bg);
		ImageView button = (ImageView) act.findViewById(R.id.call_button);
		int first = ((ColorDrawable) bg.getBackground()).getColor();
		// The background colour changing on its own shows that the flashing has started.
		waitFor(() -> ((ColorDrawable) bg.getBackground()).getColor() != first);
		button.performClick();
		// The first click pauses the flashing and swaps the icon to bt_call_pause.
		assertEquals(R.drawable.bt_call_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		Thread.sleep(700);
		idle();
		// Two reads 700 ms apart, each after idling the looper, must give the same colour while
		// paused.
		int paused = ((ColorDrawable) bg.getBackground()).getColor();
		Thread.sleep(700);
		idle();
		assertEquals(paused, ((ColorDrawable) bg.getBackground()).getColor());
		button.performClick();
		assertEquals(R.drawable.bt_call_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		// Play resumes the colour changes.
		waitFor(() -> ((ColorDrawable) bg.getBackground()).getColor() != paused);
		// Pausing and playing once more means the screen is destroyed while it flashes after a
		// restart.
		button.performClick();
		// leaving while it flashes: no thread flashes on
		button.performClick();
		c.pause().stop().destroy();
		Thread.sleep(700);
		// After destroy and a 700 ms wait the count must be back where it started, so no flashing
		// thread outlives the screen.
		assertEquals(others, flashers());
	}

	/** How many threads flash a CallAct's background. */
	private static int flashers() {
		// Counts threads, not frames: a thread with any frame in a nested or anonymous class of
		// CallAct counts once, because of the break.
		int n = 0;
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				if (e.getClassName().startsWith(CallAct.class.getName() + "$")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void weChatCallbackScreenStarts() throws Exception {
		WXEntryActivity act = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// WXEntryActivity must be a WXCallbackActivity, stay open after setup, and be exported in
		// the manifest so another app can start it.
		assertTrue(act instanceof WXCallbackActivity);
		assertFalse(act.isFinishing());
		assertTrue(act.getPackageManager().getActivityInfo(act.getComponentName(), 0).exported);
	}
}
