/*
 * Drives the friends screens through real clicks and typed text under Robolectric, against a
 * server that SocialTest helpers fill with fresh users, friend requests, album pictures and games.
 * Each test logs in, walks from the Mine tab or the search screen to the activity under test, and
 * reads rows by binding them through the adapter rather than from laid-out views. Tests with two
 * users switch sides with loggedOut and login, so a request sent by one is checked from the
 * other's screens. The static helpers search and page are shared: search clears the result list
 * and counts toasts first, and page reaches a person's page the way a user would.
 */
package com.hj.ibar.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MyFriendAddAct;
import com.hj.ibar.activity.MyFriendsAct;
import com.hj.ibar.activity.MyFriendsDetailAct;
import com.hj.ibar.activity.MyNewFriendsAct;
import com.hj.ibar.activity.MyPicAct;
import com.hj.ibar.activity.ReleaseBarGameAAct;
import com.hj.ibar.view.listviewfileter.IPinnedHeader;
import com.hj.ibar.view.listviewfileter.InviteFriendsAdp;
import com.hj.ibar.view.listviewfileter.ui.IndexBarView;
import com.hj.ibar.view.listviewfileter.ui.PinnedHeaderListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 11: my friends, new friends, finding people, a person's page. */
public class FriendsTest extends SocialTest {

	/**
	 * Binds every row and reads its row_title, so section headers and friend names come back
	 * interleaved in adapter order, e.g. "[A, Alice, B, Bella, Z, 张三]".
	 */
	static List<String> titles(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(text(row(list, i), R.id.row_title));
		return l;
	}

	/**
	 * The caller must pass a MainAct already on the Mine tab, as mine() gives, or the friends
	 * entry is not there to click.
	 */
	static MyFriendsAct myFriends(MainAct main) {
		main.findViewById(R.id.myself_friends).performClick();
		return next(main, MyFriendsAct.class);
	}

	/** The search screen, from my friends' add button, with what the keyword found. */
	static MyFriendAddAct search(MyFriendAddAct act, String keyword) {
		ListView list = act.findViewById(R.id.search_listview);
		// Dropping the old adapter lets the wait below tell that this search has answered; without
		// it, a previous result would end the wait at once.
		list.setAdapter(null);
		// Counted before the click, because a miss sets no adapter and shows only a toast, which
		// must also end the wait.
		int toasts = ShadowToast.shownToastCount();
		((EditText) act.findViewById(R.id.et_add_friends)).setText(keyword);
		act.findViewById(R.id.search_friend).performClick();
		waitFor(() -> list.getAdapter() != null || ShadowToast.shownToastCount() > toasts);
		return act;
	}

