/*
 * Drives the game message board end to end against the server. Each test first creates a game and
 * its comments through direct server calls, then builds MessageBoardAct with that game's id and
 * works its list, input box, menus and pull-to-refresh view. After each action it polls the
 * adapter until the count settles. Screens the board starts, the album and the crop screen, are
 * never run: their results are handed back with receiveResult. The first test covers one long
 * comment, one text post and one photo post. The second covers which page the list shows after a
 * post or a delete once page 2 is loaded, and a board emptied from outside.
 */
package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.MessageBoardAct;
import com.hj.ibar.bean.BarGameComment;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A game's message board (MessageBoardAct with BarGameCommentAdp rows). */
public class MessageBoardTest extends GamesTest {

	@Test
	public void postTextAndAPhotoExpandViewLargeDeleteMineReportAnother() throws Exception {
		// publish answers a JSON object whose game_id names the board that every later call and
		// the activity's extra refer to.
		int id = publish("13800000001", 1, 5, "留言局", 30).getIntValue("game_id");
		// A second user joins and writes the first comment, so the board later holds both the
		// host's own comments and someone else's.
		String other = clientId("13800000004");
		content("game/user/join", "client_id", other, "game_id", id + "");
		StringBuilder lng = new StringBuilder();
		// Repeating the phrase 300 times makes the text long enough that its row folds and shows
		// the expand control.
		for (int i = 0; i < 300; i++) {
			lng.append("很长的留言，");
		}
		// Posted before the screen opens, so the first load finds exactly one comment.
		content("game/comment/add", "client_id", other, "bar_game_id", id + "", "content", lng.toString(), "has_img", "2");
		// The login comes after the server-side setup and before the activity is built, so the
		// board loads as the host.
		login("13800000001", PASSWORD);
		MessageBoardAct act = Robolectric.buildActivity(MessageBoardAct.class,
				new Intent().putExtra("bar_game_id", id)).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.message_board_lv);
		// The list fills asynchronously, so the adapter may still be null when the first checks
		// run.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

		// expand and fold the long comment
		View row = lv.getAdapter().getView(0, null, lv);
		// The row comes straight from the adapter, not from the list's laid-out children; its
		// click handlers still act on this detached view.
		TextView more = (TextView) row.findViewById(R.id.quanwen_tv);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Expanding raises the content's maxLines from 4 to 100 and relabels the control; a second
		// click restores 4.
		more.performClick();
		assertEquals("收起", more.getText().toString());
		assertEquals(100, ((TextView) row.findViewById(R.id.comment_content_tv)).getMaxLines());
		more.performClick();
		assertEquals("全文", more.getText().toString());
		assertEquals(4, ((TextView) row.findViewById(R.id.comment_content_tv)).getMaxLines());

		// text
		((EditText) act.findViewById(R.id.input_box_et)).setText("今晚见");
		// The reloaded list puts the new comment at position 0, so the count goes from 1 to 2.
		act.findViewById(R.id.send_tv).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("今晚见", ((BarGameComment) lv.getAdapter().getItem(0)).getContent());

