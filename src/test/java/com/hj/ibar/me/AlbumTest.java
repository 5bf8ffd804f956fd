/*
 * Tests the user's album grid and its picture detail screen against the server. Three helpers
 * serve the tests. album reads the album straight from the server. upload seeds it with n copies
 * of one green JPEG. tiles counts the grid's tiles. The tests check paging with 12 tiles to a
 * page, uploads through the shared pick-and-crop helpers, likes and deletes on the detail screen
 * with its "position/total" counter, and no repeated tiles after coming back from page 2. Every
 * test logs in a freshly registered user, so its album starts empty and the counts are exact.
 */
package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.Gallery;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.hj.ibar.R;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MyPicAct;
import com.hj.ibar.activity.MyPicDetailAct;
import com.hj.ibar.bean.res.UserAlbumBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Issue 10, job 4: my album, MyPicAct, and its pictures, MyPicDetailAct. */
public class AlbumTest extends MeTest {

	/**
	 * Page 1 with a page size of 100 returns every picture of these small albums; the tests treat
	 * index 0 as the newest.
	 */
	static JSONArray album() {
		return content("user/album/list", "client_id", LData.CLIENT_ID, "user_id", LData.USER_ID, "page", "1", "page_size",
				"100").getJSONArray("user_album_list");
	}

	static void upload(int n) throws Exception {
		File f = photo("album.jpg", 200, 200, Color.GREEN);
		// The same file is sent n times, and each upload becomes its own album entry.
		for (int i = 0; i < n; i++) content("user/album/upload", "client_id", LData.CLIENT_ID, "filename", f);
	}

	static int tiles(MyPicAct act) {
		GridView grid = (GridView) act.findViewById(R.id.gallery_pic);
		// Before the first load the grid has no adapter; that counts as 0 so waitFor can keep
		// polling.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	@Test
	public void gridPagesAndUploadsThroughTheCropScreen() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		upload(12);
		MainAct main = meTab().get();
		main.findViewById(R.id.myself_pic).performClick();
		ActivityController<MyPicAct> c = Robolectric.buildActivity(MyPicAct.class, shadowOf(main).getNextStartedActivity())
				.setup();
		MyPicAct act = c.get();
		// Twelve uploads exactly fill page 1. With pictures present, the top upload button shows
		// and the centre one is hidden.
		waitFor(() -> tiles(act) == 12);
		assertTrue(shown(act, R.id.img_top_upload) && !shown(act, R.id.img_center_upload));

		// upload a 13th from the gallery: picked, cropped, sent at once
		act.findViewById(R.id.img_top_upload).performClick();
		// pickAndCrop drives the chooser, the album pick and the crop; the upload follows with no
		// further click.
		pickAndCrop(c, photo("picked.jpg", 640, 480, Color.YELLOW));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, album().size());

