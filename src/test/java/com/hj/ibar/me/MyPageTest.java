/*
 * Tests MainAct's me tab, the avatar changed through the gallery or camera and the crop screen,
 * and the recommended-apps page, against the server. started is the shared probe. It clicks a view
 * and reduces the started intent to one string, either the screen's short class name plus its
 * extras or an action plus data, so each entry's target is a single comparison. The tests seed a
 * fresh user's profile, a friend request and a cart through server calls, then check the page's
 * texts and badges. They compare the entries with and without a login. They download the uploaded
 * avatar to check its size and colour, and they run the page with a session the server rejects.
 * Native graphics mode is used where real pixels are inspected.
 */
package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.hj.ibar.R;
import com.hj.ibar.activity.AppAct;
import com.hj.ibar.activity.ConfigAct;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.UserInfoAct;
import com.hj.ibar.data.LData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** Issue 10, jobs 1, 2 and 5: my page in MainAct's me tab, the avatar changed from it, the recommended apps. */
public class MyPageTest extends MeTest {

	/** Clicks the view and answers what it started: the screen's class, or the action and data. */
	static String started(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("nothing started by " + id, i != null);
		// An intent with no component, such as a dial, is reported as action plus data; otherwise
		// the extras' Bundle text is used, or "null" when there are none.
		return i.getComponent() == null ? i.getAction() + " " + i.getData()
				: i.getComponent().getShortClassName() + " " + i.getExtras();
	}

	@Test
	public void myPageShowsProfileCountsAndRedDotsAndOpensItsEntries() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		// A second registered user logs in straight through the server, and its client_id sends
		// this user a friend request.
		String other = content("user/login", "phone", newUser(), "password", hash(PASSWORD)).getString("client_id");
		content("friend/add", "client_id", other, "des_user_id", LData.USER_ID);
		content("shopCart/add", "client_id", LData.CLIENT_ID, "bar_goods_id", "1");
		// Sex "1" is expected to show as 女, and the birth date as "05-12" and 金牛座.
		content("user/info/update", "client_id", LData.CLIENT_ID, "name", "夜猫子", "sex", "1", "birth", "1990-05-12",
				"description", "只喝啤酒", "is_image", "2");

		MainAct main = meTab().get();
		waitFor(() -> text(main, R.id.myself_user_info_name).equals("夜猫子"));
		assertEquals("只喝啤酒", text(main, R.id.myself_user_info_signature));
		assertEquals("05-12", text(main, R.id.myself_user_info_brithday));
		assertEquals("女", text(main, R.id.myself_user_info_sex));
		assertEquals("金牛座", text(main, R.id.myself_user_info_constellations));
		// Friend, game and album counts are all 0, since nothing was accepted, published or
		// uploaded.
		assertEquals("0 0 0", text(main, R.id.myFriends_friendsCount) + " " + text(main, R.id.myGames_gamesCount) + " "
				+ text(main, R.id.myAlbum_albumCount));
		// the friend request: a new friend and an unread message; the drink: the cart
		assertEquals("1", text(main, R.id.myself_friends_tip));
		// The friend request lights the friends and message badges and the cart item lights the
		// cart badge; the four order badges stay hidden because there are no orders.
		assertTrue(shown(main, R.id.myself_friends_tip) && shown(main, R.id.myself_message_tip)
				&& shown(main, R.id.myself_cart_tip));
		assertTrue(!shown(main, R.id.myself_pay_count) && !shown(main, R.id.myself_service_count)
				&& !shown(main, R.id.myself_distribution_count) && !shown(main, R.id.myself_finish_count));
		// the me page's own init may answer after its profile does
		waitFor(() -> "1".equals(LData.APP_INIT.getIs_message()));

		// Each click toggles the order detail block.
		main.findViewById(R.id.myself_order).performClick();
		assertTrue(shown(main, R.id.myself_order_detail));
		main.findViewById(R.id.myself_order).performClick();
		assertTrue(!shown(main, R.id.myself_order_detail));

