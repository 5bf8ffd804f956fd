package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.AppTest;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.data.UrlData;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the games tests share: data made on the server stand-in, and the games tab. */
public abstract class GamesTest extends AppTest {
	static final String HOST = "13800000054";

	/** Posts to the server stand-in and returns the answer's content; fails on an error answer. */
	static JSONObject post(String path, String... kv) {
		final String[] out = new String[1];
		AbRequestParams params = new AbRequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(UrlData.URL_HOST + path, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						out[0] = content;
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						out[0] = "{\"code\":\"" + statusCode + "\",\"message\":\"" + error + "\"}";
					}

					@Override
					public void onFinish() {
					}
				});
		waitFor(() -> out[0] != null);
		JSONObject res = JSON.parseObject(out[0]);
		assertEquals(path + ": " + res.getString("message"), "200", res.getString("code"));
		return JSON.parseObject(res.getString("content"));
	}

	static String clientId(String phone) {
		MD5 md5 = new MD5();
		return post("user/login", "phone", phone, "password", md5.getMD5ofStr(md5.getMD5ofStr(PASSWORD)))
				.getString("client_id");
	}

	/** Publishes a game in an hour at bar 1 as the given user; answers {game_id, sign, type}. */
	static JSONObject publish(String phone, int type, int people, String title) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600000));
		return post("game/addV_1_5_0", "client_id", clientId(phone), "bar_id", "1", "begin_time", time, "pay_way", "2",
				"people", people + "", "title", title, "description", "", "is_image", "2", "type", type + "");
	}

	/** The main screen on its games tab, the first-visit guide tapped away and the list loaded. */
	static MainAct gamesTab() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		act.getBottomBar().getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView lv = (ListView) act.findViewById(com.hj.ibar.R.id.listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return act;
	}

	/** The row of a game, as the list draws it; -1 when it isn't listed. */
	static int position(ListView lv, int gameId) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((BarGameBean) lv.getAdapter().getItem(i)).getId() == gameId) {
				return i;
			}
		}
		return -1;
	}

	static View row(ListView lv, int gameId) {
		int i = position(lv, gameId);
		assertTrue("game " + gameId + " not listed", i >= 0);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** A finger dragged over a view by dy pixels, as when pulling a list to refresh or load more. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}
}
