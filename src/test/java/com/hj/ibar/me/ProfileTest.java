/*
 * Drives the profile screens through Robolectric and checks the results on screen and, where
 * something is saved, in the server's replies fetched with content(). One test edits name,
 * description, sex and birthday in UserInfoAct, saves, and reads them back from user/info. Another
 * decodes the QR bitmap with ZXing and expects the logged-in user id. The last two keep an unsaved
 * name across a stop and restart, and take a camera shot while the profile and album screens are
 * recreated. Every test logs in a newly registered user first; only the first two also call
 * startApp.
 */
package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hj.ibar.R;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.activity.MyPicAct;
import com.hj.ibar.activity.My_QR_Code;
import com.hj.ibar.activity.UserInfoAct;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 3: editing my profile in UserInfoAct, and my QR code. */
public class ProfileTest extends MeTest {

	/**
	 * Sets the wheel with the given id to the item whose text equals value, so the value must
	 * match the adapter's text exactly, as "02" for February rather than "2". With no match the
	 * wheel keeps its position; with repeated items the last match is the one left selected.
	 */
	static void pick(AlertDialog d, int wheel, String value) {
		WheelView w = (WheelView) d.findViewById(wheel);
		for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
			if (w.getAdapter().getItem(i).equals(value)) w.setCurrentItem(i);
		}
	}

	@Test
	public void editsNameSignatureSexAndBirthdayAndReadsThemBack() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		MainAct main = meTab().get();
		// The Me tab fills in the user's name after loading, and the edit link is clicked only
		// once that has happened.
		waitFor(() -> text(main, R.id.myself_user_info_name).length() > 0);
		main.findViewById(R.id.myself_user_info_edit).performClick();
		UserInfoAct act = next(main, UserInfoAct.class);
		EditText name = (EditText) act.findViewById(R.id.user_info_name_text);
		// A filled name field means the profile has loaded. As the assertions expect, a new user's
		// name begins with "me" and the sex reads 男 (male).
		waitFor(() -> name.getText().length() > 0);
		assertTrue(name.getText().toString().startsWith("me"));
		assertEquals("男", text(act, R.id.user_info_sex_text));

		name.setText("周末酒鬼");
		((EditText) act.findViewById(R.id.user_info_d_text)).setText("只喝精酿");
		RadioGroup sex = (RadioGroup) act.findViewById(R.id.user_info_sex_choose);
		// The second radio button is female. The label switches to 女 at once, and the saved user
		// later reads sex 1.
		sex.getChildAt(1).performClick();
		assertEquals("女", text(act, R.id.user_info_sex_text));
		act.findViewById(R.id.user_info_brith).performClick();
		// The birthday dialog is the latest AlertDialog, and it holds the year, month and day
		// wheels.
		AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		pick(wheel, R.id.year, "1995");
		pick(wheel, R.id.month, "02");
		pick(wheel, R.id.day, "28");
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The screen shows only month and day, "02月28日", while the server later returns the full
		// "1995-02-28".
		assertEquals("02月28日", text(act, R.id.user_info_brith_text));

		// Clicking the view with id -1002 saves the form. Success shows only as the toast, so the
		// server is queried after the toast appears.
		act.findViewById(-1002).performClick();
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = content("user/info", "client_id", LData.CLIENT_ID).getJSONObject("user");
		assertEquals("周末酒鬼", user.getString("name"));
		assertEquals("只喝精酿", user.getString("description"));
		assertEquals(1, user.getIntValue("sex"));
		assertEquals("1995-02-28", user.getString("birth"));
		// The constellation read back follows from the birthday: 28 February falls in Pisces, 双鱼座.
		assertEquals("双鱼座", user.getString("constellation"));
	}

	@Test
	public void myQrCodeHoldsMyUserId() throws Exception {
		startApp();
		login(newUser(), PASSWORD);
		// UserInfoAct is built directly rather than opened from the Me tab.
		UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
		// The QR link gets its click listener only after the profile loads, so a click before that
		// would start nothing.
		waitFor(() -> info.findViewById(R.id.user_info_qr).hasOnClickListeners());
		info.findViewById(R.id.user_info_qr).performClick();
		// The click only records the start of My_QR_Code; that screen is then built from the same
		// intent.
		Intent shown = shadowOf(info).getNextStartedActivity();
		assertEquals(My_QR_Code.class.getName(), shown.getComponent().getClassName());
		// the window gets the focus once it is on the screen
		My_QR_Code qr = Robolectric.buildActivity(My_QR_Code.class, shown).setup().windowFocusChanged(true).get();
		ImageView image = (ImageView) qr.findViewById(R.id.my_qr);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap's ARGB pixels feed ZXing's luminance source and binarizer. decode throws if
		// it finds no readable code, which fails the test.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(LData.USER_ID, text);
	}

	@Test
	public void unsavedEditsOutliveAReturn() throws Exception {
		login(newUser(), PASSWORD);
		ActivityController<UserInfoAct> c = Robolectric.buildActivity(UserInfoAct.class).setup();
		UserInfoAct act = c.get();
		EditText name = (EditText) act.findViewById(R.id.user_info_name_text);
		waitFor(() -> name.getText().length() > 0);
		// an edit not saved yet, then the QR screen and back
		name.setText("还没保存");
		act.findViewById(R.id.user_info_qr).performClick();
		// Pause, stop, restart, start and resume replay a return from the QR screen on the same
		// activity, so the same EditText must still hold the unsaved text.
		c.pause().stop().restart().start().resume();
		// The name is read only after the latest dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("还没保存", name.getText().toString());
	}

	@Test
	public void aShotTakenWhileTheScreenIsRecreatedGoesToTheCropScreen() throws Exception {
		login(newUser(), PASSWORD);
		ActivityController<UserInfoAct> info = Robolectric.buildActivity(UserInfoAct.class).setup();
		waitFor(() -> info.get().findViewById(R.id.user_info_camera).hasOnClickListeners());
		info.get().findViewById(R.id.user_info_camera).performClick();
		shootWhileRecreated(info, UserInfoAct.class);

		// The album screen goes through the same recreated-shot check, started from its upload
		// button.
		ActivityController<MyPicAct> album = Robolectric.buildActivity(MyPicAct.class).setup();
		album.get().findViewById(R.id.img_center_upload).performClick();
		shootWhileRecreated(album, MyPicAct.class);
	}
}
