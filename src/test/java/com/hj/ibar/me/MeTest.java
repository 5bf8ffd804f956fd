package com.hj.ibar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.AppTest;
import com.hj.ibar.activity.LoadingAct;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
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
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						out[0] = content;
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						out[0] = "{\"code\":\"" + statusCode + "\"}";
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
		List<String> log = Files.readAllLines(Paths.get("target/server/server.log"), StandardCharsets.UTF_8);
		for (String line : log) {
			if (line.contains("SMS code for " + phone + ": ")) code = line.substring(line.lastIndexOf(' ') + 1);
		}
		content("user/code/check", "phone", phone, "code", code);
		content("user/register", "phone", phone, "password", hash(PASSWORD), "name", "me" + phone.substring(7), "sex", "0",
				"is_image", "2");
		return phone;
	}

	/** A JPEG of the given size on the external storage, as a gallery or the camera would leave it. */
	static File photo(String name, int w, int h, int color) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		b.setPixel(0, 0, Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			assertTrue(b.compress(Bitmap.CompressFormat.JPEG, 90, out));
		}
		return f;
	}
}