		// page 1 again after the upload, then a pull up brings the 13th, and one more finds the end
		AbPullToRefreshView pull = (AbPullToRefreshView) act.findViewById(R.id.myPic_PullToRefreshView);
		// After the upload the grid reloads page 1, so its first tile becomes the newest picture.
		int newest = album().getJSONObject(0).getIntValue("id");
		GridView grid = (GridView) act.findViewById(R.id.gallery_pic);
		waitFor(() -> ((UserAlbumBean.UserAlbumInfo) grid.getAdapter().getItem(0)).getId() == newest);
		// A pull-up brings page 2 with the 13th picture: 12 + 1.
		act.onFooterLoad(pull);
		waitFor(() -> tiles(act) == 13);
		// The next pull-up finds nothing more, shows the end toast and leaves 13 tiles.
		act.onFooterLoad(pull);
		waitFor(() -> act.getString(R.string.tip_bar_game_end).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, tiles(act));
		// A header refresh resets the grid to page 1 alone, 12 tiles.
		act.onHeaderRefresh(pull);
		waitFor(() -> tiles(act) == 12);
	}

	@Test
	public void detailSwipesLikesUnlikesAndDeletes() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		upload(2);
		MyPicAct pics = Robolectric.buildActivity(MyPicAct.class).setup().get();
		waitFor(() -> tiles(pics) == 2);
		GridView grid = (GridView) pics.findViewById(R.id.gallery_pic);
		// Clicking position 0 opens the detail screen on the newest picture, and the counter reads
		// 1/2.
		grid.performItemClick(null, 0, 0);
		MyPicDetailAct act = next(pics, MyPicDetailAct.class);
		assertEquals("1/2", text(act, R.id.pic_tv_img_count));
		assertTrue(shown(act, R.id.pic_img_more));

		// like, then unlike, the newest picture
		int newest = album().getJSONObject(0).getIntValue("id");
		// A like shows the selected button with count 1, and the server records operation_count 1
		// and has_operation 1.
		act.findViewById(R.id.img_btn_normal).performClick();
		waitFor(() -> shown(act, R.id.img_btn_selected));
		assertEquals("1", text(act, R.id.img_btn_selected));
		assertEquals(1, album().getJSONObject(0).getIntValue("operation_count"));
		assertEquals(1, album().getJSONObject(0).getIntValue("has_operation"));
		act.findViewById(R.id.img_btn_selected).performClick();
		waitFor(() -> shown(act, R.id.img_btn_normal));
		assertEquals(0, album().getJSONObject(0).getIntValue("operation_count"));

		// swipe to the second and delete it: one picture is left, and the counter says so
		Gallery gallery = (Gallery) act.findViewById(R.id.pic_gallery_detail);
		// Selecting index 1 moves the counter to 2/2.
		gallery.setSelection(1);
		waitFor(() -> text(act, R.id.pic_tv_img_count).equals("2/2"));
		act.findViewById(R.id.pic_img_more).performClick();
		// In the detail's more menu, the view with the choose_album id is the delete action.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
		// After the second picture is deleted, the counter reads 1/1, the newest remains, and the
		// selection returns to 0.
		waitFor(() -> text(act, R.id.pic_tv_img_count).equals("1/1"));
		assertEquals(1, album().size());
		assertEquals(newest, album().getJSONObject(0).getIntValue("id"));
		assertEquals(0, gallery.getSelectedItemPosition());

		// deleting the last one closes the screen
		act.findViewById(R.id.pic_img_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
		waitFor(() -> act.isFinishing());
		assertEquals(0, album().size());
	}

	@Test
	public void comingBackOnALaterPageShowsEachPictureOnce() throws Exception {
		login(newUser(), PASSWORD);
		// Thirteen uploads leave exactly one picture on page 2.
		upload(13);
		ActivityController<MyPicAct> c = Robolectric.buildActivity(MyPicAct.class).setup();
		MyPicAct act = c.get();
		waitFor(() -> tiles(act) == 12);
		act.onFooterLoad((AbPullToRefreshView) act.findViewById(R.id.myPic_PullToRefreshView));
		waitFor(() -> tiles(act) == 13);
		((GridView) act.findViewById(R.id.gallery_pic)).performItemClick(null, 12, 0);
		// This is the full lifecycle of leaving and returning, after which the grid reloads.
		c.pause().stop().restart().start().resume();
		waitFor(() -> tiles(act) != 13);
		// Only page 1 may remain: 12 tiles, not page 1 added to the 13 already shown.
		assertEquals(12, tiles(act));
	}

	@Test
	public void afterDeletingTheFirstPictureTheScreenHoldsTheNext() throws Exception {
		login(newUser(), PASSWORD);
		upload(2);
		MyPicAct pics = Robolectric.buildActivity(MyPicAct.class).setup().get();
		waitFor(() -> tiles(pics) == 2);
		((GridView) pics.findViewById(R.id.gallery_pic)).performItemClick(null, 0, 0);
		MyPicDetailAct act = next(pics, MyPicDetailAct.class);
		act.findViewById(R.id.pic_img_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
		waitFor(() -> text(act, R.id.pic_tv_img_count).equals("1/1"));
		// The like must reach the picture now shown, the one left, which is album index 0 on the
		// server.
		act.findViewById(R.id.img_btn_normal).performClick();
		waitFor(() -> shown(act, R.id.img_btn_selected));
		assertEquals(1, album().getJSONObject(0).getIntValue("operation_count"));
	}
}
