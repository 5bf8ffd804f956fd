/*
 * Checks the games tab: its first-visit guide, paging by pull-up and pull-down, the list after the
 * activity comes back while a later page is loaded, and the empty view for a city with no games.
 * twoPages tops up the games so the list has more than one page. The tests call the fragment's
 * footer and header handlers directly instead of dragging.
 */
package com.hj.ibar.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hj.ibar.R;
import com.hj.ibar.activity.MainAct;
import com.hj.ibar.frament.BarGameFra;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The games tab (BarGameFra): the first-visit guide, paging, refresh, cities and the empty view. */
public class GameListTest extends GamesTest {

	/** Publishes games until there are two pages of them. */
	static void twoPages() {
		// A page_size of 100 reads all games in one call. For n = 7 the loop publishes 4 more,
		// which makes 11 games, one more than a page of 10.
		int n = content("game/listV_1_5_0", "page", "1", "page_size", "100").getJSONArray("bar_game_list").size();
		for (int i = n; i < 11; i++) {
			publish(HOST, 1, 5, "翻页局" + i, 180);
		}
	}

	@Test
	public void pagesRefreshesAndGuidesOnlyOnTheFirstVisit() {
		twoPages();
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		// Bottom bar child 0 is the games tab; idle runs the main looper so the guide dialog gets
		// shown.
		act.getBottomBar().getChildAt(0).performClick();
		idle();
		Dialog guide = guide();
		assertTrue(guide.isShowing());
		((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(guide.isShowing());

		ListView lv = (ListView) act.findViewById(R.id.listView);
		AbPullToRefreshView pull = (AbPullToRefreshView) act.findViewById(R.id.bar_game_PullToRefreshView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Page 1 holds 10 games.
		assertEquals(10, lv.getAdapter().getCount());
		// the listeners that a pull up and a pull down call
		BarGameFra fra = (BarGameFra) act.getSupportFragmentManager().findFragmentById(act.getContent().getId());
		fra.onFooterLoad(pull);
		waitFor(() -> lv.getAdapter().getCount() > 10);
		// The header refresh reloads page 1, which drops the list back to 10 rows.
		fra.onHeaderRefresh(pull);
		waitFor(() -> lv.getAdapter().getCount() == 10);

		act.getBottomBar().getChildAt(1).performClick();
		act.getBottomBar().getChildAt(0).performClick();
		idle();
		// guide() returns the last guide dialog shown, so getting the same one back means that
		// leaving and re-entering the tab showed no new guide.
		assertTrue(guide() == guide);
	}

	@Test
	public void comingBackOnALaterPageShowsEachGameOnce() {
		twoPages();
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		c.get().getBottomBar().getChildAt(0).performClick();
		idle();
		ListView lv = (ListView) c.get().findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		BarGameFra fra = (BarGameFra) c.get().getSupportFragmentManager().findFragmentById(c.get().getContent().getId());
		fra.onFooterLoad((AbPullToRefreshView) c.get().findViewById(R.id.bar_game_PullToRefreshView));
		waitFor(() -> lv.getAdapter().getCount() > 10);
		int all = lv.getAdapter().getCount();
		// Taking the activity through stop and restart makes the tab load its list again.
		c.pause().stop().restart().start().resume();
		waitFor(() -> lv.getAdapter().getCount() != all);
		// The list is loaded again from page 1, 10 rows, instead of being added to the rows
		// already shown.
		assertEquals(10, lv.getAdapter().getCount());
	}

	@Test
	public void aCityWithoutGamesShowsTheEmptyView() {
		login("13800000001", PASSWORD); // which loads the cities
		MainAct act = gamesTab();
		View pull = act.findViewById(R.id.bar_game_PullToRefreshView);
		View empty = act.findViewById(R.id.bar_game_null);
		// clickText clicks every view under the spinner that has this text.
		clickText(act.getTitleBar().getSpinnerListView(), "广州酒局");
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pull.getVisibility());
		clickText(act.getTitleBar().getSpinnerListView(), "北京酒局");
		waitFor(() -> pull.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.getVisibility());
	}
}
