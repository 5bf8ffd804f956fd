package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.data.LData;
import com.hj.ibar.frament.BarGameFra;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The games tab (BarGameFra): the first-visit guide, paging, refresh, cities and the empty view. */
public class GameListTest extends GamesTest {

	@Test
	public void pagesRefreshesAndGuidesOnlyOnTheFirstVisit() {
		int n = post("game/listV_1_5_0", "page", "1", "page_size", "100").getJSONArray("bar_game_list").size();
		for (int i = n; i < 11; i++) {
			publish(HOST, 1, 5, "翻页局" + i, 180);
		}
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		act.getBottomBar().getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog guide = guide();
		assertTrue(guide.isShowing());
		((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(guide.isShowing());

		ListView lv = (ListView) act.findViewById(R.id.listView);
		AbPullToRefreshView pull = (AbPullToRefreshView) act.findViewById(R.id.bar_game_PullToRefreshView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertEquals(10, lv.getAdapter().getCount());

		// the pull view's own listener, as a pull up and a pull down call it
		BarGameFra fra = (BarGameFra) act.getSupportFragmentManager().findFragmentById(act.getContent().getId());
		fra.onFooterLoad(pull);
		waitFor(() -> lv.getAdapter().getCount() > 10);
		fra.onHeaderRefresh(pull);
		waitFor(() -> lv.getAdapter().getCount() == 10);

		act.getBottomBar().getChildAt(1).performClick();
		act.getBottomBar().getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide() == guide);
	}

	private static void clickCity(RadioGroup cities, String name) {
		for (int i = 0; i < cities.getChildCount(); i++) {
			RadioButton rb = (RadioButton) cities.getChildAt(i);
			if (rb.getText().toString().equals(name)) {
				rb.performClick();
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}
}
