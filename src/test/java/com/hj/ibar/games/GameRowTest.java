package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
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

	@Test
	public void joinThenWithdrawKeepsTheCount() {
		int id = publish(HOST, 1, 5, "报名局", 30).getIntValue("game_id");
		login("13800000001", PASSWORD);
		ListView lv = (ListView) gamesTab().findViewById(R.id.listView);
		View row = row(lv, id);
		View all = row.findViewById(R.id.bar_game_all_button);
		assertEquals("报名", text(row, R.id.bar_game_all_button));
		assertEquals("0/5", text(row, R.id.bar_game_people));
		all.performClick();
		waitFor(() -> text(row, R.id.bar_game_all_button).equals("已报名"));
		assertEquals("1/5", text(row, R.id.bar_game_people));
		all.performClick();
		waitFor(() -> text(row, R.id.bar_game_all_button).equals("报名"));
		assertEquals("0/5", text(row, R.id.bar_game_people));
		all.performClick();
		waitFor(() -> text(row, R.id.bar_game_all_button).equals("已报名"));
		assertEquals("1/5", text(row, R.id.bar_game_people));
	}

	@Test
	public void acceptAnInvitationThenWithdraw() {
		int id = publish(HOST, 1, 5, "邀请局", 30).getIntValue("game_id");
		post("game/invite", "client_id", clientId(HOST), "game_id", id + "", "des_user_id", "1");
		login("13800000001", PASSWORD);
		ListView lv = (ListView) gamesTab().findViewById(R.id.listView);
		View row = row(lv, id);
		View all = row.findViewById(R.id.bar_game_all_button);
		assertEquals("接受", text(row, R.id.bar_game_all_button));
		all.performClick();
		waitFor(() -> text(row, R.id.bar_game_all_button).equals("已接受"));
		assertEquals("1/5", text(row, R.id.bar_game_people));
		all.performClick();
		waitFor(() -> text(row, R.id.bar_game_all_button).equals("接受"));
		assertEquals("0/5", text(row, R.id.bar_game_people));
	}

	@Test
	public void statusLabelsAndWhatTheyDo() {
		int own = publish("13800000001", 1, 5, "我的局", 30).getIntValue("game_id");
		login("13800000001", PASSWORD);
		MainAct act = gamesTab();
		ListView lv = (ListView) act.findViewById(R.id.listView);
		assertEquals("删除", text(row(lv, own), R.id.bar_game_all_button));
		// seed game 6 began an hour ago: finished for all but its people, and a click does nothing
		View started = row(lv, 6);
		assertEquals("已完成", text(started, R.id.bar_game_all_button));
		started.findViewById(R.id.bar_game_all_button).performClick();
		assertTrue(shadowOf(act).getNextStartedActivity() == null);
		assertFalse(LData.sb != null);
	}

	@Test
	public void orderDrinksForAGameUnderWay() {
		login("13800000053", PASSWORD);
		MainAct act = gamesTab();
		View row = row((ListView) act.findViewById(R.id.listView), 6);
		assertEquals("点酒", text(row, R.id.bar_game_all_button));
		row.findViewById(R.id.bar_game_all_button).performClick();
		waitFor(() -> LData.sb != null);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ChooseProductAct.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("bar_id", 0));
	}

	@Test
	public void deleteMyGamesWithAndWithoutAReason() {
		int empty = publish("13800000001", 1, 5, "没人的局", 30).getIntValue("game_id");
		int full = publish("13800000001", 1, 5, "有人的局", 30).getIntValue("game_id");
		post("game/user/join", "client_id", clientId("13800000004"), "game_id", full + "");
		login("13800000001", PASSWORD);
		ListView lv = (ListView) gamesTab().findViewById(R.id.listView);

		row(lv, empty).findViewById(R.id.bar_game_all_button).performClick();
		dialogView(R.id.ask_ok).performClick();
		waitFor(() -> position(lv, empty) < 0);

		row(lv, full).findViewById(R.id.bar_game_all_button).performClick();
		dialogView(R.id.ask_ok).performClick();
		View reason = dialogView(R.id.delete_ask_2);
		String why = ((android.widget.Button) reason).getText().toString();
		reason.performClick();
		waitFor(() -> position(lv, full) < 0);
		JSONArray told = post("message/notification/listV_1_5_0", "client_id", clientId("13800000004"), "page", "1",
				"page_size", "50").toJSONString().contains(why) ? new JSONArray() : null;
		assertTrue("the reason reached who joined", told != null);
	}

	@Test
	public void shareAGame() {
		login("13800000001", PASSWORD);
		MainAct act = gamesTab();
		row((ListView) act.findViewById(R.id.listView), 1).findViewById(R.id.bar_game_share_button).performClick();
		ReleaseSuccessAct share = next(act, ReleaseSuccessAct.class);
		assertEquals(View.GONE, share.findViewById(R.id.release_success_title).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.release_anhao_ll).getVisibility());
		share.findViewById(R.id.release_success_weixin_button).performClick();
		assertTrue(UMServiceFactory.lastContent.endsWith("game/share?game_id=1"));
		assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
	}
}
