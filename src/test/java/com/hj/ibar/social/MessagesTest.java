/*
 * Covers the messages screens end to end: the notification list with its paging, marking read and
 * clearing, the game invitations screen, and push broadcasts handled when the app starts without a
 * session. Notifications are made by calling the server API as a second user, then the first
 * user's MessageAct is built from the intent the Mine tab started and read once its adapter is
 * set. Row 0 of the notification list is a fixed entry for invitations, not a notification, so the
 * expected counts add one to the server's notifications. The push tests send broadcasts to the
 * app's own package and check what the receiver posted or stored.
 */
package com.hj.ibar.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hj.ibar.R;
import com.hj.ibar.activity.BarGameDetailAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MessageAct;
import com.hj.ibar.activity.MessageBAct;
import com.hj.ibar.activity.MessageBoardAct;
import com.hj.ibar.bean.MessageBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Issue 12: notifications, game invitations and push. */
public class MessagesTest extends SocialTest {

	/**
	 * Returns the visibility constant, e.g. View.GONE, for comparison.
	 */
	static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/** The messages screen that the Mine tab's message entry started, its list loaded. */
	static ActivityController<MessageAct> messages(MainAct main) {
		main.findViewById(R.id.myself_message).performClick();
		// The Mine tab only starts the intent, so the activity is built here from it and set up.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageAct.class.getName(), i.getComponent().getClassName());
		return loaded(Robolectric.buildActivity(MessageAct.class, i).setup());
	}

	static ActivityController<MessageAct> loaded(ActivityController<MessageAct> c) {
		ListView list = c.get().findViewById(R.id.listView);
		// The list is ready once an adapter is set; rows are read only after that.
		waitFor(() -> list.getAdapter() != null);
		return c;
	}

	@Test
	public void notificationsPagedOpenedMarkedReadAndCleared() throws Exception {
		User me = newUser("Hal"), fan = newUser("Ivy");
		String game = newGame(me, "1");
		// The expected counts fit one notification for each call: 6 joins, 5 cancels, the comment
		// and the friend request make 13.
		for (int i = 0; i < 6; i++) {
			content("game/user/join", "client_id", fan.clientId, "game_id", game);
			if (i < 5) content("game/user/cancel", "client_id", fan.clientId, "game_id", game);
		}
		content("game/comment/add", "client_id", fan.clientId, "bar_game_id", game, "content", "见！", "has_img", "0");
		content("friend/add", "client_id", fan.clientId, "des_user_id", me.id);

		ActivityController<MessageAct> c = messages(mine(me));
		MessageAct act = c.get();
		ListView list = act.findViewById(R.id.listView);
		// 11 rows: the invitations entry plus the first page of 10 notifications.
		assertEquals(11, list.getAdapter().getCount());
		View head = row(list, 0);
		assertEquals("酒局邀请", text(head, R.id.new_Friends));
		assertEquals(View.INVISIBLE, shown(head, R.id.myFriends_item_newFriends_count));
		// Newest first: the friend request, the comment, then the last join.
		View friend = row(list, 1), comment = row(list, 2), joined = row(list, 3);
		assertEquals(fan.name + "请求添加你为好友", text(friend, R.id.message_item_detail));
		assertEquals(fan.name, text(friend, R.id.message_item_name));
		assertEquals(View.VISIBLE, shown(friend, R.id.message_item_read));
		// A comment row hides the read mark and shows the game mark in its place.
		assertEquals(View.GONE, shown(comment, R.id.message_item_read)); // a comment shows the game mark instead
		assertEquals(View.VISIBLE, shown(comment, R.id.bar_game_master));
		assertEquals(fan.name + "报名了你的酒局：" + me.name + "的酒局", text(joined, R.id.message_item_detail));
		assertEquals(text(joined, R.id.message_item_detail), ((MessageBean) list.getItemAtPosition(3)).getContent());
		// The invitations entry has no bean behind it.
		assertEquals(null, list.getItemAtPosition(0));

		// the next page on pulling up, then the end
		act.onFooterLoad((AbPullToRefreshView) act.findViewById(R.id.message_PullToRefreshView));
		// 14 rows: the entry plus all 13 notifications, so this page brings the last 3.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals(text(row(list, 13), R.id.message_item_detail), ((MessageBean) list.getItemAtPosition(13)).getContent());

		// each opens what its kind says
		click(list, 2);
		Intent board = shadowOf(act).getNextStartedActivity();
		assertEquals(MessageBoardAct.class.getName(), board.getComponent().getClassName());
		assertEquals(Integer.parseInt(game), board.getIntExtra("bar_game_id", 0));
		click(list, 3);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(BarGameDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(game), detail.getIntExtra("bar_game_id", 0));
		// A friend request row shows a dialog and starts no activity.
		click(list, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the picture
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();

		// leaving marks them read
		c.pause().stop().destroy();
		waitFor(() -> content("message/notification/listV_1_5_0", "client_id", me.clientId).getJSONArray("notification_list")
				.getJSONObject(0).getIntValue("status") == 1);
		// A new screen, built without an intent, shows the stored read state.
		act = loaded(Robolectric.buildActivity(MessageAct.class).setup()).get();
		ListView again = act.findViewById(R.id.listView);
		assertEquals(View.GONE, shown(row(again, 1), R.id.message_item_read));

		// clear them all
		act.findViewById(-1002).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_ok).performClick();
		// After clearing, only the invitations entry is left.
		waitFor(() -> again.getAdapter().getCount() == 1);
	}

