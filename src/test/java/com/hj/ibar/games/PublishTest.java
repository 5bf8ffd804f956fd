/*
 * Walks the game publishing flow and the my-games list through Robolectric against the server. The
 * full path runs from the first form through bar choice, the second form and the success screen.
 * Each next activity is built from the intent the previous one started, and results are relayed
 * back by hand so every earlier screen finishes. Other tests each isolate one rule: a past hour is
 * refused, a picked theme replaces typed text, a camera result survives recreation, and a failed
 * publish is attempted once. The time zone and proxy selector are JVM-wide, so the tests that
 * change them restore them in finally blocks.
 */
package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.ChooseBarAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MyBarGameAct;
import com.hj.ibar.activity.ReleaseBarGameAAct;
import com.hj.ibar.activity.ReleaseBarGameBAct;
import com.hj.ibar.activity.ReleaseSuccessAct;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** Publishing a game (ReleaseBarGameAAct, ChooseBarAct, ReleaseBarGameBAct, ReleaseSuccessAct) and my games. */
public class PublishTest extends GamesTest {

	/** Opens the time picker, turns the given wheel by the given steps and presses OK. */
	static void pickTime(ReleaseBarGameAAct a, int wheel, int steps) {
		// Every call opens a fresh picker, and the latest AlertDialog is taken to be it.
		a.findViewById(R.id.release_bar_time_content).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView w = (WheelView) d.findViewById(wheel);
		// Steps may be negative; the wheel moves relative to its current item.
		w.setCurrentItem(w.getCurrentItem() + steps);
		// OK applies the choice, and idle() runs before callers read the toast or the time text.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void publishAPrivateGameShowsItsCipherAndUnwinds() {
		login("13800000001", PASSWORD);
		MainAct main = gamesTab();
		main.findViewById(-1002).performClick();
		ReleaseBarGameAAct a = next(main, ReleaseBarGameAAct.class);
		// Next starts disabled while time, bar and people are empty.
		assertFalse(a.findViewById(R.id.release_bar_next_button).isEnabled());
		pickTime(a, R.id.year, 1);
		// One step on the year wheel gives the current year plus one, followed by "-".
		assertTrue(text(a, R.id.release_bar_time).startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

		a.findViewById(R.id.release_bar_bar_content).performClick();
		Intent toChoose = shadowOf(a).getNextStartedActivity();
		// ChooseBarAct is built from the intent the form started, so it gets exactly the extras
		// the form sent.
		ChooseBarAct choose = Robolectric.buildActivity(ChooseBarAct.class, toChoose).setup().get();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.93);
		here.setLongitude(116.45);
		here.setTime(System.currentTimeMillis());
		// A fixed GPS fix is fed through the shadow LocationManager, and the test then waits for
		// the bar list to fill.
		shadowOf(lm).simulateLocation(here);
		ListView bars = (ListView) choose.findViewById(R.id.listView);
		waitFor(() -> bars.getAdapter() != null && bars.getAdapter().getCount() > 0);
		// Choosing the first bar finishes ChooseBarAct, and its result code and intent are relayed
		// to the form under the same request intent.
		bars.performItemClick(bars.getAdapter().getView(0, null, bars), 0, 0);
		assertTrue(choose.isFinishing());
		shadowOf(a).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertTrue(text(a, R.id.release_bar_bar).length() > 0);

		((EditText) a.findViewById(R.id.people_num)).setText("6");
		// With people set to 6, all three inputs are filled and Next enables.
		assertTrue(a.findViewById(R.id.release_bar_next_button).isEnabled());
		a.findViewById(R.id.release_bar_next_button).performClick();
		Intent toB = shadowOf(a).getNextStartedActivity();
		ReleaseBarGameBAct b = Robolectric.buildActivity(ReleaseBarGameBAct.class, toB).setup().get();
		((EditText) b.findViewById(R.id.release_bar_name)).setText("私密发布局");
		// The private switch makes the success screen show the cipher block.
		b.findViewById(R.id.simi_switch).performClick();
		b.findViewById(R.id.release_button).performClick();
		// Publishing is asynchronous, so the test waits until an activity start is queued before
		// taking it.
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent toSuccess = shadowOf(b).getNextStartedActivity();
		ReleaseSuccessAct ok = Robolectric.buildActivity(ReleaseSuccessAct.class, toSuccess).setup().get();
		assertEquals(View.VISIBLE, ok.findViewById(R.id.release_anhao_ll).getVisibility());
		String sign = text(ok, R.id.release_anhao_number);
		int id = toSuccess.getIntExtra("game_id", 0);
		// The shown cipher is checked on the server: another user's lookup by that sign must
		// return the game id the success intent carries.
		assertEquals(id, content("game/match/sign", "client_id", clientId("13800000004"), "sign", sign).getIntValue("game_id"));

		// Closing returns RESULT_OK; relayed back, B finishes, and B's own result then makes A
		// finish too.
		ok.findViewById(R.id.release_success_close_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		shadowOf(b).receiveResult(toSuccess, Activity.RESULT_OK, null);
		assertTrue(b.isFinishing());
		shadowOf(a).receiveResult(toB, shadowOf(b).getResultCode(), null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPastTimeIsRefusedAfternoonsToo() {
		// The default zone is JVM-wide, so it is saved here and restored in finally.
		TimeZone saved = TimeZone.getDefault();
		try {
			// a zone where it is 15 o'clock now
			int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// This is the hour offset that makes local time 15:00. For example, at 20 UTC: (15 -
			// 20) % 24 = -5, plus 24 is 19, and % 24 leaves 19.
			int offset = ((15 - utc) % 24 + 24) % 24;
			// Offsets above 12 become negative, keeping them within -11..12 hours; the example's
			// 19 becomes -5, and 20 - 5 = 15.
			TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "H15"));
			login("13800000001", PASSWORD);
			ReleaseBarGameAAct a = Robolectric.buildActivity(ReleaseBarGameAAct.class,
					new Intent().putExtra("flag", "0")).setup().get();
			// One hour back from 15 is 14, which has passed: a toast appears and the time text
			// gets no clock part.
			pickTime(a, R.id.hour, -1);
			assertEquals("不能选择过往时间哦", ShadowToast.getTextOfLatestToast());
			assertFalse(text(a, R.id.release_bar_time).contains(":"));
			// One hour forward gives 16, which is accepted and shown as " 16:".
			pickTime(a, R.id.hour, 1);
			assertTrue(text(a, R.id.release_bar_time).contains(" 16:"));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void aThemePickedAfterTypingReplacesTheName() {
		// No extras and no login are needed, since only the name field and the theme dialog are
		// used.
		ReleaseBarGameBAct b = Robolectric.buildActivity(ReleaseBarGameBAct.class).setup().get();
		EditText name = (EditText) b.findViewById(R.id.release_bar_name);
		name.setText("ab");
		// The cursor sits after the typed text, yet the chosen theme still replaces the whole name
		// rather than being inserted.
		name.setSelection(2);
		b.findViewById(R.id.releasebargame_themeselcet_tv).performClick();
		ListView themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.themeclose_lv);
		themes.performItemClick(themes.getAdapter().getView(0, null, themes), 0, 0);
		assertEquals("大妞局", name.getText().toString());
		// the entry that ends with a space
		b.findViewById(R.id.releasebargame_themeselcet_tv).performClick();
		themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.themeclose_lv);
		// The entry at index 3 ends with a space, and that space is kept in the name.
		themes.performItemClick(themes.getAdapter().getView(3, null, themes), 3, 3);
		assertEquals("不醉不归 ", name.getText().toString());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedGoesToTheCrop() {
		// The controller is kept so that recreate() can replace the activity.
		ActivityController<ReleaseBarGameBAct> c = Robolectric.buildActivity(ReleaseBarGameBAct.class).setup();
		c.get().findViewById(R.id.release_bar_img).performClick();
		dialogView(R.id.choose_cam).performClick();
		// The camera intent is captured before recreation; its EXTRA_OUTPUT URI is where the shot
		// would be written.
		Intent cam = shadowOf(c.get()).getNextStartedActivity();
		c.recreate();
		// The result reaches the new instance, which must still know the output path and pass it
		// as PATH to the crop screen.
		shadowOf(c.get()).receiveResult(cam, Activity.RESULT_OK, null);
		Intent crop = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), crop.getStringExtra("PATH"));
	}

