package com.hj.ibar.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.AppTest;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

/** Friends, messages and push: users and data made for each test, and the Mine tab they start from. */
abstract class SocialTest extends AppTest {
	static final String HOST = "http://client.nightlife.example/";
	static final Random RND = new Random();

	/** A user registered for the test. */
	static class User {
		String phone, name, id, clientId;
	}

	/** Posts to the server stand-in through the app's AbHttpUtil; the answer must be 200. */
	static com.alibaba.fastjson.JSONObject post(String path, Object... kv) {
		final NormalRes[] res = new NormalRes[1];
		AbRequestParams params = new AbRequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof java.io.File) params.put((String) kv[i], (java.io.File) kv[i + 1], "multipart/form-data");
			else params.put((String) kv[i], (String) kv[i + 1]);
		}
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(HOST + path, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						res[0] = JSON.parseObject(content, NormalRes.class);
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						throw new AssertionError(path + ": " + statusCode, error);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}
				});
		waitFor(() -> res[0] != null);
		assertEquals(path + ": " + res[0].getMessage(), "200", res[0].getCode());
		return JSON.parseObject(res[0].getContent() == null ? "{}" : res[0].getContent());
	}

	/** Registers a new phone with the endpoints the register screens use; the SMS code is read from the server's log. */
	static User newUser(String name) throws Exception {
		User u = new User();
		u.phone = "139" + String.format("%08d", RND.nextInt(100000000));
		u.name = name + String.format("%06d", RND.nextInt(1000000));
		post("user/code", "phone", u.phone, "isRegister", "1");
		String code = null;
		List<String> log = Files.readAllLines(Paths.get("target/server/server.log"));
		for (String line : log) {
			if (line.contains("SMS code for " + u.phone + ": ")) code = line.substring(line.lastIndexOf(' ') + 1);
		}
		post("user/code/check", "phone", u.phone, "code", code);
		MD5 md5 = new MD5();
		com.alibaba.fastjson.JSONObject c = post("user/register", "phone", u.phone, "name", u.name, "sex", "1",
				"is_image", "2", "password", md5.getMD5ofStr(md5.getMD5ofStr(PASSWORD)));
		u.id = c.getString("user_id");
		u.clientId = c.getString("client_id");
		return u;
	}

	/** A game the user publishes, tomorrow at bar 1; type 2 is private. */
	static String newGame(User host, String type) {
		String begin = new java.text.SimpleDateFormat("yyyy-MM-dd 21:00:00")
				.format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		return post("game/addV_1_5_0", "client_id", host.clientId, "bar_id", "1", "begin_time", begin, "pay_way", "2",
				"people", "6", "title", host.name + "的酒局", "description", "", "is_image", "2", "type", type)
				.getString("game_id");
	}

	/** Logged in as the user, the Mine tab of MainAct. */
	static MainAct mine(User u) {
		login(u.phone, PASSWORD);
		return mine();
	}

	static MainAct mine() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(3).performClick();
		waitFor(() -> main.findViewById(com.hj.ibar.R.id.myself_friends) != null);
		return main;
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** Row pos of a list, as its adapter binds it. */
	static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	static void click(ListView list, int pos) {
		assertTrue(list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos)));
	}
}
