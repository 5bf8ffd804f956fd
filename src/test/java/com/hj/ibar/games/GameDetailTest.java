/*
 * Reaches a game's detail screen from a row of the games tab, from a bar's game list and through
 * the cipher screen, and checks what it shows and what its buttons do. The tests make games with
 * publish and content from GamesTest and log in as a user. They then either build BarGameDetailAct
 * directly through detail or follow the user's path to it. Each wait is on visible text or state,
 * so assertions run after the data has loaded.
 */
package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.R;
import com.hj.ibar.activity.BarDetailAct;
import com.hj.ibar.activity.BarGameCipherAct;
import com.hj.ibar.activity.BarGameDetailAct;
import com.hj.ibar.activity.ChooseBarGameAct;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MessageBoardAct;
import com.hj.ibar.activity.MyFriendsDetailAct;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.data.LData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** A game's detail (BarGameDetailAct), reached from a row, a bar and a cipher. */
public class GameDetailTest extends GamesTest {

	static BarGameDetailAct detail(int id) {
		// Builds the screen from an intent that holds only bar_game_id, and waits until the title
		// has text.
		BarGameDetailAct d = Robolectric.buildActivity(BarGameDetailAct.class,
				new Intent().putExtra("bar_game_id", id)).setup().get();
		waitFor(() -> text(d, R.id.bar_game_detail_title).length() > 0);
		return d;
	}

	@Test
	public void openFromARowJoinWithdrawSeePeopleAndTheBoard() {
		// The game is type 1 with five places and starts in 30 minutes. Another user joins through
		// the API, so the count starts at 1/5.
		int id = publish(HOST, 1, 5, "详情局", 30).getIntValue("game_id");
		content("game/user/join", "client_id", clientId("13800000004"), "game_id", id + "");
		login("13800000001", PASSWORD);
		MainAct act = gamesTab();
		row(act, id).findViewById(R.id.bar_game_img).performClick();
		BarGameDetailAct d = next(act, BarGameDetailAct.class);
		// Waiting for the exact title makes sure this game, not an earlier one, has loaded.
		waitFor(() -> text(d, R.id.bar_game_detail_title).equals("详情局"));
		assertEquals("1/5", text(d, R.id.bar_game_detail_people));
		assertEquals("报名", text(d, R.id.bar_game_sign_up_button));

		d.findViewById(R.id.bar_game_sign_up_button).performClick();
		// Joining swaps the sign-up button for the withdraw button and raises the count to 2/5;
		// withdrawing reverses both.
		waitFor(() -> d.findViewById(R.id.bar_game_unsign_up_button).getVisibility() == View.VISIBLE);
		assertEquals("2/5", text(d, R.id.bar_game_detail_people));
		assertEquals(View.GONE, d.findViewById(R.id.bar_game_sign_up_button).getVisibility());
		d.findViewById(R.id.bar_game_unsign_up_button).performClick();
		waitFor(() -> d.findViewById(R.id.bar_game_sign_up_button).getVisibility() == View.VISIBLE);
		assertEquals("1/5", text(d, R.id.bar_game_detail_people));

		LinearLayout people = (LinearLayout) d.findViewById(R.id.bar_game_detail_people_icon_list);
		// After the withdraw only the user who joined through the API remains, so there is one
		// icon.
		assertEquals(1, people.getChildCount());
		people.getChildAt(0).findViewById(R.id.join_people_icon).performClick();
		assertEquals("4", next(d, MyFriendsDetailAct.class).getIntent().getStringExtra("user_id"));

		// The view with id -1002 opens the message board for this game.
		d.findViewById(-1002).performClick();
		assertEquals(id, next(d, MessageBoardAct.class).getIntent().getIntExtra("bar_game_id", 0));
	}

