/*
 * Walks the whole settings screen in one test, reached from the Me tab's settings entry with a
 * freshly registered account. Each action is checked where its effect lands: push_status on the
 * server, toasts, the next started activity, the DownloadManager request whose id is kept in
 * shared preferences, and LData.CLIENT_ID after logging out and back in. All steps share one
 * ConfigAct, so later checks rely on the state that earlier steps leave. The final pause and
 * resume bring the logout row back to its logged-in label.
 */
package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.ConfigAct;
import com.hj.ibar.activity.FeedbackAct;
import com.hj.ibar.activity.LoginAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.data.LData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 5: the settings and the feedback. */
public class SettingsTest extends MeTest {

	/**
	 * Reads push_status from the server afresh on each call, so waitFor can poll it until the
	 * switch's request has landed.
	 */
	static int pushStatus() {
		return content("user/info", "client_id", LData.CLIENT_ID).getJSONObject("user").getIntValue("push_status");
	}

	@Test
	public void settingsSwitchPushClearCacheOpenPagesSendFeedbackCheckUpdateAndLogOutAndIn() throws Exception {
		startApp();
		String phone = newUser();
		login(phone, PASSWORD);
		MainAct main = meTab().get();
		waitFor(() -> text(main, R.id.myself_user_info_name).length() > 0);
		main.findViewById(R.id.myself_cfg).performClick();
		ActivityController<ConfigAct> c = Robolectric.buildActivity(ConfigAct.class, shadowOf(main).getNextStartedActivity())
				.setup();
		ConfigAct act = c.get();
		CheckBox push = (CheckBox) act.findViewById(R.id.config_message_switch);
		// A new account starts with push switched on, and the update row already offers 1.6.0.
		assertTrue(push.isChecked());
		assertEquals("有新版本 1.6.0", text(act, R.id.config_update_tip));
		assertEquals("退出登录", text(act, R.id.config_logout));

		// Unchecking the switch stores 1 and checking it again stores 0, so push_status 0 goes
		// with push switched on.
		push.performClick();
		waitFor(() -> pushStatus() == 1);
		push.performClick();
		waitFor(() -> pushStatus() == 0);

		act.findViewById(R.id.config_clean_cache).performClick();
		// Clearing the cache asks first. The toast is there right after the ok click, with no
		// wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_ok).performClick();
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.config_help).performClick();
		// getShortClassName is relative to the app's package, hence the leading dot.
		assertEquals(".activity.HelpAct", shadowOf(act).getNextStartedActivity().getComponent().getShortClassName());
		// the feedback: not sent empty, closed once sent
		act.findViewById(R.id.config_feedback).performClick();
		FeedbackAct feedback = next(act, FeedbackAct.class);
		// Sending with empty text gives a toast asking for content and leaves the screen open.
		feedback.findViewById(-1002).performClick();
		assertEquals("请输入返回内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望多些精酿酒吧");
		feedback.findViewById(-1002).performClick();
		// Once the feedback is sent the screen finishes itself; waitFor covers the server round
		// trip.
		waitFor(() -> feedback.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.config_about).performClick();
		assertEquals(".activity.AboutAct", shadowOf(act).getNextStartedActivity().getComponent().getShortClassName());

		// the update: asked, then downloaded by the system
		act.findViewById(R.id.config_update).performClick();
		// Both parts are checked because the latest dialog can still be an earlier one until the
		// update check answers and shows its own.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ask_title) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ask.findViewById(R.id.ask_title)).getText().toString().startsWith("最新新版本：1.6.0\n"));
		ask.findViewById(R.id.ask_ok).performClick();
		ShadowDownloadManager dm = shadowOf((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE));
		// The download id is read from the "downloadcomplete" preferences under the key
		// "refernece", with -1 if nothing was stored. The queued request for that id must point at
		// the app's apk.
		long id = act.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", -1);
		assertEquals("http://client.service.example/download/I_Bar.apk", shadowOf(dm.getRequest(id)).getUri().toString());

		// log out, then in again from the same row
		act.findViewById(R.id.config_logout).performClick();
		// Logging out clears the client id at once and turns the same row into 登录 (log in).
		assertEquals(null, LData.CLIENT_ID);
		assertEquals("登录", text(act, R.id.config_logout));
		// That row now leads through LoginMainAct to LoginAct.
		act.findViewById(R.id.config_logout).performClick();
		LoginMainAct choose = next(act, LoginMainAct.class);
		choose.findViewById(R.id.main_lgoin_button).performClick();
		LoginAct login = next(choose, LoginAct.class);
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login_login_button).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(LData.CLIENT_ID != null);
		// Pausing and resuming ConfigAct is what brings the row back to 退出登录 after the login
		// finished on another screen.
		c.pause().resume();
		assertEquals("退出登录", text(act, R.id.config_logout));
	}
}
