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
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.CropImageAct;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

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

	/** Posts to the server as the app does and answers its whole envelope. */
	static JSONObject post(String path, Object... kv) {
		AbRequestParams params = new AbRequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof File) params.put((String) kv[i], (File) kv[i + 1], "multipart/form-data");
			else params.put((String) kv[i], (String) kv[i + 1]);
		}
		final String[] out = new String[1];
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post("http://client.app.example/" + path, params,
				new AbStringHttpResponseListener() {
					public void onStart() {}

					public void onFinish() {}

					public void onSuccess(int statusCode, String content) {
						out[0] = content;
					}

					public void onFailure(int statusCode, String content, Throwable error) {
						out[0] = "{}";
					}
				});
		waitFor(() -> out[0] != null);
		return JSON.parseObject(out[0]);
	}

	static JSONObject content(String path, Object... kv) {
		JSONObject res = post(path, kv);
		assertEquals(res.toJSONString(), "200", res.getString("code"));
		return res.getJSONObject("content");
	}

	static String hash(String password) {
		return new MD5().getMD5ofStr(new MD5().getMD5ofStr(password));
	}

	/** Registers a new phone with PASSWORD (name "me" + its last digits, sex 0) and answers the phone. */
	static String newUser() throws Exception {
		String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
		content("user/code", "phone", phone, "isRegister", "1");
		String code = null;
		for (String line : Files.readAllLines(Paths.get("target/server/server.log"), StandardCharsets.UTF_8)) {
			if (line.contains("SMS code for " + phone + ": ")) code = line.substring(line.lastIndexOf(' ') + 1);
		}
		content("user/code/check", "phone", phone, "code", code);
		content("user/register", "phone", phone, "password", hash(PASSWORD), "name", "me" + phone.substring(7), "sex", "0",
				"is_image", "2");
		return phone;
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
}
