package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.AppAct;
import com.hj.ibar.activity.ConfigAct;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MessageAct;
import com.hj.ibar.activity.MyBarGameAct;
import com.hj.ibar.activity.MyFriendsAct;
import com.hj.ibar.activity.MyPicAct;
import com.hj.ibar.activity.OrderAct;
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

/** Issue 10, jobs 1 and 2: my page in MainAct's me tab, and changing the avatar from it. */
public class MyPageTest extends MeTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks the view and answers the activity it started. */
	static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("nothing started by " + id, i != null);
		return i;
	}

	static String started(Activity a, int id) {
		Intent i = open(a, id);
		return i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName();
	}

	@Test
	public void myPageShowsProfileCountsAndRedDots() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		String other = content("user/login", "phone", newUser(), "password", hash(PASSWORD)).getString("client_id");
		content("friend/add", "client_id", other, "des_user_id", LData.USER_ID);
		content("shopCart/add", "client_id", LData.CLIENT_ID, "bar_goods_id", "1");
		content("user/info/update", "client_id", LData.CLIENT_ID, "name", "夜猫子", "sex", "1", "birth", "1990-05-12",
				"description", "只喝啤酒", "is_image", "2");

		MainAct main = meTab().get();
		waitFor(() -> text(main, R.id.myself_user_info_name).equals("夜猫子"));
		assertEquals("只喝啤酒", text(main, R.id.myself_user_info_signature));
		assertEquals("05-12", text(main, R.id.myself_user_info_brithday));
		assertEquals("女", text(main, R.id.myself_user_info_sex));
		assertEquals("金牛座", text(main, R.id.myself_user_info_constellations));
		assertEquals("0", text(main, R.id.myFriends_friendsCount));
		assertEquals("0", text(main, R.id.myGames_gamesCount));
		assertEquals("0", text(main, R.id.myAlbum_albumCount));
		// the friend request: a new friend and an unread message; the drink: the cart
		assertTrue(shown(main, R.id.myself_friends_tip));
		assertEquals("1", text(main, R.id.myself_friends_tip));
		assertTrue(shown(main, R.id.myself_message_tip));
		assertTrue(shown(main, R.id.myself_cart_tip));
		assertTrue(!shown(main, R.id.myself_pay_count) && !shown(main, R.id.myself_service_count)
				&& !shown(main, R.id.myself_distribution_count) && !shown(main, R.id.myself_finish_count));
		assertEquals("1", LData.APP_INIT.getIs_message());

		// the order shortcuts fold out and back
		main.findViewById(R.id.myself_order).performClick();
		assertTrue(shown(main, R.id.myself_order_detail));
		main.findViewById(R.id.myself_order).performClick();
		assertTrue(!shown(main, R.id.myself_order_detail));

		assertEquals(".activity.MessageAct", started(main, R.id.myself_message));
		assertEquals(".activity.MyBarGameAct", started(main, R.id.myself_magement));
		assertEquals(".activity.MyFriendsAct", started(main, R.id.myself_friends));
		assertEquals(".activity.MyPicAct", started(main, R.id.myself_pic));
		assertEquals(".activity.AppAct", started(main, R.id.myself_app));
		assertEquals(".activity.UserInfoAct", started(main, R.id.myself_user_info_edit));
		assertEquals(0, open(main, R.id.myself_cfg).getIntExtra("push_status", -1));
		int[] orders = { R.id.rl_pay_pay_ll1, R.id.myself_red_service, R.id.rl_pay_pay_ll3, R.id.myself_red_finish };
		for (int i = 0; i < 4; i++) {
			Intent o = open(main, orders[i]);
			assertEquals(OrderAct.class.getName(), o.getComponent().getClassName());
			assertEquals("" + (i + 1), o.getStringExtra("status"));
		}
		assertEquals(Intent.ACTION_DIAL + " tel:4008001234", started(main, R.id.rl_pay_pay_ll5));
	}

	@Test
	public void loggedOutTheEntriesOpenLoginButTheServiceLineDials() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		ActivityController<MainAct> c = meTab();
		MainAct main = c.get();
		waitFor(() -> shown(main, R.id.myself_user_info_name));

		// log out in the settings, then come back to the page
		Intent cfg = open(main, R.id.myself_cfg);
		c.pause();
		ConfigAct config = Robolectric.buildActivity(ConfigAct.class, cfg).setup().get();
		config.findViewById(R.id.config_logout).performClick();
		config.findViewById(-1001).performClick();
		c.resume();
		waitFor(() -> !shown(main, R.id.myself_user_info_name));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_friends_bargrame).getVisibility());

		int[] gated = { R.id.myself_icon2, R.id.myself_order, R.id.myself_message, R.id.myself_magement, R.id.myself_friends,
				R.id.myself_pic, R.id.myself_user_info_edit, R.id.myself_red_pay, R.id.rl_pay_pay_ll2,
				R.id.myself_red_distribution, R.id.rl_pay_pay_ll4 };
		for (int id : gated) assertEquals(".activity.LoginMainAct", started(main, id));
		assertEquals(".activity.ConfigAct", started(main, R.id.myself_cfg));
		assertEquals(Intent.ACTION_DIAL + " tel:4008001234", started(main, R.id.myself_red_custom_service));
	}

	static String avatar() {
		return content("user/info", "client_id", LData.CLIENT_ID).getJSONObject("user").getString("img_url");
	}

	static Bitmap fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Crops what the crop screen was started with and hands its answer back to the page. */
	static void crop(ActivityController<MainAct> c) {
		ShadowActivity.IntentForResult toCrop = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(CropImageAct.class.getName(), toCrop.intent.getComponent().getClassName());
		CropImageAct crop = Robolectric.buildActivity(CropImageAct.class, toCrop.intent).setup().get();
		waitFor(() -> true);
		// the screen is drawn, which places the selection box on the picture
		View screen = crop.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.findViewById(R.id.okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(c.get()).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		c.resume();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theAvatarChangesFromTheGalleryAndTheCameraThroughTheCropScreen() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		ActivityController<MainAct> c = meTab();
		MainAct main = c.get();
		waitFor(() -> shown(main, R.id.myself_user_info_name));
		assertEquals("", avatar());

		// gallery: an 800x600 picture, cropped to the screen's width
		File picked = photo("picked.jpg", 800, 600, Color.RED);
		main.findViewById(R.id.myself_icon2).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.choose_album).performClick();
		assertTrue(!chooser.isShowing());
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		c.pause();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(c);
		waitFor(() -> !avatar().isEmpty());
		String first = avatar();
		Bitmap up = fetch(first);
		assertEquals(LData.WIDTH, up.getWidth());
		assertEquals(LData.WIDTH * 600 / 800, up.getHeight(), 1);
		assertTrue(Color.red(up.getPixel(up.getWidth() / 2, up.getHeight() / 2)) > 200);

		// camera: the shot is written where the page asked, a blue one this time
		waitFor(() -> shown(main, R.id.myself_user_info_name));
		main.findViewById(R.id.myself_icon2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		ShadowActivity.IntentForResult shoot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		File shot = new File(((Uri) shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		c.pause();
		photo("shot.jpg", 600, 800, Color.BLUE).renameTo(shot);
		shadowOf(main).receiveResult(shoot.intent, Activity.RESULT_OK, new Intent());
		crop(c);
		waitFor(() -> !avatar().equals(first));
		Bitmap up2 = fetch(avatar());
		assertTrue(Color.blue(up2.getPixel(up2.getWidth() / 2, up2.getHeight() / 2)) > 200);
	}
}
