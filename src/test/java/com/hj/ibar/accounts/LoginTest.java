/*
 * Drives the two login screens under Robolectric. LoginMainAct opens RegistAAct or LoginAct for a
 * result and finishes when LoginAct returns OK, when the view with id -1002 is clicked, or on the
 * back key. LoginAct enables its button once both fields are filled, and shows the password clear
 * button while the password field has focus and text. On success it stores the session in LData,
 * in the user_info prefs and in the HTTP client's clientid header.
 */
package com.hj.ibar.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.LoginAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.RegistAAct;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.http.AbHttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, jobs 1 and 2: choose log in or register; log in with phone and password. */
public class LoginTest extends AppTest {

	@Test
	public void chooseLogInOrRegisterSkipOrGoBack() {
		LoginMainAct main = Robolectric.buildActivity(LoginMainAct.class).setup().get();
		main.findViewById(R.id.main_regist_button).performClick();
		// Robolectric records the start instead of launching RegistAAct, so the result is fed back
		// by hand through receiveResult.
		IntentForResult regist = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RegistAAct.class.getName(), regist.intent.getComponent().getClassName());
		assertEquals(2000, regist.requestCode);
		// A cancelled registration must leave the chooser open so the user can pick again.
		shadowOf(main).receiveResult(regist.intent, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());

		main.findViewById(R.id.main_lgoin_button).performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2003, login.requestCode);
		// An OK from LoginAct makes the chooser finish and pass OK on to its own opener.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());

		LoginMainAct skip = Robolectric.buildActivity(LoginMainAct.class).setup().get();
		skip.findViewById(-1002).performClick();
		assertTrue(skip.isFinishing());

		LoginMainAct back = Robolectric.buildActivity(LoginMainAct.class).setup().get();
		// onKeyDown must report the key as handled, and the screen must finish with
		// RESULT_CANCELED.
		assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void logInKeepsTheSession() {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		EditText name = (EditText) act.findViewById(R.id.login_name);
		EditText password = (EditText) act.findViewById(R.id.login_password);
		View login = act.findViewById(R.id.login_login_button);
		View clear = act.findViewById(R.id.login_delete_password_button);
		assertFalse(login.isEnabled());
		name.setText("13800000002");
		// A name alone is not enough; the button also needs a password.
		assertFalse(login.isEnabled());

		password.requestFocus();
		// Two characters already enable the button, so no longer password is required for it.
		password.setText("12");
		assertTrue(login.isEnabled());
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", password.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertFalse(login.isEnabled());

		password.setText(PASSWORD);
		// Moving focus away hides the clear button even though the password still has text.
		name.requestFocus();
		assertEquals(View.GONE, clear.getVisibility());
		login.performClick();
		waitFor(() -> act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// All three session values come from the successful login. The same CLIENT_ID must reach
		// both the prefs and the POST header, so that later requests carry the session.
		assertNotNull(LData.CLIENT_ID);
		assertNotNull(LData.USER_ID);
		assertNotNull(LData.APP_INIT);
		assertEquals(LData.CLIENT_ID,
				act.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_info", null));
		assertEquals(LData.CLIENT_ID, AbHttpUtil.getInstance(act).getClient().mPostHeader.get("clientid"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.login_name)).setText("13800000002");
		((EditText) act.findViewById(R.id.login_password)).setText("654321");
		act.findViewById(R.id.login_login_button).performClick();
		// The server's answer arrives asynchronously, so the test waits for the toast before
		// reading it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		// A refused login must leave no session behind.
		assertNull(LData.CLIENT_ID);
	}
}