	@Test
	public void publishingWithTheNetworkDownTriesOnce() {
		login("13800000001", PASSWORD);
		// The extras stand in for the first form's values, so B can publish on its own.
		ReleaseBarGameBAct b = Robolectric.buildActivity(ReleaseBarGameBAct.class, new Intent()
				.putExtra("post_bar_id", "1").putExtra("post_time", "2099-01-01 20:00").putExtra("post_people", 5))
				.setup().get();
		((EditText) b.findViewById(R.id.release_bar_name)).setText("断网局");
		// select runs when a connection looks up its proxy, so the counter counts attempts.
		AtomicInteger tries = new AtomicInteger();
		ProxySelector saved = ProxySelector.getDefault();
		// the network is down: each connection goes to a proxy that refuses it
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				tries.incrementAndGet();
				// An HTTP proxy on loopback port 1 refuses the connection, so every attempt fails.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
		});
		try {
			b.findViewById(R.id.release_button).performClick();
			// This simply lets two seconds pass while pending work runs; any retry in that window
			// would push the count above 1.
			long end = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(1, tries.get());
		} finally {
			ProxySelector.setDefault(saved);
		}
	}

	@Test
	public void myGamesFromTheMeTab() {
		// One game is published by this user; the other is published by HOST and joined below.
		int mine = publish("13800000001", 1, 5, "我发起的局", 30).getIntValue("game_id");
		int joined = publish(HOST, 1, 5, "我参与的局", 30).getIntValue("game_id");
		login("13800000001", PASSWORD);
		content("game/user/join", "client_id", clientId("13800000001"), "game_id", joined + "");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Child 3 of the bottom bar is the me tab.
		main.getBottomBar().getChildAt(3).performClick();
		idle();
		main.findViewById(R.id.myself_magement).performClick();
		MyBarGameAct my = next(main, MyBarGameAct.class);
		ListView lv = (ListView) my.findViewById(R.id.listView);
		// The default tab lists the game this user published and not the joined one.
		waitFor(() -> lv.getAdapter() != null && position(lv, mine) >= 0);
		assertTrue(position(lv, joined) < 0);
		// Switching to the joined tab swaps the contents the other way round.
		clickText(my.findViewById(R.id.my_bar_game_title), "我参与的");
		waitFor(() -> position(lv, joined) >= 0);
		assertTrue(position(lv, mine) < 0);
		assertEquals("2", ((BarGameBean) lv.getAdapter().getItem(position(lv, joined))).getOperation_status());
	}
}
