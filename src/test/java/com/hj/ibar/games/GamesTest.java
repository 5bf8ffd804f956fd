package com.hj.ibar.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.frament.BarGameFra;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the games tests share: data made on the server stand-in, and the games tab. */
public abstract class GamesTest extends AppTest {
	static final String HOST = "13800000054";

	static String clientId(String phone) {
		return content("user/login", "phone", phone, "password", hash(PASSWORD)).getString("client_id");
	}

	/** Publishes a game at bar 1, starting in the given minutes; answers {game_id, sign, type}. */
	static JSONObject publish(String phone, int type, int people, String title, int minutes) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
		return content("game/addV_1_5_0", "client_id", clientId(phone), "bar_id", "1", "begin_time", time, "pay_way", "2",
				"people", people + "", "title", title, "description", "", "is_image", "2", "type", type + "");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen on its games tab, the first-visit guide tapped away and the list loaded. */
	static MainAct gamesTab() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		act.getBottomBar().getChildAt(0).performClick();
		idle();
		((ViewGroup) guide().findViewById(android.R.id.content)).getChildAt(0).performClick();
		ListView lv = (ListView) act.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return act;
	}

	/** The last dialog that showed the first-visit guide of the games tab. */
	static Dialog guide() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.guide_share) {
				found = d;
			}
		}
		return found;
	}

	/** The view of the given id in the dialog showing now. */
	static View dialogView(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d.findViewById(id);
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void clickText(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	static int position(ListView lv, int gameId) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((BarGameBean) lv.getAdapter().getItem(i)).getId() == gameId) {
				return i;
			}
		}
		return -1;
	}

	/** The row of a game in the games tab, as the list draws it, pulling up for more pages until it's listed. */
	static View row(MainAct act, int gameId) {
		ListView lv = (ListView) act.findViewById(R.id.listView);
		BarGameFra fra = (BarGameFra) act.getSupportFragmentManager().findFragmentById(act.getContent().getId());
		while (position(lv, gameId) < 0) {
			int n = lv.getAdapter().getCount();
			assertTrue("game " + gameId + " not listed", n % LData.PAGE_SIZE == 0);
			fra.onFooterLoad((AbPullToRefreshView) act.findViewById(R.id.bar_game_PullToRefreshView));
			waitFor(() -> lv.getAdapter().getCount() > n);
		}
		return lv.getAdapter().getView(position(lv, gameId), null, lv);
	}
}
