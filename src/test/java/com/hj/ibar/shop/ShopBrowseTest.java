/*
 * Tests a bar's drink screen against the server: paging through categories, searching by name with
 * a history, and adding drinks from the grid or the detail screen. Each test starts as a fresh
 * user through newUser, so its cart starts empty. Each then opens a bar's shop with openShop. The
 * badge on the title bar is the visible count, while serverCart is the count the server holds, so
 * most steps check both. Network answers arrive asynchronously, which is why every check after a
 * click waits through waitFor rather than asserting at once.
 */
package com.hj.ibar.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.ProductDetailAct;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8, jobs 1-3: a bar's drinks by category and by name, and adding them to the cart. */
public class ShopBrowseTest extends ShopBase {

	@Test
	public void browsesTheDrinksByCategoryPagedWithRefresh() throws Exception {
		newUser();
		ChooseProductAct cp = openShop(1);
		// Bar 1 opens on its first category, which lists these three cocktails in this order;
		// names joins the grid's items with commas.
		waitFor(() -> names(cp).equals("莫吉托,长岛冰茶,玛格丽特"));
		// The category strip is the first child of the title view; it has three entries, and
		// clicking position 1 loads the second category's beers.
		GridView kinds = (GridView) ((ViewGroup) cp.findViewById(R.id.choose_product_title)).getChildAt(0);
		assertEquals(3, kinds.getAdapter().getCount());
		kinds.performItemClick(null, 1, 1);
		waitFor(() -> names(cp).equals("科罗娜,青岛纯生"));

		// Bar 2's list is paged: ten drinks first, twelve after one footer load, and a further
		// load only toasts the end message.
		ChooseProductAct craft = openShop(2);
		AbPullToRefreshView pull = (AbPullToRefreshView) craft.findViewById(R.id.choose_product_PullToRefreshView);
		waitFor(() -> names(craft).split(",").length == 10);
		craft.onFooterLoad(pull);
		waitFor(() -> names(craft).split(",").length == 12);
		assertTrue(names(craft).endsWith("比利时三料,烟熏啤酒"));
		craft.onFooterLoad(pull);
		waitFor(() -> cp.getString(R.string.tip_bar_game_end).equals(toast()));
		// The load that found nothing more leaves the twelve rows in place.
		assertEquals(12, names(craft).split(",").length);
		// A header refresh starts again from the first page, so the list drops back from twelve to
		// ten.
		craft.onHeaderRefresh(pull);
		waitFor(() -> names(craft).split(",").length == 10);
	}

	@Test
	public void searchesByNameKeepingAHistoryThatClears() throws Exception {
		newUser();
		ChooseProductAct cp = openShop(2);
		waitFor(() -> names(cp).split(",").length == 10);
		// Clicking the view with id -1004 swaps the category strip for the search field, as the
		// next two asserts check.
		cp.findViewById(-1004).performClick();
		assertEquals(View.VISIBLE, cp.findViewById(R.id.et_choose_product_title_bg).getVisibility());
		assertEquals(View.GONE, cp.findViewById(R.id.choose_product_title).getVisibility());
		EditText et = (EditText) cp.findViewById(R.id.et_choose_product_title);
		ListView history = (ListView) cp.findViewById(R.id.search_history);

		search(cp, et, "IPA");
		waitFor(() -> names(cp).equals("IPA 精酿"));
		// The history panel stays hidden while search results are shown.
		assertEquals(View.GONE, cp.findViewById(R.id.search_history_ison_off).getVisibility());
		// pulling for more goes on with the search, not the category
		cp.onFooterLoad((AbPullToRefreshView) cp.findViewById(R.id.choose_product_PullToRefreshView));
		waitFor(() -> cp.getString(R.string.tip_bar_game_end).equals(toast()));
		assertEquals("IPA 精酿", names(cp));

		search(cp, et, "艾尔");
		waitFor(() -> names(cp).equals("琥珀艾尔,淡色艾尔"));
		search(cp, et, "伏特加");
		// A name with no match toasts this message and empties the grid instead of leaving the old
		// results.
		waitFor(() -> "该商品还未上架...".equals(toast()));
		assertEquals("", names(cp));

		et.performClick();
		assertEquals(View.VISIBLE, cp.findViewById(R.id.search_history_ison_off).getVisibility());
		// The three searches made above give three history entries, with "IPA" at position 0.
		assertEquals(3, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		assertEquals("IPA", et.getText().toString());
		// The delete icon clears only the typed text; the history stays until its own clear
		// control is used.
		cp.findViewById(R.id.tv_del_icon).performClick();
		assertEquals("", et.getText().toString());
		((ViewGroup) cp.findViewById(R.id.search_history_ison_off)).getChildAt(1).performClick();
		assertEquals(0, history.getAdapter().getCount());

		// Cancel puts the category strip back and leaves the grid usable.
		cp.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, cp.findViewById(R.id.et_choose_product_title_bg).getVisibility());
		assertEquals(View.VISIBLE, cp.findViewById(R.id.choose_product_title).getVisibility());
		assertTrue(cp.findViewById(R.id.listView).isEnabled());
	}

