/*
 * Drives the app's bars screens end to end under Robolectric, with the phone's location fixed
 * before each test. Every test calls startApp, which goes from LoadingAct to MainAct and waits for
 * the first city's bars. The tests then use openBar and next to follow the screens a user would
 * reach. names, row, clickRow, text and pull read and work the views the way a finger would. Each
 * step that depends on a request goes through waitFor, so assertions run only once the screen
 * shows the awaited content.
 */
package com.hj.ibar.bars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.ActivityDetailAct;
import com.hj.ibar.activity.BarDetailAct;
import com.hj.ibar.activity.BarLocationAct;
import com.hj.ibar.activity.ChooseBarGameAct;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.ReleaseBarGameAAct;
import com.hj.ibar.activity.SearchBarAct;
import com.hj.ibar.bean.BarBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.frament.BarFra;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;
import com.hj.ibar.view.slidingview.AbSlidingPlayView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The bars tab (issue 6): the bars of a city, the city spinner, search, a bar's detail, its map,
 * its dialer and activities, and the buttons into the shop and the games. Seeded: 北京 has 星空屋顶,
 * 蓝调酒吧 and 后海小院; 上海 has 外滩一号; 广州 has 珠江夜航1号..11号 (two pages).
 */
public class BarsTest extends AppTest {
	/** Where the phone is: near 星空屋顶 in 北京. */
	static final double LAT = 39.940, LNG = 116.440;

	@Before
	public void placeThePhone() {
		// Runs before each test, so every app start finds a last known GPS fix and the is_first
		// flag in guide_info already false.
		Context app = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		// Gives the fix the current time of the test run.
		l.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands this fix to getLastKnownLocation for the GPS provider;
		// the first test checks that it reached LData.LATITUDE.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// commit() writes the flag synchronously, so it is stored before the first activity is
		// built.
		app.getSharedPreferences("guide_info", 0).edit().putBoolean("is_first", false).commit();
	}

	/** Starts the app as the launcher does; MainAct opens on the bars tab with the first city. */
	static MainAct startApp() {
		// setup() takes LoadingAct through create, start and resume; the test then waits for it to
		// finish and picks up the MainAct it started.
		LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		waitFor(() -> loading.isFinishing());
		MainAct main = next(loading, MainAct.class);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		// Waiting for a non-empty adapter makes sure the first city's bars have arrived before any
		// test reads the list.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return main;
	}

