package com.hj.ibar.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.hj.ibar.AppTest;
import com.hj.ibar.activity.MainAct;

import org.robolectric.Robolectric;

import java.util.Random;

/** Friends, messages and push: users and data made for each test, and the Mine tab they start from. */
abstract class SocialTest extends AppTest {
	static final Random RND = new Random();

	/** A user registered for the test. */
	static class User {
		String phone, name, id, clientId;
	}

	/** A user registered for the test (sex 1, PASSWORD). */
	static User newUser(String name) {
		com.alibaba.fastjson.JSONObject c = newUser(name, 1, PASSWORD);
		User u = new User();
		u.phone = c.getString("phone");
		u.name = c.getString("name");
		u.id = c.getString("user_id");
		u.clientId = c.getString("client_id");
		return u;
	}

	/** A game the user publishes, tomorrow at bar 1; type 2 is private. */
	static String newGame(User host, String type) {
		String begin = new java.text.SimpleDateFormat("yyyy-MM-dd 21:00:00")
				.format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		return content("game/addV_1_5_0", "client_id", host.clientId, "bar_id", "1", "begin_time", begin, "pay_way", "2",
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