	@Test
	public void theHostDeletesWithAReasonAndOrdersDrinks() {
		int id = publish("13800000001", 1, 5, "要删的局", 30).getIntValue("game_id");
		// Someone has joined, so deleting asks for a reason.
		content("game/user/join", "client_id", clientId("13800000004"), "game_id", id + "");
		login("13800000001", PASSWORD);
		BarGameDetailAct d = detail(id);
		// The invite button shows because the logged-in user published the game.
		assertEquals(View.VISIBLE, d.findViewById(R.id.bar_game_invite_button).getVisibility());
		d.findViewById(R.id.bar_game_del_button).performClick();
		dialogView(R.id.ask_ok).performClick();
		// Picking a reason sends the delete, and the detail then finishes.
		dialogView(R.id.delete_ask_1).performClick();
		waitFor(() -> d.isFinishing());
		// Reopening the screen with the same intent shows that the game is gone.
		BarGameDetailAct gone = Robolectric.buildActivity(BarGameDetailAct.class, d.getIntent()).setup().get();
		waitFor(() -> gone.findViewById(R.id.bar_game_detail_title) == null); // the empty page

		login("13800000053", PASSWORD);
		// Seed game 6 is under way and hosted by this user, so the shopping button does its work.
		BarGameDetailAct started = detail(6);
		started.findViewById(R.id.bar_game_shopping_button).performClick();
		waitFor(() -> LData.shoppingBean != null);
		// Game 6 is at bar 2, so the shop opens for bar 2.
		assertEquals(2, next(started, ChooseProductAct.class).getIntent().getIntExtra("bar_id", 0));
	}

	@Test
	public void aBarsGamesOpenTheirDetail() {
		login("13800000001", PASSWORD);
		BarDetailAct bar = Robolectric.buildActivity(BarDetailAct.class, new Intent().putExtra("bar_id", 1)).setup().get();
		waitFor(() -> text(bar, R.id.bar_detail_name).length() > 0);
		bar.findViewById(R.id.bar_detail_sign_up_button).performClick();
		ChooseBarGameAct games = next(bar, ChooseBarGameAct.class);
		ListView lv = (ListView) games.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// In a bar's own game list the cipher entry is hidden.
		assertEquals(View.GONE, games.findViewById(R.id.anhao_ll).getVisibility());
		// The last row is used; its bar_id checks that the list holds bar 1's games.
		int p = lv.getAdapter().getCount() - 1;
		BarGameBean game = (BarGameBean) lv.getAdapter().getItem(p);
		assertEquals(1, game.getBar_id());
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		assertEquals(game.getId(), next(games, BarGameDetailAct.class).getIntent().getIntExtra("bar_game_id", 0));
	}

	@Test
	public void aCipherOpensAPrivateGameAndThreeWrongOnesLockForAMinute() throws Exception {
		// Type 2 makes a private game, which is left out of the list and is reached through its
		// sign.
		JSONObject g = publish(HOST, 2, 5, "暗号局", 30);
		login("13800000001", PASSWORD);
		MainAct act = gamesTab();
		assertTrue(position((ListView) act.findViewById(R.id.listView), g.getIntValue("game_id")) < 0);
		act.findViewById(R.id.anhao_ll).performClick();
		BarGameCipherAct c = next(act, BarGameCipherAct.class);
		EditText et = (EditText) c.findViewById(R.id.anhao_et);
		// Each wrong cipher raises LData.errorTimes by one. Waiting for each value keeps the three
		// tries from overlapping.
		for (int i = 1; i <= 3; i++) {
			et.setText("1");
			c.findViewById(R.id.anhao_qx).performClick();
			final int n = i;
			waitFor(() -> LData.errorTimes == n);
		}
		et.setText(g.getString("sign"));
		c.findViewById(R.id.anhao_qx).performClick();
		// Half a second lets any background reply arrive before the main looper runs, so a start
		// that came late would still be caught.
		Thread.sleep(500);
		idle();
		assertTrue(shadowOf(c).peekNextStartedActivity() == null);
		// Even the right cipher is refused after three misses.
		assertEquals("先喝一杯歇一歇吧", ShadowToast.getTextOfLatestToast());

		// a minute and more after the third wrong cipher
		Field first = BarGameCipherAct.class.getDeclaredField("firstTime");
		first.setAccessible(true);
		// firstTime is static, so setLong takes null. 61000 ms back is just over a minute, which
		// ends the lock.
		first.setLong(null, System.currentTimeMillis() - 61000);
		c.findViewById(R.id.anhao_qx).performClick();
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		BarGameDetailAct d = next(c, BarGameDetailAct.class);
		waitFor(() -> text(d, R.id.bar_game_detail_title).equals("暗号局"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bar_gamedetail_private).getVisibility());
		// A cipher that succeeds resets the miss count.
		assertEquals(0, LData.errorTimes);
	}
}
