package com.hj.ibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.activity.LoginAct;
import com.hj.ibar.data.LData;
import com.hj.ibar.data.UrlData;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpClient;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the server stand-in must be running (stubs/server/start.sh). The app
 * keeps its session in statics, so each test starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Seeded users of stubs/server/seed.json; all but 13800000003 have this password. */
	public static final String PASSWORD = "123456";

	@Before
	public void loggedOut() {
		LData.CLIENT_ID = null;
		LData.USER_ID = null;
		LData.APP_INIT = null;
		LData.shoppingBean = null;
		LData.errorTimes = 0;
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).getClient().mPostHeader.remove("clientid");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Lets the requests still in flight answer here, not in the next test after its reset. */
	@After
	public void requestsAnswered() throws Exception {
		Field f = AbHttpClient.class.getDeclaredField("mExecutor");
		f.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) f
				.get(AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).getClient());
		waitFor(() -> requests.getActiveCount() == 0);
	}

	/** Runs the main looper until the condition holds: the server's answers come from other threads. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginAct, as a user does. */
	public static void login(String phone, String password) {
		ActivityController<LoginAct> c = Robolectric.buildActivity(LoginAct.class).setup();
		LoginAct act = c.get();
		((EditText) act.findViewById(R.id.login_name)).setText(phone);
		((EditText) act.findViewById(R.id.login_password)).setText(password);
		act.findViewById(R.id.login_login_button).performClick();
		waitFor(() -> act.isFinishing());
		assertTrue(LData.CLIENT_ID != null);
	}

	/** The activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Posts to the server stand-in as the app does (a File value goes as a file); answers the whole answer. */
	public static JSONObject post(String path, Object... kv) {
		AbRequestParams params = new AbRequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof File) params.put((String) kv[i], (File) kv[i + 1], "multipart/form-data");
			else params.put((String) kv[i], (String) kv[i + 1]);
		}
		final JSONObject[] out = new JSONObject[1];
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(UrlData.URL_HOST + path, params,
				new AbStringHttpResponseListener() {
					public void onStart() {}

					public void onFinish() {}

					public void onSuccess(int statusCode, String content) {
						out[0] = JSON.parseObject(content);
					}

					public void onFailure(int statusCode, String content, Throwable error) {
						out[0] = new JSONObject();
						out[0].put("code", statusCode + "");
						out[0].put("message", error + "");
					}
				});
		waitFor(() -> out[0] != null);
		return out[0];
	}

	/** The content of the server's answer to a post, which must be "200". */
	public static JSONObject content(String path, Object... kv) {
		JSONObject res = post(path, kv);
		assertEquals(path + ": " + res.getString("message"), "200", res.getString("code"));
		return JSON.parseObject(res.getString("content"));
	}

	/** A password as the app sends it: the MD5 of its MD5. */
	public static String hash(String password) {
		MD5 md5 = new MD5();
		return md5.getMD5ofStr(md5.getMD5ofStr(password));
	}

	/** A phone number nobody has registered yet. */
	public static String newPhone() {
		return String.format("139%08d", new Random().nextInt(100000000));
	}

	/** The last SMS code sent to the phone (the server stand-in logs it). */
	public static String smsCode(String phone) {
		String code = null;
		try {
			for (String line : new String(Files.readAllBytes(Paths.get("target/server/server.log")), StandardCharsets.UTF_8)
					.split("\n")) {
				if (line.contains("SMS code for " + phone + ": ")) code = line.substring(line.lastIndexOf(' ') + 1).trim();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return code;
	}

	/**
	 * Registers a new phone through the endpoints the register screens use, named name + its last four
	 * digits; answers the register content (client_id, user_id) with the phone and name.
	 */
	public static JSONObject newUser(String name, int sex, String password) {
		String phone = newPhone();
		content("user/code", "phone", phone, "isRegister", "1");
		content("user/code/check", "phone", phone, "code", smsCode(phone));
		JSONObject u = content("user/register", "phone", phone, "name", name + phone.substring(7), "sex", sex + "",
				"password", hash(password), "is_image", "2");
		u.put("phone", phone);
		u.put("name", name + phone.substring(7));
		return u;
	}
}