	@Test
	public void comingBackOnALaterPageShowsEachMessageOnce() throws Exception {
		User me = newUser("Jo"), fan = newUser("Kit");
		String game = newGame(me, "1");
		// 12 notifications: a first page of 10 plus the entry gives 11, and the second page brings
		// the count to 13.
		for (int i = 0; i < 6; i++) {
			content("game/user/join", "client_id", fan.clientId, "game_id", game);
			content("game/user/cancel", "client_id", fan.clientId, "game_id", game);
		}
		ActivityController<MessageAct> c = messages(mine(me));
		ListView list = c.get().findViewById(R.id.listView);
		assertEquals(11, list.getAdapter().getCount());
		c.get().onFooterLoad((AbPullToRefreshView) c.get().findViewById(R.id.message_PullToRefreshView));
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Coming back through restart reloads the list.
		c.pause().stop().restart().start().resume();
		// Waits for the reload to change the count, then requires 11 again: page one rebuilt, not
		// appended to the 13 rows already shown.
		waitFor(() -> list.getAdapter().getCount() != 13);
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void tipClosedByBackLeavesRoomForTheNext() {
		MessageAct act = messages(mine(newUser("Lu"))).get();
		act.showTipDialog("first", "OK");
		ShadowDialog.getLatestDialog().onBackPressed();
		// Idling the main looper runs the first dialog's dismissal before the second tip is asked
		// for.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		act.showTipDialog("second", "OK");
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("second", text(d.getWindow().getDecorView(), R.id.tip_title));
	}

	@Test
	public void invitationAcceptedWithCipherAndSenderThenCleared() throws Exception {
		// A seeded account with one unread invitation to a private game.
		login("13800000057", PASSWORD); // invited by 老周 to his private seed game 8
		MessageAct msgs = messages(mine()).get();
		ListView list = msgs.findViewById(R.id.listView);
		assertEquals("1", text(row(list, 0), R.id.myFriends_item_newFriends_count));
		// Row 0, the invitations entry, starts MessageBAct; that intent is built and set up here.
		click(list, 0);
		ActivityController<MessageBAct> c = Robolectric.buildActivity(MessageBAct.class,
				shadowOf(msgs).getNextStartedActivity()).setup();
		MessageBAct act = c.get();
		ListView invites = act.findViewById(R.id.listView_b);
		waitFor(() -> invites.getAdapter() != null);
		View row = row(invites, 0);
		assertEquals("老周", text(row, R.id.message_item_name));
		assertEquals("老周邀请你参加酒局：老周的私人局", text(row, R.id.message_item_detail));
		// A private game shows the cipher mark; the game master mark is hidden.
		assertEquals(View.VISIBLE, shown(row, R.id.message_item_read)); // the cipher mark of a private game
		assertEquals(View.INVISIBLE, shown(row, R.id.bar_game_master));
		assertEquals("接受邀请", text(row, R.id.agree_join_bargrame));
		row.findViewById(R.id.agree_join_bargrame).performClick();
		waitFor(() -> text(row(invites, 0), R.id.agree_join_bargrame).equals("已接受"));
		// The server's game detail must now count the joined person, read with the logged-in
		// client id in LData.CLIENT_ID.
		assertEquals(1, content("game/detail", "client_id", LData.CLIENT_ID, "bar_game_id", "8").getJSONObject("game")
				.getIntValue("join_people"));

		act.findViewById(-1002).performClick();
		View ask = ShadowDialog.getLatestDialog().findViewById(R.id.ask_ok);
		ask.performClick();
		// Unlike the notification list, the invitations list has no fixed entry, so clearing
		// empties it.
		waitFor(() -> invites.getAdapter().getCount() == 0);
	}

	@Test
	public void pushNotificationOpensMessagesInAColdProcess() throws Exception {
		login("13800000058", PASSWORD); // invited by 老周 to his private seed game 9, unread
		// Only the saved login remains, as after the process was killed.
		loggedOut(); // the process was killed: only the saved login is left

		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.igexin.sdk.action.ibar").setPackage(app.getPackageName());
		push.putExtra("action", 10001);
		// The payload is sent as UTF-8 bytes of a JSON object; its biz_id 7 is expected to become
		// the notification's id.
		push.putExtra("payload", "{\"title\":\"酒局邀请\",\"content\":\"老周邀请你\",\"biz_id\":7}".getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast before the notification is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("酒局邀请", shadowOf(n).getContentTitle().toString());
		assertEquals("老周邀请你", shadowOf(n).getContentText().toString());
		Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
		// The last of the pending intent's saved intents is the one expected to open MessageAct.
		Intent open = opens[opens.length - 1];
		assertEquals(MessageAct.class.getName(), open.getComponent().getClassName());

		MessageAct msgs = loaded(Robolectric.buildActivity(MessageAct.class, open).setup()).get();
		click((ListView) msgs.findViewById(R.id.listView), 0);
		MessageBAct invites = next(msgs, MessageBAct.class);
		ListView list = invites.findViewById(R.id.listView_b);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("接受邀请", text(row(list, 0), R.id.agree_join_bargrame));
		// The view with id -1001 on the messages screen is expected to start LoadingAct.
		msgs.findViewById(-1001).performClick();
		assertEquals(LoadingAct.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushClientIdGoesWithTheNextLogin() throws Exception {
		User u = newUser("Ned");
		// A random client id keeps log lines from earlier runs from matching.
		String cid = "cid" + RND.nextInt(1000000);
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.ibar").setPackage(app.getPackageName()).putExtra("action", 10002)
				.putExtra("clientid", cid));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// PUSH_CLIENT_ID is static, so it is reset in finally to keep it out of later tests'
		// logins even when an assertion fails.
		try {
			assertEquals(cid, LData.PUSH_CLIENT_ID);
			login(u.phone, PASSWORD);
			boolean sent = false;
			// The server log must hold a login line that carries both this phone and the pushed
			// client id.
			for (String line : Files.readAllLines(Paths.get("target/server/server.log"))) {
				sent |= line.contains("/user/login {") && line.contains("phone=" + u.phone) && line.contains("push_client_id=" + cid);
			}
			assertTrue(sent);
		} finally {
			LData.PUSH_CLIENT_ID = null;
		}
	}
}
