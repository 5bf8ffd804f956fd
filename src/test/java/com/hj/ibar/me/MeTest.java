package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.MainAct;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Helpers of the me tab's tests: the app's start, a fresh user of one's own, the server's own view. */
abstract class MeTest extends AppTest {

	/** Starts the app as the launcher does (screen size, init data, service number), up to its next screen. */
	static void startApp() {
		LoadingAct act = Robolectric.buildActivity(LoadingAct.class).setup().get();
		waitFor(() -> act.isFinishing());
	}

	/** MainAct, switched to the me tab. */
	static ActivityController<MainAct> meTab() {
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		c.get().getBottomBar().getChildAt(3).performClick();
		waitFor(() -> true);
		return c;
	}

	/** Registers a new phone with PASSWORD (name "me" + its last digits, sex 0) and answers the phone. */
	static String newUser() {
		return newUser("me", 0, PASSWORD).getString("phone");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Picks the file in the gallery from the chooser the activity shows, crops it and hands the crop back. */
	static void pickAndCrop(ActivityController<? extends Activity> c, File picked) {
		Activity a = c.get();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.choose_album).performClick();
		assertTrue(!chooser.isShowing());
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		c.pause();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(c);
	}

	/** Crops what the crop screen was started with, hands its answer back and resumes the activity. */
	static void crop(ActivityController<? extends Activity> c) {
		ShadowActivity.IntentForResult toCrop = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(CropImageAct.class.getName(), toCrop.intent.getComponent().getClassName());
		CropImageAct crop = Robolectric.buildActivity(CropImageAct.class, toCrop.intent).setup().get();
		// the screen is drawn, which places the selection box on the picture
		View screen = crop.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.findViewById(R.id.okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(c.get()).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		c.resume();
	}

	/** A JPEG of the given size on the external storage, as a gallery or the camera would leave it. */
	static File photo(String name, int w, int h, int color) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			assertTrue(b.compress(Bitmap.CompressFormat.JPEG, 90, out));
		}
		return f;
	}

	/**
	 * Shoots with the camera from the chooser the activity shows, while the system recreates the activity, and
	 * hands the shot to the new one: it must open the crop screen on the shot.
	 */
	static <T extends Activity> void shootWhileRecreated(ActivityController<T> c, Class<T> type) {
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		ShadowActivity.IntentForResult shoot = shadowOf(c.get()).getNextStartedActivityForResult();
		Uri shot = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bundle saved = new Bundle();
		c.pause().stop().saveInstanceState(saved).destroy();
		T again = Robolectric.buildActivity(type).setup(saved).get();
		shadowOf(again).callOnActivityResult(shoot.requestCode, Activity.RESULT_OK, new Intent());
		Intent toCrop = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(shot.getPath(), toCrop.getStringExtra("PATH"));
	}
}
