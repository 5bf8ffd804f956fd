/*
 * Checks the single action button on each row of the games tab, whose label and effect depend on
 * the game's state and on the logged-in user. Covered are join and withdraw, accepting an
 * invitation, ordering drinks and deleting, plus the share button. Each test prepares its games,
 * logs in and gets the row through GamesTest.row, which draws a fresh row view. click presses the
 * button and waits for the label to change before it reads the people count.
 */
package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.hj.ibar.R;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.ReleaseSuccessAct;
import com.hj.ibar.data.LData;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The row buttons of BarGameAdp in the games tab, by the game's operation_status. */
public class GameRowTest extends GamesTest {

	/** Clicks the row's button, waits for its new label and answers the people shown. */
	static String click(View row, String next) {
		row.findViewById(R.id.bar_game_all_button).performClick();
		// The new label shows that the request is done; only then is the count read.
		waitFor(() -> text(row, R.id.bar_game_all_button).equals(next));
		return text(row, R.id.bar_game_people);
	}

	@Test
	public void joinThenWithdrawKeepsTheCount() {
		int id = publish(HOST, 1, 5, "报名局", 30).getIntValue("game_id");
		login("13800000001", PASSWORD);
		View row = row(gamesTab(), id);
		assertEquals("报名", text(row, R.id.bar_game_all_button));
		assertEquals("0/5", text(row, R.id.bar_game_people));
		// Each join adds one to the count and each withdraw takes it off, over repeated rounds.
		assertEquals("1/5", click(row, "已报名"));
		assertEquals("0/5", click(row, "报名"));
		assertEquals("1/5", click(row, "已报名"));
	}

	@Test
	public void acceptAnInvitationThenWithdraw() {
		login("13800000056", PASSWORD); // invited to seed game 7 (5 people, none in yet)
		View row = row(gamesTab(), 7);
		assertEquals("接受", text(row, R.id.bar_game_all_button));
		// Accepting counts the user in, the same as joining.
		assertEquals("1/5", click(row, "已接受"));
		assertEquals("0/5", click(row, "接受"));
	}

	@Test
	public void orderDrinksForAGameUnderWay() {
		login("13800000053", PASSWORD); // the host of seed game 6, which began an hour ago
		MainAct act = gamesTab();
		View row = row(act, 6);
		assertEquals("点酒", text(row, R.id.bar_game_all_button));
		row.findViewById(R.id.bar_game_all_button).performClick();
		waitFor(() -> LData.shoppingBean != null);
		// Game 6 is at bar 2.
		assertEquals(2, next(act, ChooseProductAct.class).getIntent().getIntExtra("bar_id", 0));
	}

	@Test
	public void deleteMyGamesWithAndWithoutAReason() {
		int empty = publish("13800000001", 1, 5, "没人的局", 30).getIntValue("game_id");
		int full = publish("13800000001", 1, 5, "有人的局", 30).getIntValue("game_id");
		content("game/user/join", "client_id", clientId("13800000004"), "game_id", full + "");
		login("13800000001", PASSWORD);
		MainAct act = gamesTab();
		ListView lv = (ListView) act.findViewById(R.id.listView);
		// a game under way that I'm not in is finished for me, and its button does nothing
		View started = row(act, 6);
		assertEquals("已完成", text(started, R.id.bar_game_all_button));
		started.findViewById(R.id.bar_game_all_button).performClick();
		// The click starts no screen and fetches no products.
		assertTrue(shadowOf(act).getNextStartedActivity() == null && LData.shoppingBean == null);

		View row = row(act, empty);
		assertEquals("删除", text(row, R.id.bar_game_all_button));
		row.findViewById(R.id.bar_game_all_button).performClick();
		// With nobody joined, the confirmation alone deletes the game, and no reason is asked.
		dialogView(R.id.ask_ok).performClick();
		waitFor(() -> position(lv, empty) < 0);

		row(act, full).findViewById(R.id.bar_game_all_button).performClick();
		dialogView(R.id.ask_ok).performClick();
		// With someone joined, a second dialog asks for a reason. Its text is kept, to look for in
		// the joined user's notifications.
		View reason = dialogView(R.id.delete_ask_2);
		String why = text(reason, R.id.delete_ask_2);
		reason.performClick();
		waitFor(() -> position(lv, full) < 0);
		// The notifications are read as the joined user, through the API.
		assertTrue("the reason reached who joined", content("message/notification/listV_1_5_0", "client_id",
				clientId("13800000004"), "page", "1", "page_size", "50").toJSONString().contains(why));
	}

	@Test
	public void shareAGame() {
		login("13800000001", PASSWORD);
		MainAct act = gamesTab();
		row(act, 1).findViewById(R.id.bar_game_share_button).performClick();
		ReleaseSuccessAct share = next(act, ReleaseSuccessAct.class);
		// When opened for sharing, the screen hides the publish title and the cipher area.
		assertEquals(View.GONE, share.findViewById(R.id.release_success_title).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.release_anhao_ll).getVisibility());
		share.findViewById(R.id.release_success_weixin_button).performClick();
		// The shared content ends with the share path of game 1.
		assertTrue(UMServiceFactory.lastContent.endsWith("game/share?game_id=1"));
		// The share fails in the test, and the app shows share_failed.
		assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
	}
}