		// a photo from the album, through the crop screen
		File png = new File(act.getCacheDir(), "board.png");
		// A real 40x40 PNG is written because the album result is handed back as this file's URI
		// and the crop step gets its path.
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		act.findViewById(R.id.upload_photo_iv).performClick();
		// The upload icon opens a chooser dialog, and picking the album starts an activity whose
		// result is faked on the next lines.
		dialogView(R.id.choose_album).performClick();
		Intent album = shadowOf(act).getNextStartedActivity();
		// The album's answer makes the board start the crop screen, which is checked by class
		// name.
		shadowOf(act).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(act).getNextStartedActivity();
		assertEquals(CropImageAct.class.getName(), crop.getComponent().getClassName());
		// The crop result carries the file path under "PATH", and the photo preview area then
		// becomes visible.
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("PATH", png.getPath()));
		assertEquals(View.VISIBLE, act.findViewById(R.id.add_photo_ll).getVisibility());
		((EditText) act.findViewById(R.id.input_box_et)).setText("");
		act.findViewById(R.id.send_tv).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 3);
		BarGameComment photo = (BarGameComment) lv.getAdapter().getItem(0);
		assertTrue(photo.getComment_img_url().startsWith("http"));

		// view it large
		View photoRow = lv.getAdapter().getView(0, null, lv);
		// Tapping the picture opens a dialog whose content's first child is an ImageView.
		photoRow.findViewById(R.id.comment_upload_img).performClick();
		Dialog large = ShadowDialog.getLatestDialog();
		assertTrue(large.isShowing());
		assertTrue(((ViewGroup) large.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
		large.dismiss();
		idle();

		// delete mine
		photoRow.findViewById(R.id.comment_item_modify).performClick();
		// On the user's own comment the menu hides the report button, and deleting the photo post
		// leaves 2 comments.
		assertEquals(View.GONE, dialogView(R.id.b_offence).getVisibility());
		dialogView(R.id.b_delete).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);

		// report another's
		int last = lv.getAdapter().getCount() - 1;
		View theirs = lv.getAdapter().getView(last, null, lv);
		theirs.findViewById(R.id.comment_item_modify).performClick();
		// This is the reverse of the own-comment menu: delete is hidden and report is shown.
		// Confirming the report removes the row, leaving only the text post.
		assertEquals(View.GONE, dialogView(R.id.b_delete).getVisibility());
		dialogView(R.id.b_offence).performClick();
		dialogView(R.id.report_confirm).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("今晚见", ((BarGameComment) lv.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aPostOrADeleteAfterPageTwoShowsPageOneAndAnEmptiedBoardShowsNothing() throws Exception {
		// This test uses its own game so that the paging counts are exact.
		int id = publish("13800000001", 1, 5, "翻页留言局", 30).getIntValue("game_id");
		String host = clientId("13800000001");
		// Eleven comments with 10 to a page put the oldest one alone on page 2.
		for (int i = 1; i <= 11; i++) {
			content("game/comment/add", "client_id", host, "bar_game_id", id + "", "content", "留言" + i, "has_img", "2");
		}
		login("13800000001", PASSWORD);
		MessageBoardAct act = Robolectric.buildActivity(MessageBoardAct.class,
				new Intent().putExtra("bar_game_id", id)).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.message_board_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		AbPullToRefreshView pv = (AbPullToRefreshView) act.findViewById(R.id.message_board_PullToRefreshView);
		// The footer listener is private, so reflection fetches the one the activity registered
		// and calls it the way a pull-up would.
		Field more = AbPullToRefreshView.class.getDeclaredField("mOnFooterLoadListener");
		more.setAccessible(true);
		((AbPullToRefreshView.OnFooterLoadListener) more.get(pv)).onFooterLoad(pv);
		// Page 2 is appended: 10 + 1 = 11.
		waitFor(() -> lv.getAdapter().getCount() == 11);

		// a post reloads page 1, the new comment on top
		((EditText) act.findViewById(R.id.input_box_et)).setText("新留言");
		act.findViewById(R.id.send_tv).performClick();
		// After a post, page 1 replaces the list rather than being appended: the new comment plus
		// the 9 newest old ones makes 10, not 12.
		waitFor(() -> "新留言".equals(((BarGameComment) lv.getAdapter().getItem(0)).getContent()));
		assertEquals(10, lv.getAdapter().getCount());

		// so does a delete after page 2
		((AbPullToRefreshView.OnFooterLoadListener) more.get(pv)).onFooterLoad(pv);
		// Page 2 now holds the two oldest comments, so 10 + 2 = 12.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		// Row 0 is the host's new comment, so its menu offers delete.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.comment_item_modify).performClick();
		dialogView(R.id.b_delete).performClick();
		// Trace: with the new comment gone, page 1 runs from 留言11 down to 留言2, which is 10 rows.
		waitFor(() -> "留言11".equals(((BarGameComment) lv.getAdapter().getItem(0)).getContent())
				&& lv.getAdapter().getCount() == 10);

		// the only comment, deleted by its writer: the board shows none on return
		int lone = publish("13800000001", 1, 5, "一条留言局", 30).getIntValue("game_id");
		content("game/comment/add", "client_id", host, "bar_game_id", lone + "", "content", "唯一", "has_img", "2");
		ActivityController<MessageBoardAct> c = Robolectric.buildActivity(MessageBoardAct.class,
				new Intent().putExtra("bar_game_id", lone)).setup();
		ListView one = (ListView) c.get().findViewById(R.id.message_board_lv);
		waitFor(() -> one.getAdapter() != null && one.getAdapter().getCount() == 1);
		// The delete goes through the server, not the screen, so the list can only notice it by
		// reloading.
		content("game/comment/delete", "client_id", host, "bar_game_comment_id",
				((BarGameComment) one.getAdapter().getItem(0)).getId() + "");
		// Pausing and resuming must reload the list, and the stale row must go, so the count drops
		// from 1 to 0.
		c.pause().resume();
		waitFor(() -> one.getAdapter().getCount() == 0);
	}
}