	/**
	 * Types the word and sends only the Enter key-down event, which is enough for the screen to
	 * run the search.
	 */
	private static void search(ChooseProductAct cp, EditText et, String word) {
		et.setText(word);
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void addsFromTheGridAndTheDetailCountingOnTheBadge() throws Exception {
		newUser();
		ChooseProductAct cp = openShop(1);
		waitFor(() -> names(cp).startsWith("莫吉托"));
		// Before the first add, the badge has no view, so badge returns null rather than "0".
		assertNull(badge(cp));
		row(cp, "莫吉托").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "1".equals(badge(cp)));
		row(cp, "莫吉托").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "2".equals(badge(cp)));
		// Two adds of the same drink make one server line with number 2, not two lines.
		assertEquals("莫吉托×2", serverCart());

		GridView gv = (GridView) cp.findViewById(R.id.listView);
		gv.performItemClick(row(cp, "长岛冰茶"), 1, 1);
		// The intent is peeked before next consumes it, because receiveResult later needs this
		// same intent to hand the detail's result back.
		Intent toDetail = shadowOf(cp).peekNextStartedActivity();
		ProductDetailAct pd = next(cp, ProductDetailAct.class);
		assertEquals("68.0/杯", ((TextView) pd.findViewById(R.id.product_detail_price)).getText().toString());
		assertEquals("五种基酒调制", ((TextView) pd.findViewById(R.id.product_detail_description)).getText().toString());
		// The detail screen's badge starts from the cart's count of 2.
		waitFor(() -> "2".equals(badge(pd)));
		pd.findViewById(R.id.product_detail_add_button).performClick();
		waitFor(() -> "3".equals(badge(pd)));
		// The detail add brings the count to 3: 莫吉托×2 plus 长岛冰茶×1.
		assertEquals("莫吉托×2 长岛冰茶×1", serverCart());
		pd.findViewById(-1001).performClick();
		assertTrue(pd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pd).getResultCode());
		// Feeding the detail's RESULT_OK back to the grid makes it recount, so its badge moves
		// from 2 to 3.
		shadowOf(cp).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(pd).getResultIntent());
		waitFor(() -> "3".equals(badge(cp)));

		// logged out, adding asks to log in first
		LData.CLIENT_ID = null;
		// With no client id, add opens the login screen instead of sending a request.
		row(cp, "长岛冰茶").findViewById(R.id.product_item_add_button).performClick();
		next(cp, LoginMainAct.class);
	}

	@Test
	public void aDrinkOfAnotherBarAsksToReplaceOrKeepTheCart() throws Exception {
		newUser();
		ChooseProductAct blues = openShop(1);
		row(blues, "莫吉托").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "1".equals(badge(blues)));

		ChooseProductAct yard = openShop(2);
		// The second bar already shows 1: there is one cart for the user, not one per bar.
		waitFor(() -> "1".equals(badge(yard)));
		// Adding a drink from a different bar than the one in the cart shows a dialog instead of
		// adding.
		row(yard, "IPA 精酿").findViewById(R.id.product_item_add_button).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(yard.getString(R.string.tip_delete_shop_cart_title),
				((TextView) ask.findViewById(R.id.ask_title)).getText().toString());
		assertEquals(yard.getString(R.string.bt_not_delete_shop_cart), ((TextView) ask.findViewById(R.id.ask_ok)).getText().toString());
		// ask_ok carries the "don't delete" label, so it closes the dialog and leaves the first
		// bar's cart untouched.
		ask.findViewById(R.id.ask_ok).performClick();
		assertFalse(ask.isShowing());
		assertEquals("莫吉托×1", serverCart());

		row(yard, "IPA 精酿").findViewById(R.id.product_item_add_button).performClick();
		Dialog ask2 = ShadowDialog.getLatestDialog();
		assertEquals(yard.getString(R.string.bt_delete_shop_cart), ((TextView) ask2.findViewById(R.id.ask_cancel)).getText().toString());
		// ask_cancel carries the "delete" label, so it empties the cart and adds the new drink,
		// leaving one line and a badge of 1.
		ask2.findViewById(R.id.ask_cancel).performClick();
		waitFor(() -> "IPA 精酿×1".equals(serverCart()));
		waitFor(() -> "1".equals(badge(yard)));

		// the cart is now this bar's: adding more asks nothing
		row(yard, "世涛").findViewById(R.id.product_item_add_button).performClick();
		waitFor(() -> "2".equals(badge(yard)));
		assertEquals("IPA 精酿×1 世涛×1", serverCart());

		// the detail screen asks the same for the first bar's drink
		((GridView) blues.findViewById(R.id.listView)).performItemClick(row(blues, "长岛冰茶"), 1, 1);
		ProductDetailAct pd = next(blues, ProductDetailAct.class);
		waitFor(() -> "2".equals(badge(pd)));
		pd.findViewById(R.id.product_detail_add_button).performClick();
		Dialog ask3 = ShadowDialog.getLatestDialog();
		// The detail screen builds its own dialog, a different instance from the grid's, and
		// choosing to replace swaps the cart to the first bar's drink.
		assertTrue(ask3 != ask2 && ask3.isShowing());
		ask3.findViewById(R.id.ask_cancel).performClick();
		waitFor(() -> "长岛冰茶×1".equals(serverCart()));
		waitFor(() -> "1".equals(badge(pd)));
	}
}