	@Test
	public void myFriendsGroupedWithPinnedHeaderIndexBarAndFilter() {
		// A seeded account whose three friends are expected in sections A, B and Z.
		login("13800000051", PASSWORD);
		MyFriendsAct act = myFriends(mine());
		PinnedHeaderListView list = act.findViewById(R.id.list_view);
		// Six rows: three section headers and three friends, with 张三 placed under Z.
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("[A, Alice, B, Bella, Z, 张三]", titles(list).toString());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.myFriends_item_newFriends_count).getVisibility());

		// the pinned header names the section of the first row shown
		InviteFriendsAdp adp = (InviteFriendsAdp) list.getAdapter();
		TextView header = (TextView) act.getLayoutInflater().inflate(R.layout.section_row_view, list, false);
		// Position 3 is Bella, the last row before header Z at 4, so the header is expected to be
		// pushed up and still name section B.
		assertEquals(IPinnedHeader.PINNED_HEADER_PUSHED_UP, adp.getPinnedHeaderState(3));
		adp.configurePinnedHeader(header, 3);
		assertEquals("B", header.getText().toString());

		// touching the bottom of the index bar selects the last section
		ViewGroup frame = (ViewGroup) list.getParent();
		// The list's frame is expected to hold the index bar as its second child.
		IndexBarView bar = (IndexBarView) frame.getChildAt(1);
		// The bar is laid out 30 by 300, so y 299 is its bottom pixel and falls in the last of
		// sections A, B, Z.
		bar.layout(0, 0, 30, 300);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 299, 0));
		// The list gets a real 480 by 120 size so the selection made by the touch takes effect on
		// layout; position 4 is header Z.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 120);
		assertEquals(4, list.getFirstVisiblePosition());

		// typing filters by name
		((EditText) act.findViewById(R.id.search_view)).setText("al");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("[A, Alice]", titles(list).toString());

		// a friend opens the person's page
		click(list, 1);
		MyFriendsDetailAct d = next(act, MyFriendsDetailAct.class);
		// The page counts as loaded once the signature field shows the friend's text.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.friends_user_info_signature).equals("Alice"));
	}

	@Test
	public void twoUsersBefriendEachOtherBySearch() throws Exception {
		User a = newUser("Amy"), b = newUser("Ben");
		login(a.phone, PASSWORD);
		MyFriendsAct friends = myFriends(mine());
		// The view with id -1002 is expected to open the search screen, as next asserts.
		friends.findViewById(-1002).performClick();
		MyFriendAddAct add = next(friends, MyFriendAddAct.class);
		ListView list = add.findViewById(R.id.search_listview);

		// A miss sets no adapter; only the toast text is checked.
		search(add, "no such name at all");
		assertEquals("没有找到相关的用户", ShadowToast.getTextOfLatestToast());
		search(add, b.name);
		View row = row(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(b.name, text(row, R.id.row_title));
		// Before any request the row's button offers to add.
		assertEquals("添 加", text(row, R.id.tv_add_result));
		row.findViewById(R.id.tv_add_result).performClick();
		waitFor(() -> text(row(list, 0), R.id.tv_add_result).equals("等待验证"));
		// Searching again by phone rebuilds the row from the server, so the pending label shows
		// the request was stored, not just redrawn.
		search(add, b.phone);
		assertEquals("等待验证", text(row(list, 0), R.id.tv_add_result));

		loggedOut();
		login(b.phone, PASSWORD);
		friends = myFriends(mine());
		View head = friends.findViewById(R.id.myFriends_item_newFriends_count);
		// The new-friends badge is set after the list loads, so the test waits for it before
		// reading the count.
		waitFor(() -> head.getVisibility() == View.VISIBLE);
		assertEquals("1", text(friends.getWindow().getDecorView(), R.id.myFriends_item_newFriends_count));
		friends.findViewById(-1002).performClick();
		add = search(next(friends, MyFriendAddAct.class), a.phone);
		ListView found = add.findViewById(R.id.search_listview);
		// Because the other user asked first, the same button now offers to agree instead of to
		// add.
		assertEquals("同意添加", text(row(found, 0), R.id.tv_add_result));
		row(found, 0).findViewById(R.id.tv_add_result).performClick();
		waitFor(() -> text(row(found, 0), R.id.tv_add_result).equals("已接受"));

		// both now list each other, in the recent group
		ListView mine = myFriends(mine()).findViewById(R.id.list_view);
		waitFor(() -> mine.getAdapter().getCount() == 2);
		assertEquals("[最近添加的好友, " + a.name + "]", titles(mine).toString());
		loggedOut();
		login(a.phone, PASSWORD);
		ListView hers = myFriends(mine()).findViewById(R.id.list_view);
		waitFor(() -> hers.getAdapter().getCount() == 2);
		assertEquals("[最近添加的好友, " + b.name + "]", titles(hers).toString());
	}

	@Test
	public void newFriendAcceptedAndOpened() throws Exception {
		User a = newUser("Cat"), b = newUser("Dan");
		// The request is sent straight through the server API, so only the receiving side's
		// screens are driven.
		content("friend/add", "client_id", a.clientId, "des_user_id", b.id);
		login(b.phone, PASSWORD);
		MyFriendsAct friends = myFriends(mine());
		View head = friends.findViewById(R.id.myFriends_item_newFriends_count);
		waitFor(() -> head.getVisibility() == View.VISIBLE);
		assertEquals("1", text(friends.getWindow().getDecorView(), R.id.myFriends_item_newFriends_count));
		// The head of the friends list opens the new-friends screen that the badge counts for.
		friends.findViewById(R.id.friends_head).performClick();
		MyNewFriendsAct act = next(friends, MyNewFriendsAct.class);
		ListView list = act.findViewById(R.id.lv_unknown_friends_list);
		waitFor(() -> list.getAdapter() != null);
		View row = row(list, 0);
		assertEquals(a.name, text(row, R.id.row_title));
		// The description is the sender's name followed by a fixed phrase.
		assertEquals(a.name + "添加您为好友", text(row, R.id.new_Friends_gram_Description));
		assertEquals("同意添加", text(row, R.id.tv_add_result));
		row.findViewById(R.id.tv_add_result).performClick();
		waitFor(() -> text(row(list, 0), R.id.tv_add_result).equals("已接受"));

		// After accepting, the same row opens the person's page.
		click(list, 0);
		MyFriendsDetailAct d = next(act, MyFriendsDetailAct.class);
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.friends_user_info_signature).equals(a.name));
		d.findViewById(R.id.invite_drunk_friends).performClick();
		next(d, ReleaseBarGameAAct.class); // friends: invite to a new game

		// The new-friends screen offers the same route to the search screen through the view with
		// id -1002.
		act.findViewById(-1002).performClick();
		next(act, MyFriendAddAct.class);
	}

	@Test
	public void personPageAddsWaitsRemovesAndOpens() throws Exception {
		User me = newUser("Eve"), her = newUser("Fay"), him = newUser("Gus");
		// An 8 by 8 PNG is written to a temp file and uploaded four times as her album.
		File png = File.createTempFile("album", ".png");
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
		for (int i = 0; i < 4; i++) content("user/album/upload", "client_id", her.clientId, "filename", png);
		String game = newGame(her, "1");
		newGame(him, "1");
		login(me.phone, PASSWORD);

		// one with no album pictures still shows games
		MyFriendsDetailAct d = page(him);
		assertEquals(View.GONE, d.findViewById(R.id.myself_pic_0).getVisibility());
		assertEquals(1, ((ListView) d.findViewById(R.id.listView_bargame)).getAdapter().getCount());
		// asked through the dialog of the invite button
		d.findViewById(R.id.invite_drunk_friends).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.report_confirm).performClick();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.fllew_status).equals("等待验证"));

		MyFriendsDetailAct p = page(her);
		View v = p.getWindow().getDecorView();
		assertEquals("女", text(v, R.id.friends_user_info_sex));
		assertEquals("0", text(v, R.id.tv_unfriends_num));
		assertEquals("1", text(v, R.id.tv_unbargrame_num));
		// The last picture slot is expected to show the album count, 4.
		assertEquals("4", text(v, R.id.myself_pic_4));
		assertEquals(View.VISIBLE, p.findViewById(R.id.myself_pic_0).getVisibility());
		ListView games = p.findViewById(R.id.listView_bargame);
		assertEquals(1, games.getAdapter().getCount());
		click(games, 0);
		// A game row starts its detail with her game's id as an int extra.
		assertEquals(Integer.parseInt(game), shadowOf(p).getNextStartedActivity().getIntExtra("bar_game_id", 0));
		p.findViewById(R.id.myself_pic_0).performClick();
		Intent album = shadowOf(p).getNextStartedActivity();
		assertEquals(MyPicAct.class.getName(), album.getComponent().getClassName());
		assertEquals(her.id, album.getStringExtra("user_id"));
		// MyPicAct is built from the intent the picture started, and the TextView children of its
		// view 5001 are collected to check there is exactly one title.
		ViewGroup bar = org.robolectric.Robolectric.buildActivity(MyPicAct.class, album).setup().get().findViewById(5001);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof TextView) shown.add(((TextView) bar.getChildAt(i)).getText().toString());
		assertEquals("[" + her.name + "相册]", shown.toString()); // one title, no stale one under it

		// add, wait for her, then remove
		assertEquals("+好友", text(v, R.id.fllew_status));
		p.findViewById(R.id.fllew_status).performClick();
		waitFor(() -> text(v, R.id.fllew_status).equals("等待验证"));
		// While pending, the status can't be tapped again.
		assertFalse(p.findViewById(R.id.fllew_status).isClickable());
		p.findViewById(R.id.invite_drunk_friends).performClick();
		// Inviting while the request is pending gives this toast instead of the dialog.
		assertEquals("对方还没有同意您的添加\n好友请求，不要着急", ShadowToast.getTextOfLatestToast());
		// She agrees through the server API, so the next page shows them as friends.
		content("friend/agree", "client_id", her.clientId, "des_user_id", me.id);
		MyFriendsDetailAct f = page(her);
		// Between friends the status text is empty.
		assertEquals("", text(f.getWindow().getDecorView(), R.id.fllew_status));
		f.findViewById(R.id.fllew_status).performClick();
		// The removal button of the dialog is the view with id choose_album.
		Button remove = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.choose_album);
		assertEquals("解除好友关系", remove.getText().toString());
		remove.performClick();
		waitFor(() -> text(f.getWindow().getDecorView(), R.id.fllew_status).equals("+好友"));
		// A freshly opened page confirms the removal reached the server.
		assertEquals("+好友", text(page(her).getWindow().getDecorView(), R.id.fllew_status));
	}

	@Test
	public void inviteTappedOnAPageThatDidNotLoad() {
		login(newUser("Hue").phone, PASSWORD);
		// Opened directly with a user id the server does not know.
		MyFriendsDetailAct d = org.robolectric.Robolectric.buildActivity(MyFriendsDetailAct.class,
				new Intent().putExtra("user_id", "987654321")).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The page's progress dialog closes once the lookup has failed.
		waitFor(() -> !progress.isShowing()); // the server knows no such user
		d.findViewById(R.id.invite_drunk_friends).performClick();
		// Inviting on the unloaded page starts nothing and opens no dialog: the progress dialog is
		// still the latest.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	/** A person's page, reached from the search screen as a user does. */
	static MyFriendsDetailAct page(User u) {
		// A bare MyFriendAddAct, not reached from MainAct; searching by phone leaves the wanted
		// user as the single row 0.
		MyFriendAddAct add = org.robolectric.Robolectric.buildActivity(MyFriendAddAct.class).setup().get();
		ListView list = search(add, u.phone).findViewById(R.id.search_listview);
		click(list, 0);
		MyFriendsDetailAct d = next(add, MyFriendsDetailAct.class);
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.friends_user_info_signature).equals(u.name));
		return d;
	}
}