		assertEquals(".activity.MessageAct null", started(main, R.id.myself_message));
		assertEquals(".activity.MyBarGameAct null", started(main, R.id.myself_magement));
		assertEquals(".activity.MyFriendsAct null", started(main, R.id.myself_friends));
		assertEquals(".activity.MyPicAct null", started(main, R.id.myself_pic));
		main.findViewById(R.id.myself_app).performClick();
		AppAct apps = next(main, AppAct.class);
		// The WebView must load the recommend_url that the server's init returns.
		assertEquals(content("user/init", "client_id", LData.CLIENT_ID).getString("recommend_url"),
				shadowOf((WebView) apps.findViewById(R.id.app_web)).getLastLoadedUrl());
		assertTrue(started(main, R.id.myself_user_info_edit).startsWith(".activity.UserInfoAct"));
		assertEquals(".activity.ConfigAct Bundle[{push_status=0}]", started(main, R.id.myself_cfg));
		int[] orders = { R.id.rl_pay_pay_ll1, R.id.myself_red_service, R.id.rl_pay_pay_ll3, R.id.myself_red_finish };
		// The four order entries open OrderAct with status 1 to 4, in this order.
		for (int i = 0; i < 4; i++) {
			assertEquals(".activity.OrderAct Bundle[{status=" + (i + 1) + "}]", started(main, orders[i]));
		}
		// The service entry dials a fixed number instead of opening a screen.
		assertEquals(Intent.ACTION_DIAL + " tel:4008001234", started(main, R.id.rl_pay_pay_ll5));
	}

	@Test
	public void loggedOutTheEntriesOpenLoginButSettingsAndTheServiceLineDoNot() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		ActivityController<MainAct> c = meTab();
		MainAct main = c.get();
		waitFor(() -> text(main, R.id.myself_user_info_name).length() > 0);

		// log out in the settings, then come back to the page
		main.findViewById(R.id.myself_cfg).performClick();
		// Main is paused while ConfigAct, built from main's started intent, is in front.
		c.pause();
		ConfigAct config = Robolectric.buildActivity(ConfigAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		config.findViewById(R.id.config_logout).performClick();
		config.findViewById(-1001).performClick();
		c.resume();
		// After logout, resuming main hides the name and makes the friends and games row
		// invisible.
		waitFor(() -> !shown(main, R.id.myself_user_info_name));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_friends_bargrame).getVisibility());

		int[] gated = { R.id.myself_icon2, R.id.myself_order, R.id.myself_message, R.id.myself_magement, R.id.myself_friends,
				R.id.myself_pic, R.id.myself_user_info_edit, R.id.myself_red_pay, R.id.rl_pay_pay_ll2,
				R.id.myself_red_distribution, R.id.rl_pay_pay_ll4 };
		// Every gated entry opens LoginMainAct with no extras.
		for (int id : gated) assertEquals(".activity.LoginMainAct null", started(main, id));
		// Settings and the service line stay open without a login.
		assertEquals(".activity.ConfigAct Bundle[{push_status=0}]", started(main, R.id.myself_cfg));
		assertEquals(Intent.ACTION_DIAL + " tel:4008001234", started(main, R.id.myself_red_custom_service));
	}

	static String avatar() {
		// This is the server's current avatar URL, an empty string before any upload.
		return content("user/info", "client_id", LData.CLIENT_ID).getJSONObject("user").getString("img_url");
	}

	static Bitmap fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theAvatarChangesFromTheGalleryAndTheCameraThroughTheCropScreen() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		ActivityController<MainAct> c = meTab();
		MainAct main = c.get();
		waitFor(() -> text(main, R.id.myself_user_info_name).length() > 0);
		assertEquals("", avatar());

		// gallery: an 800x600 picture, cropped to the screen's width
		main.findViewById(R.id.myself_icon2).performClick();
		// The test picks an 800x600 red picture.
		pickAndCrop(c, photo("picked.jpg", 800, 600, Color.RED));
		waitFor(() -> !avatar().isEmpty());
		String first = avatar();
		Bitmap up = fetch(first);
		assertEquals(LData.WIDTH, up.getWidth());
		// The height keeps the 800:600 ratio, so a width of 320 gives 240; a tolerance of 1 allows
		// for rounding.
		assertEquals(LData.WIDTH * 600 / 800, up.getHeight(), 1);
		// The centre pixel must still be red after scaling and the JPEG round trip.
		assertTrue(Color.red(up.getPixel(up.getWidth() / 2, up.getHeight() / 2)) > 200);

		// camera: the shot is written where the page asked, a blue one this time
		waitFor(() -> text(main, R.id.myself_user_info_name).length() > 0);
		main.findViewById(R.id.myself_icon2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		ShadowActivity.IntentForResult shoot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		// The camera target path is taken from EXTRA_OUTPUT, and the blue 600x800 JPEG is moved
		// there as the shot.
		File shot = new File(((Uri) shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		c.pause();
		assertTrue(photo("shot.jpg", 600, 800, Color.BLUE).renameTo(shot));
		// The result intent is empty, as with a camera writing to EXTRA_OUTPUT, so the page must
		// use the path it chose itself.
		shadowOf(main).receiveResult(shoot.intent, Activity.RESULT_OK, new Intent());
		crop(c);
		// The upload is done once the server's URL differs from the first avatar's.
		waitFor(() -> !avatar().equals(first));
		Bitmap up2 = fetch(avatar());
		assertTrue(Color.blue(up2.getPixel(up2.getWidth() / 2, up2.getHeight() / 2)) > 200);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCropScreenOutlivesAStopAndARotatedShortPictureGetsTheWholeBox() throws Exception {
		startApp();
		// 640x400 is decoded at 320x200, shorter than the 320x470 box; turned, it is 320x512
		File picked = photo("short.jpg", 2 * LData.WIDTH, 400, Color.RED);
		ActivityController<CropImageAct> c = Robolectric.buildActivity(CropImageAct.class,
				new Intent().putExtra("PATH", picked.getPath())).setup();
		CropImageAct crop = c.get();
		View screen = crop.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		screen.draw(canvas);
		// another app comes in front, then the user comes back
		c.pause().stop().restart().start().resume();
		// The decor view is drawn again after the lifecycle round, and again after rotating,
		// before OK.
		screen.draw(canvas);
		crop.findViewById(R.id.rotateRight).performClick();
		screen.draw(canvas);
		crop.findViewById(R.id.okBtn).performClick();
		Bitmap cut = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("PATH"));
		assertEquals(LData.WIDTH, cut.getWidth());
		// The cut must fill the whole WIDTH x HEIGHT box.
		assertEquals(LData.HEIGHT, cut.getHeight());
	}

	@Test
	public void withTheProfileNotLoadedEditAndSaveDoNotCrashAndANewAvatarWaitsForIt() throws Exception {
		startApp();
		// a session the server no longer knows: the profile does not load
		LData.CLIENT_ID = "expired";
		ActivityController<MainAct> c = meTab();
		MainAct main = c.get();
		// The rejected session shows a tip dialog, detected by its title view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_title) != null);
		// The edit entry must still open UserInfoAct without a loaded profile.
		assertTrue(started(main, R.id.myself_user_info_edit).startsWith(".activity.UserInfoAct"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		main.findViewById(R.id.myself_icon2).performClick();
		// An avatar is picked and cropped while no profile is loaded.
		pickAndCrop(c, photo("picked.jpg", 800, 600, Color.RED));
		// logged in again: the page loads the profile, then sends the new avatar
		login(newUser(), PASSWORD);
		// After a real login, pause and resume load the profile, and the pending avatar then
		// reaches the server.
		c.pause().resume();
		waitFor(() -> !avatar().isEmpty());

		// UserInfoAct is then opened with the rejected session again.
		LData.CLIENT_ID = "expired";
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_title) != null);
		// No assertion follows: this click must simply run without throwing while the profile is
		// missing.
		info.findViewById(-1002).performClick();
	}
}
