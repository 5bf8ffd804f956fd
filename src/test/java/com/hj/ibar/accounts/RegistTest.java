/*
 * Walks registration through RegistAAct (phone), RegistBAct (SMS code) and RegistCAct (name,
 * password, sex and avatar), each started for a result with its own request code, then checks the
 * account on the server. The avatar comes from a picture file the test writes itself. It is picked
 * through the album or camera choice of RegistCAct's dialog and passed through CropImageAct, whose
 * result RegistCAct receives under request code 3022. Robolectric records each start instead of
 * running it, so the test builds every next screen from the recorded intent and feeds results back
 * with receiveResult. The static helpers are also used by ResetPasswordTest.
 */
package com.hj.ibar.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.RegistAAct;
import com.hj.ibar.activity.RegistBAct;
import com.hj.ibar.activity.RegistCAct;
import com.hj.ibar.data.LData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 4, job 3: register in three steps, with an avatar through the crop screen. */
public class RegistTest extends AppTest {

	@Test
	public void registerInThreeStepsWithAnAvatar() throws Exception {
		// the app starts at LoadingAct, which keeps the screen size the crop box takes
		LoadingAct start = Robolectric.buildActivity(LoadingAct.class).setup().get();
		// Waiting for LoadingAct to finish lets it complete its startup. Its recorded next start
		// is then cleared, so later lookups see only the registration screens.
		waitFor(() -> start.isFinishing());
		shadowOf(start).clearNextStartedActivities();
		String phone = newPhone();

		LoginMainAct main = Robolectric.buildActivity(LoginMainAct.class).setup().get();
		main.findViewById(R.id.main_regist_button).performClick();
		IntentForResult toA = shadowOf(main).getNextStartedActivityForResult();
		RegistAAct a = Robolectric.buildActivity(RegistAAct.class, toA.intent).setup().get();
		EditText et_phone = (EditText) a.findViewById(R.id.regist_phone);
		View getCode = a.findViewById(R.id.regist_get_code_button);
		// One digit short keeps the code button disabled; the full number enables it.
		et_phone.setText(phone.substring(1));
		assertFalse(getCode.isEnabled());
		et_phone.setText(phone);
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		// The start can come only after the server has answered, so started polls for it; the
		// phone number travels as the phone extra.
		IntentForResult toB = started(a, 2001);
		assertEquals(phone, toB.intent.getStringExtra("phone"));

		RegistBAct b = Robolectric.buildActivity(RegistBAct.class, toB.intent).setup().get();
		((EditText) b.findViewById(R.id.regist_code)).setText(smsCode(phone));
		b.findViewById(R.id.regist_confirm_code_button).performClick();
		IntentForResult toC = started(b, 2002);

		RegistCAct c = Robolectric.buildActivity(RegistCAct.class, toC.intent).setup().get();
		((EditText) c.findViewById(R.id.regist_name)).setText("新人" + phone.substring(7));
		((EditText) c.findViewById(R.id.regist_password)).setText("pw1234");
		ImageView icon = (ImageView) c.findViewById(R.id.regist_icon);
		c.findViewById(R.id.regist_sex_gril).performClick();
		// Picking the girl sex shows the default gril_icon drawable while no photo has been
		// chosen.
		assertEquals(R.drawable.gril_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// from the gallery
		File picked = picture(new File(Environment.getExternalStorageDirectory(), phone + ".jpg"));
		c.findViewById(R.id.regist_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
		IntentForResult album = started(c, 3021);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The gallery result carries the picked file's Uri as its data, and RegistCAct must open
		// the crop screen on that file's path.
		shadowOf(c).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(c, picked.getPath());
		// A created-from resource id of -1 means the drawable was not made from a resource, so it
		// is the cropped picture and not a default icon.
		assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// the dialog opens again: from the camera
		c.findViewById(R.id.regist_camera).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		IntentForResult camera = started(c, 3023);
		// For the camera, RegistCAct chooses the output file itself and passes it as EXTRA_OUTPUT.
		// The test writes the photo there, and the result intent is null because the camera
		// answers through the file.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()));
		shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(c, out.getPath());

		c.findViewById(R.id.regist_sex_boy).performClick();
		// Choosing boy after a photo is set keeps the photo, unlike the earlier girl choice, which
		// showed the default icon.
		assertEquals(-1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		c.findViewById(R.id.regist_complete_regist_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_ok).performClick();
		waitFor(() -> c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertNotNull(LData.CLIENT_ID);
		// CLIENT_ID is checked at once but USER_ID is waited for, because it can be set after the
		// screen finishes.
		waitFor(() -> LData.USER_ID != null);

		// the OK result unwinds to the opener
		shadowOf(b).receiveResult(toC.intent, Activity.RESULT_OK, null);
		assertTrue(b.isFinishing());
		shadowOf(a).receiveResult(toB.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		shadowOf(main).receiveResult(toA.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());

		// the server has the user: boy, with the avatar
		String user = post("user/info", "client_id", LData.CLIENT_ID).getString("content");
		// "sex":0 shows that the server stored the boy choice made last, and the upload path shows
		// that the avatar reached it. The user text serves as the assertion message on failure.
		assertTrue(user, user.contains("\"sex\":0") && user.contains("/upload/avatar_"));
		login(phone, "pw1234");
	}

	@Test
	public void takenPhoneOrWrongCodeGoesNoFurther() throws Exception {
		RegistAAct a = Robolectric.buildActivity(RegistAAct.class).setup().get();
		((EditText) a.findViewById(R.id.regist_phone)).setText("13800000001");
		// This number must be refused as already registered, so RegistAAct shows the tip dialog
		// and starts nothing.
		a.findViewById(R.id.regist_get_code_button).performClick();
		assertEquals("该手机号已注册", tip());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		String phone = newPhone();
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		((EditText) a.findViewById(R.id.regist_phone)).setText(phone);
		a.findViewById(R.id.regist_get_code_button).performClick();
		RegistBAct b = Robolectric.buildActivity(RegistBAct.class, started(a, 2001).intent).setup().get();
		// Any code other than the real one will do; choosing between 0000 and 1111 guarantees that
		// the entered code differs from the SMS code.
		String code = smsCode(phone);
		((EditText) b.findViewById(R.id.regist_code)).setText(code.equals("0000") ? "1111" : "0000");
		b.findViewById(R.id.regist_confirm_code_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivityForResult());
	}

	@Test
	public void aCancelledShotOpensNoCropAndAShotOutlivesARecreation() throws Exception {
		// RegistCAct is opened directly, with just a phone extra in its intent.
		Intent toC = new Intent().putExtra("phone", newPhone());
		ActivityController<RegistCAct> c = Robolectric.buildActivity(RegistCAct.class, toC).setup();
		c.get().findViewById(R.id.regist_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		// A cancelled camera result must not open the crop screen.
		shadowOf(c.get()).receiveResult(started(c.get(), 3023).intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());

		// the system recreates the screen while the camera runs
		c.get().findViewById(R.id.regist_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		Uri out = started(c.get(), 3023).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bundle saved = new Bundle();
		// Pausing, stopping, saving state and destroying the controller recreates the screen the
		// way the system does while the camera app is in front; the new instance gets the saved
		// Bundle.
		c.pause().stop().saveInstanceState(saved).destroy();
		RegistCAct again = Robolectric.buildActivity(RegistCAct.class, toC).setup(saved).get();
		shadowOf(again).callOnActivityResult(3023, Activity.RESULT_OK, null);
		// The output path must survive in the saved state, since the camera result carries no data
		// and the new instance must still crop the same file.
		assertEquals(out.getPath(), started(again, 3022).intent.getStringExtra("PATH"));
	}

	/** Waits for the tip dialog and returns its text. */
	static String tip() {
		// The latest dialog must be the tip dialog, so the wait also requires its tip_title view
		// to be present.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tip_title) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_title)).getText().toString();
	}

	/** Waits for the activity to start another for a result, and checks its request code. */
	static IntentForResult started(Activity from, int requestCode) {
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		IntentForResult[] next = new IntentForResult[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		assertEquals(requestCode, next[0].requestCode);
		return next[0];
	}

	/** A photo as the gallery or the camera leaves it. */
	static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A solid 400 by 300 bitmap saved as JPEG gives the decoding and cropping code a real
		// image file to read.
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The crop screen that RegistCAct opened on the path: OK hands the cropped picture back. */
	static void crop(RegistCAct c, String path) {
		IntentForResult toCrop = started(c, 3022);
		assertEquals(path, toCrop.intent.getStringExtra("PATH"));
		CropImageAct crop = Robolectric.buildActivity(CropImageAct.class, toCrop.intent).setup().get();
		View screen = crop.getWindow().getDecorView();
		// Drawing the screen into a throwaway bitmap runs the crop view's drawing before OK is
		// pressed.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.findViewById(R.id.okBtn).performClick();
		assertTrue(crop.isFinishing());
		Intent result = shadowOf(crop).getResultIntent();
		// The cropped file must be non-empty. The crop screen's result code and intent are then
		// passed on to RegistCAct unchanged.
		assertTrue(new File(result.getStringExtra("PATH")).length() > 0);
		shadowOf(c).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), result);
	}
}
