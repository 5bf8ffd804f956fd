/*
 * Resets a password through LoginAct's forgotten-password link and then ResetPasswordAAct, BAct
 * and CAct, each opened for a result with request codes taken from LData. A number the server does
 * not know stops at the tip dialog, and a mismatched confirmation keeps the old password. In both
 * tests, the login at the end checks which password the server holds.
 */
package com.hj.ibar.accounts;

import static com.hj.ibar.accounts.RegistTest.started;
import static com.hj.ibar.accounts.RegistTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.LoginAct;
import com.hj.ibar.activity.ResetPasswordAAct;
import com.hj.ibar.activity.ResetPasswordBAct;
import com.hj.ibar.activity.ResetPasswordCAct;
import com.hj.ibar.data.LData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, job 4: reset a forgotten password from LoginAct, A (phone) → B (code) → C (new password). */
public class ResetPasswordTest extends AppTest {

	@Test
	public void resetAForgottenPassword() throws Exception {
		String phone = newUser("u", 0, "old123").getString("phone");
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.login_forget_password_tip).performClick();
		Intent toA = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ResetPasswordAAct.class.getName(), toA.getComponent().getClassName());

		ResetPasswordAAct a = Robolectric.buildActivity(ResetPasswordAAct.class, toA).setup().get();
		EditText et_phone = (EditText) a.findViewById(R.id.regist_phone);
		// A new, unused number must be refused with the not-registered tip and no next screen.
		et_phone.setText(newPhone());
		a.findViewById(R.id.regist_get_code_button).performClick();
		assertEquals("该手机号未注册", tip());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		et_phone.setText(phone);
		a.findViewById(R.id.regist_get_code_button).performClick();
		Intent toB = started(a, LData.ACT_TO_ResetPasswordBAct).intent;

		ResetPasswordBAct b = Robolectric.buildActivity(ResetPasswordBAct.class, toB).setup().get();
		((EditText) b.findViewById(R.id.regist_code)).setText(smsCode(phone));
		b.findViewById(R.id.regist_confirm_code_button).performClick();
		Intent toC = started(b, LData.ACT_TO_ResetPasswordCAct).intent;
		assertEquals(phone, toC.getStringExtra("phone"));

		ResetPasswordCAct c = Robolectric.buildActivity(ResetPasswordCAct.class, toC).setup().get();
		((EditText) c.findViewById(R.id.regist_password)).setText("new123");
		((EditText) c.findViewById(R.id.regist_confirm_password)).setText("new12");
		// With the confirmation one character short, the complete button stays disabled.
		assertFalse(c.findViewById(R.id.regist_complete_regist_button).isEnabled());
		((EditText) c.findViewById(R.id.regist_confirm_password)).setText("new123");
		c.findViewById(R.id.regist_complete_regist_button).performClick();
		waitFor(() -> c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Each screen finishes when the next returns OK, unwinding the reset back to LoginAct.
		shadowOf(b).receiveResult(toC, Activity.RESULT_OK, null);
		assertTrue(b.isFinishing());
		shadowOf(a).receiveResult(toB, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());

		login(phone, "new123");
	}

	@Test
	public void aDifferentConfirmationKeepsTheOldPassword() throws Exception {
		String phone = newUser("u", 0, "old123").getString("phone");
		// CAct is built directly, with only a phone extra in its intent.
		ResetPasswordCAct c = Robolectric.buildActivity(ResetPasswordCAct.class, new Intent().putExtra("phone", phone))
				.setup().get();
		((EditText) c.findViewById(R.id.regist_password)).setText("new123");
		((EditText) c.findViewById(R.id.regist_confirm_password)).setText("new124");
		// The same length but different text enables the button, so the mismatch is caught on
		// click with a toast.
		c.findViewById(R.id.regist_complete_regist_button).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// Logging in with the old password shows the server kept it.
		login(phone, "old123");
	}
}
