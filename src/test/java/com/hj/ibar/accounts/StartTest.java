/*
 * Covers the app's start and its main screen. LoadingAct, launched as from the home screen,
 * restores the session kept in prefs and records the screen size in LData. It opens GuideAct on
 * the first start and MainAct on the next, and GuideAct's last page opens MainAct. MainAct
 * switches four tabs through its bottom bar, asks for a login before the cart and me tabs, shows
 * the me tab's red tip from APP_INIT, and exits on a second quick back press. ConfigAct opens
 * HelpAct's two pages.
 */
package com.hj.ibar.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.ConfigAct;
import com.hj.ibar.activity.GuideAct;
import com.hj.ibar.activity.HelpAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.data.LData;
import com.hj.ibar.frament.BarFra;
import com.hj.ibar.frament.BarGameFra;
import com.hj.ibar.frament.MySelfFra;
import com.hj.ibar.frament.ShoppingCartFra;
import com.hj.ibar.utils.http.AbHttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Issue 5: the start (LoadingAct, GuideAct), MainAct's four tabs, and Help. */
public class StartTest extends AppTest {

	@Test
	public void startRestoresTheSessionAndOpensTheGuideFirstThenMain() {
		login("13800000004", PASSWORD);
		String clientId = LData.CLIENT_ID, userId = LData.USER_ID;
		loggedOut(); // a new process: only the prefs are left
		// These values differ from the display's, so the later asserts show that LoadingAct
		// overwrote them from the display metrics.
		LData.WIDTH = 640;
		LData.HEIGHT = 0;

		LoadingAct first = start();
		// On the first start LoadingAct opens GuideAct. The second start below opens MainAct
		// instead, so the first start must have recorded that the guide was shown.
		assertEquals(GuideAct.class.getName(), next(first));
		assertEquals(clientId, LData.CLIENT_ID);
		assertEquals(clientId, AbHttpUtil.getInstance(first).getClient().mPostHeader.get("clientid"));
		assertEquals(userId, LData.USER_ID);
		assertFalse(LData.APP_INIT.getCity_list().isEmpty());
		assertEquals(first.getResources().getDisplayMetrics().widthPixels, LData.WIDTH);
		assertEquals(first.getResources().getDisplayMetrics().heightPixels, LData.HEIGHT);
		assertFalse(first.getSharedPreferences("guide_info", Context.MODE_PRIVATE).getString("kefu_phone", "").isEmpty());

		LoadingAct again = start();
		assertEquals(MainAct.class.getName(), next(again));
	}

	private static String next(Activity from) {
		// Robolectric removes the start it returns, so each call sees the next recorded start.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private LoadingAct start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoadingAct act = Robolectric.buildActivity(LoadingAct.class, launch).setup().get();
		// LoadingAct finishes after choosing where to go, so waiting for that ensures its next
		// start has been recorded.
		waitFor(() -> act.isFinishing());
		return act;
	}

	@Test
	public void guidesLastPageOpensMain() {
		GuideAct guide = Robolectric.buildActivity(GuideAct.class).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guide_img)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Clicking the first page does nothing; it takes the last page to lead on.
		currentPage(pager).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		pager.setCurrentItem(2, false);
		// Idling the main looper lets the pager lay out the new page, so currentPage finds it at
		// the scroll position.
		shadowOf(Looper.getMainLooper()).idle();
		currentPage(pager).performClick();
		assertEquals(MainAct.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page shown is the child whose left edge equals the pager's scroll offset. This
			// is how it is told apart from the off-screen pages the pager also keeps as children.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void fourTabsTheCartAndMeAskForALogin() {
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		MainAct main = c.get();
		ViewGroup bar = main.getBottomBar();
		assertTrue(tab(main) instanceof BarFra);
		// Bar index 1, the bars tab, is checked at start.
		assertChecked(bar, 1, R.drawable.bt_jiuba_checked);
		click(bar, 0);
		assertTrue(tab(main) instanceof BarGameFra);
		assertChecked(bar, 0, R.drawable.bt_youju_checked);

		// Index 3, the me tab, also asks for a login; its recorded start is read here to clear it
		// before the cart click.
		click(bar, 3);
		assertEquals(LoginMainAct.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(bar, 2);
		IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginMainAct.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(2008, toLogin.requestCode);
		// Without a login, the tab stays on the previous fragment.
		assertTrue(tab(main) instanceof BarGameFra);
		login("13800000004", PASSWORD);
		// Returning OK under request code 2008 after a real login makes MainAct switch to the cart
		// tab that was asked for, and the game tab goes back to its normal icon.
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab(main) instanceof ShoppingCartFra);
		assertChecked(bar, 2, R.drawable.bt_jiudan_checked);
		assertChecked(bar, 0, R.drawable.bt_youju_normal);

		// the me tab's red tip follows APP_INIT.is_message
		View item = bar.getChildAt(3);
		LData.APP_INIT.setIs_message("1");
		// The tip is refreshed on resume, so pausing and resuming re-reads is_message: "1" shows
		// it and "0" hides it.
		c.pause().resume();
		View tip = ((ViewGroup) item).getChildAt(1);
		assertEquals(View.VISIBLE, tip.getVisibility());
		LData.APP_INIT.setIs_message("0");
		c.pause().resume();
		assertEquals(View.GONE, tip.getVisibility());

		click(bar, 3);
		assertTrue(tab(main) instanceof MySelfFra);
		assertChecked(bar, 3, R.drawable.bt_wode_checked);
	}

	private static Fragment tab(MainAct main) {
		return main.getSupportFragmentManager().findFragmentById(main.getContent().getId());
	}

	private static void click(ViewGroup bar, int index) {
		bar.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertChecked(ViewGroup bar, int index, int drawable) {
		// Each bar item holds its icon under view id 101, and the icon's resource id tells the
		// checked drawable from the normal one.
		assertEquals(drawable, resId((ImageView) bar.getChildAt(index).findViewById(101)));
	}

	private static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		SecurityManager none = System.getSecurityManager();
		// This security manager allows everything but turns System.exit into a SecurityException,
		// so the test sees the exit code without ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Waiting past two seconds makes the next press count as a first one again, so it
			// shows the toast instead of exiting.
			Thread.sleep(2100);
			// Resetting the toasts ensures the next assertion sees a new toast, not the first one.
			ShadowToast.reset();
			assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// This third press comes within two seconds of the second, so it should call
			// System.exit(0) and throw; reaching the next line means the app stayed open.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("stayed");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
	}

	@Test
	public void helpHasTwoPages() {
		login("13800000004", PASSWORD);
		ConfigAct config = Robolectric.buildActivity(ConfigAct.class).setup().get();
		config.findViewById(R.id.config_help).performClick();
		HelpAct help = Robolectric.buildActivity(HelpAct.class, shadowOf(config).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) help.findViewById(R.id.help_img)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(R.drawable.help_bar, resId((ImageView) currentPage(pager)));
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.help_share, resId((ImageView) currentPage(pager)));
	}
}