	static List<String> names(ListView lv) {
		List<String> n = new ArrayList<String>();
		// The adapter check runs on every pass, so a list without an adapter yields an empty list
		// instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			n.add(((BarBean) lv.getAdapter().getItem(i)).getName());
		}
		return n;
	}

	static View row(ListView lv, int i) {
		// With no convertView the adapter inflates a fresh row, so the row shows the adapter's
		// current data whether or not it is on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	static void clickRow(ListView lv, int i) {
		// Fires the list's item click listener with the row view, the position and the adapter's
		// id for it, as a tap on that row would.
		lv.performItemClick(row(lv, i), i, lv.getItemIdAtPosition(i));
	}

	/** A finger drags the pull view by dy pixels and lets go: down pulls to refresh, up loads more. */
	static void pull(AbPullToRefreshView v, int dy) {
		// A pull down starts 10 px below the top and a pull up 10 px above the bottom. For dy =
		// -600 the finger goes to height - 70, then to height - 610, then lifts.
		int x = v.getWidth() / 2, y = dy > 0 ? 10 : v.getHeight() - 10;
		// All four events share one down time and are 10 ms apart, so they read as a single
		// gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The title bar as shown (WBaseAct.getTitleBar() would empty it). */
	static WTitleBar titleBar(Activity a) {
		return (WTitleBar) a.findViewById(5001);
	}

	/** The view under root whose text is the given one. */
	static TextView text(View root, String s) {
		// Depth-first search: a matching view is returned before its children are searched, and
		// the first match in child order wins. Returns null when nothing under root matches.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = text(((ViewGroup) root).getChildAt(i), s);
				if (t != null) return t;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// activity has no view with that id.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the n-th bar of the list in MainAct and waits for its detail. */
	static BarDetailAct openBar(MainAct main, int n) {
		clickRow((ListView) main.findViewById(R.id.listView), n);
		BarDetailAct d = next(main, BarDetailAct.class);
		// The name field gets text only once the bar's data has loaded, so a non-empty name marks
		// the detail as ready.
		waitFor(() -> text(d, R.id.bar_detail_name).length() > 0);
		return d;
	}

	/** The showing dialog that holds the guide image, or null. */
	static Dialog guide() {
		// Robolectric keeps every dialog shown during the test, closed ones included, so isShowing
		// narrows the search to a guide that is still open.
		for (Dialog g : ShadowDialog.getShownDialogs()) {
			// The guide dialog's content view holds the image as its first child.
			View v = ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
			if (g.isShowing() && v instanceof ImageView
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.guide_choose_product) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void barsOfTheCityNearestFirstPagedAndRefreshed() {
		MainAct main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.listView);
		AbPullToRefreshView pv = (AbPullToRefreshView) main.findViewById(R.id.bar_PullToRefreshView);
		// The location set in placeThePhone has reached the app's shared data.
		assertEquals(LAT, LData.LATITUDE, 1e-9);
		assertEquals("[星空屋顶, 蓝调酒吧, 后海小院]", names(lv).toString());
		View first = row(lv, 0);
		// The first bar, at 39.946, 116.434 as the map test shows, lies 0.006° north and 0.006°
		// west of the phone. At this latitude that is about 667 m and 512 m, which gives about 841
		// m in a straight line.
		assertEquals("距您 841m", ((TextView) first.findViewById(R.id.bar_distence)).getText().toString());
		assertTrue(Integer.parseInt(((TextView) first.findViewById(R.id.bar_people)).getText().toString()) >= 58);

		// 广州 has 11 bars: page 1 holds 10, pulling up adds the 11th once, then there is no more
		text(titleBar(main), "北京酒吧").performClick();
		// The spinner is opened by clicking its current title; picking 广州 from its list reloads
		// the bars for that city from page 1.
		text(titleBar(main).getSpinnerListView(), "广州酒吧").performClick();
		waitFor(() -> names(lv).contains("珠江夜航11号"));
		assertEquals(10, lv.getAdapter().getCount());
		// 11号 leads page 1, which leaves 1号 for page 2.
		assertEquals("珠江夜航11号", names(lv).get(0));
		lv.setSelection(9);
		// The list is scrolled to its last row first, so the upward drag acts as a load-more
		// instead of scrolling the list.
		waitFor(() -> !lv.canScrollVertically(1));
		pull(pv, -600);
		waitFor(() -> lv.getAdapter().getCount() > 10);
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("珠江夜航1号", names(lv).get(10));
		// Clearing the toasts makes the wait below react only to a toast raised by the second
		// pull.
		ShadowToast.reset();
		lv.setSelection(10);
		waitFor(() -> !lv.canScrollVertically(1));
		pull(pv, -600);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// There is no page 3, so the app shows tip_bar_game_end and keeps its 11 rows as they are.
		assertEquals(main.getString(R.string.tip_bar_game_end), ShadowToast.getTextOfLatestToast());
		assertEquals(11, lv.getAdapter().getCount());

		// pulling down at the top loads page 1 afresh
		lv.setSelection(0);
		// The pull down refreshes only once the list cannot scroll any further up.
		waitFor(() -> !lv.canScrollVertically(-1));
		pull(pv, 600);
		// The refresh replaces the rows with page 1, so the count drops from 11 back to 10.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("珠江夜航11号", names(lv).get(0));
	}

	@Test
	public void aLoadMoreThatFailsLoadsThatPageNextTime() throws Exception {
		MainAct main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.listView);
		AbPullToRefreshView pv = (AbPullToRefreshView) main.findViewById(R.id.bar_PullToRefreshView);
		// The fragment in MainAct's content container is the bars list. Calling its onFooterLoad,
		// the pull-up handler, directly skips the touch gesture.
		BarFra fra = (BarFra) main.getSupportFragmentManager().findFragmentById(main.getContent().getId());
		text(titleBar(main), "北京酒吧").performClick();
		text(titleBar(main).getSpinnerListView(), "广州酒吧").performClick();
		waitFor(() -> names(lv).contains("珠江夜航11号"));
		// A one-element array, so the anonymous selector below can increment it.
		int[] tries = { 0 };
		ProxySelector saved = ProxySelector.getDefault();
		// the network is down: each connection goes to a proxy that refuses it
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// The count tells the test that the load has reached the network.
				tries[0]++;
				// Every connection is sent through the loopback address on port 1, which refuses
				// it, so the request fails without a long wait.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			// Nothing to do here; the app gets the refused connection as an error of its own
			// request.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
		});
		try {
			fra.onFooterLoad(pv);
			// The selector counts only when a connection is attempted, so this wait proves the
			// failing request went out while the refusing proxy was in place.
			waitFor(() -> tries[0] > 0);
			requestsAnswered();
		} finally {
			// The proxy is restored in finally, so a failed wait cannot leave later requests, or
			// later tests, going to the refusing proxy.
			ProxySelector.setDefault(saved);
		}
		// The failed load added no rows.
		assertEquals(10, lv.getAdapter().getCount());
		fra.onFooterLoad(pv);
		// The next pull-up asks for page 2 again rather than page 3, so the 11th bar arrives.
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals("珠江夜航1号", names(lv).get(10));
	}

	@Test
	public void theSpinnerSwitchesTheCity() {
		MainAct main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.listView);
		ViewGroup cities = titleBar(main).getSpinnerListView();
		// One row for each seeded city: 北京, 上海 and 广州.
		assertEquals(3, cities.getChildCount());
		text(titleBar(main), "北京酒吧").performClick();
		text(cities, "上海酒吧").performClick();
		waitFor(() -> names(lv).contains("外滩一号"));
		assertEquals("[外滩一号]", names(lv).toString());
		assertNotNull(text(titleBar(main), "上海酒吧"));
		clickRow(lv, 0);
		// getNextStartedActivity returns the intent MainAct started for the row and takes it off
		// the shadow's queue. 外滩一号 is passed on as bar_id 4.
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("bar_id", 0));
	}

	@Test
	public void searchFindsBarsOfAnyCityByName() {
		MainAct main = startApp();
		// Clicking the view with this id opens SearchBarAct, as the next line checks.
		main.findViewById(-1002).performClick();
		SearchBarAct s = next(main, SearchBarAct.class);
		EditText et = (EditText) s.findViewById(R.id.search_content);
		ListView lv = (ListView) s.findViewById(R.id.search_listview);

		et.setText("一号");
		// The search is run from the keyboard's search action, not from a button.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> lv.getAdapter() != null);
		// The search matches names across cities: 一号 finds a 上海 bar while MainAct is showing 北京.
		assertEquals("[外滩一号]", names(lv).toString());

		// no match: a toast and an empty list
		et.setText("不存在的店");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The list is emptied rather than left showing the earlier 外滩一号 result.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("没有找到相关的酒吧", ShadowToast.getTextOfLatestToast());

		// the delete button clears the box and shows the history, newest first; a history item searches again
		s.findViewById(R.id.search_delete_button).performClick();
		assertEquals("", et.getText().toString());
		ListView history = (ListView) s.findViewById(R.id.search_history);
		assertEquals(View.VISIBLE, history.getVisibility());
		// The history lists the newest query first, so item 0 is the failed query made last.
		assertEquals("不存在的店", history.getAdapter().getItem(0));
		// Item 1 is the older query, 一号. The view argument can be null because only the click's
		// effect is checked.
		history.performItemClick(null, 1, 1);
		assertEquals("一号", et.getText().toString());
		// Choosing a history item refills the box and runs the search again, which gives the
		// single 外滩一号 result.
		waitFor(() -> lv.getAdapter().getCount() == 1);

		// a result opens that bar
		et.setText("屋顶");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> names(lv).contains("星空屋顶"));
		clickRow(lv, 0);
		// The detail is started by SearchBarAct itself, not by MainAct.
		BarDetailAct d = next(s, BarDetailAct.class);
		waitFor(() -> text(d, R.id.bar_detail_name).length() > 0);
		assertEquals("星空屋顶", text(d, R.id.bar_detail_name));

		s.findViewById(R.id.search_cancel).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void barDetailShowsTheBarAndTheGuideOnce() {
		MainAct main = startApp();
		// Row 1 of the 北京 list is 蓝调酒吧.
		BarDetailAct d = openBar(main, 1);
		assertEquals("蓝调酒吧", text(d, R.id.bar_detail_name));
		assertTrue(Integer.parseInt(text(d, R.id.bar_detail_people)) >= 36);
		assertEquals("爵士 / 鸡尾酒", text(d, R.id.bar_detail_style));
		assertEquals("北京市朝阳区三里屯路19号", text(d, R.id.bar_detail_address));
		// This bar has a notice, so the notice view is shown; the next bar has none and hides it.
		assertEquals(View.VISIBLE, d.findViewById(R.id.bar_detail_notice).getVisibility());
		assertEquals("周五晚爵士乐队现场演出", text(d, R.id.bar_detail_notice));
		AbSlidingPlayView pictures = (AbSlidingPlayView) d.findViewById(R.id.bar_detail_img);
		// The sliding view's first child is its ViewPager, whose adapter holds one page for each
		// picture.
		assertEquals(2, ((ViewPager) pictures.getChildAt(0)).getAdapter().getCount());
		ImageView logo = (ImageView) d.findViewById(R.id.bar_detail_bar_logo);
		// boy_icon_small is the placeholder, so waiting for any other resource means the real logo
		// is in place.
		waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.boy_icon_small);
		LinearLayout acts = (LinearLayout) d.findViewById(R.id.bar_detail_activity_list);
		// One row for each of the bar's activities, each with a name line and a detail line.
		assertEquals(2, acts.getChildCount());
		assertEquals("周五爵士夜", ((TextView) acts.getChildAt(0).findViewById(R.id.bar_detail_activity_name)).getText().toString());
		assertEquals("活动详情：现场乐队，鸡尾酒第二杯半价",
				((TextView) acts.getChildAt(0).findViewById(R.id.bar_detail_activity_detail)).getText().toString());
		// the guide shows on the first visit only; a tap closes it
		Dialog guide = guide();
		// The detail was opened for the first time in this test, so the guide is up.
		assertNotNull(guide);
		((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// guide() looks only at showing dialogs, so null means the tap closed it.
		assertNull(guide());

		// The second detail is opened from the same MainAct while the first one is still open.
		BarDetailAct d2 = openBar(main, 2);
		assertEquals("后海小院", text(d2, R.id.bar_detail_name));
		assertEquals(View.GONE, d2.findViewById(R.id.bar_detail_notice).getVisibility());
		LinearLayout none = (LinearLayout) d2.findViewById(R.id.bar_detail_activity_list);
		// With no activities, the list holds a single TextView that carries tip_bar_activity_null.
		assertEquals(d2.getString(R.string.tip_bar_activity_null), ((TextView) none.getChildAt(0)).getText().toString());
		assertNull(guide());
		// Clicking the view with id -1001 finishes the detail.
		d2.findViewById(-1001).performClick();
		assertTrue(d2.isFinishing());
	}

	@Test
	public void theMapShowsTheBarAndMe() {
		BarDetailAct d = openBar(startApp(), 0);
		// Tapping the address opens the bar's map.
		d.findViewById(R.id.bar_detail_address).performClick();
		BarLocationAct map = next(d, BarLocationAct.class);
		BaiduMap m = ((MapView) map.findViewById(R.id.map)).getMap();
		assertEquals(39.946, m.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.434, m.getMapStatus().target.longitude, 1e-9);
		// The map is centered on the bar at zoom 20, not on the phone.
		assertEquals(20f, m.getMapStatus().zoom, 0f);
		waitFor(() -> m.getOverlays().size() == 2);
		// The overlays come in the order they were added: the bar's marker first, then the
		// phone's.
		MarkerOptions bar = (MarkerOptions) m.getOverlays().get(0), me = (MarkerOptions) m.getOverlays().get(1);
		assertEquals(39.946, bar.getPosition().latitude, 1e-9);
		assertEquals(LAT, me.getPosition().latitude, 1e-9);
		assertEquals(LNG, me.getPosition().longitude, 1e-9);
		// the name opens the same map
		d.findViewById(R.id.bar_detail_name).performClick();
		// The intent that tapping the name started carries the same longitude as the bar's marker
		// above.
		assertEquals(116.434, shadowOf(d).getNextStartedActivity().getDoubleExtra("Longitude", 0), 1e-9);
		map.findViewById(-1001).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void theDialerAndAnActivityOpen() {
		BarDetailAct d = openBar(startApp(), 1);
		d.findViewById(R.id.bar_detail_contact_button).performClick();
		// ACTION_DIAL only fills the dialer with the number; no call is placed.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64161234", dial.getData().toString());

		LinearLayout acts = (LinearLayout) d.findViewById(R.id.bar_detail_activity_list);
		// Child 1 is the bar's second activity, 女士之夜.
		acts.getChildAt(1).performClick();
		ActivityDetailAct a = next(d, ActivityDetailAct.class);
		assertEquals("女士之夜", text(a, R.id.activity_detail_info_name));
		assertEquals("活动详情：女士免费畅饮一杯", text(a, R.id.activity_detail_info_distription));
		// seeded to begin five days from now at 20:00
		String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
		// 5 * 86400000L is 432,000,000 ms, which is five days; the L keeps the product in long
		// arithmetic. The screen shows that date as yyyy.MM.dd, followed by the seeded 20:00.
		assertEquals(day + " 20:00", text(a, R.id.activity_detail_info_time));
		a.findViewById(R.id.activity_detail_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theBarsButtonsOpenTheShopAndTheGames() {
		MainAct main = startApp();
		BarDetailAct d = openBar(main, 1);
		// logged out, each of them asks for a login first
		d.findViewById(R.id.bar_detail_shopping_button).performClick();
		next(d, LoginMainAct.class);
		d.findViewById(R.id.bar_detail_create_game_button).performClick();
		next(d, LoginMainAct.class);
		d.findViewById(R.id.bar_detail_sign_up_button).performClick();
		next(d, LoginMainAct.class);

		login("13800000002", PASSWORD);
		d.findViewById(R.id.bar_detail_shopping_button).performClick();
		// The test waits for the bar's products to land in LData.shoppingBean before looking for
		// the shop screen.
		waitFor(() -> LData.shoppingBean != null);
		ChooseProductAct shop = next(d, ChooseProductAct.class);
		assertEquals(1, shop.getIntent().getIntExtra("bar_id", 0));
		// The first product kind of bar 1 is 鸡尾酒.
		assertEquals("鸡尾酒", LData.shoppingBean.getKind_list().get(0).getName());

		d.findViewById(R.id.bar_detail_create_game_button).performClick();
		ReleaseBarGameAAct create = next(d, ReleaseBarGameAAct.class);
		// The form for a new game opens with this bar already filled in.
		assertEquals("蓝调酒吧", text(create, R.id.release_bar_bar));

		d.findViewById(R.id.bar_detail_sign_up_button).performClick();
		ChooseBarGameAct games = next(d, ChooseBarGameAct.class);
		assertEquals(1, games.getIntent().getIntExtra("bar_id", 0));
		assertNotNull(text(titleBar(games), "蓝调酒吧"));
		// No further activity is left queued after the ones taken above.
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
