package com.hj.ibar.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.AppTest;
import com.hj.ibar.R;
import com.hj.ibar.activity.BarDetailAct;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.ProductBean;
import com.hj.ibar.bean.ShoppingCarBean;
import com.hj.ibar.bean.res.ShoppingCarList;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.data.LData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The shop's tests: each starts as a newly registered user, so its cart is its own. */
public abstract class ShopBase extends AppTest {

	/** Registers a new phone and logs it in through LoginAct. */
	static String newUser() {
		String phone = newUser("Shop", 0, PASSWORD).getString("phone");
		login(phone, PASSWORD);
		return phone;
	}

	/** The cart on the server: "name×number" for each line. */
	static String serverCart() {
		String r = post("shopCart/list", "client_id", LData.CLIENT_ID, "page", "1", "page_size", "50").getString("content");
		StringBuilder sb = new StringBuilder();
		for (ShoppingCarBean b : JSON.parseObject(r, ShoppingCarList.class).getShopCart_list()) {
			sb.append(sb.length() > 0 ? " " : "").append(b.getName()).append("×").append(b.getNumber());
		}
		return sb.toString();
	}

	/** Puts a drink into the signed-in user's cart, as setup. */
	static void addToCart(int barId, int goodsId) {
		content("shopCart/add", "client_id", LData.CLIENT_ID, "bar_id", barId + "", "bar_goods_id", goodsId + "");
	}

	/** The number on the title bar's badge, or null when none is shown. */
	static String badge(WBaseAct a) {
		// getTitleBar() would empty the bar: find it by the id WBaseAct gives it
		WTitleBar t = (WTitleBar) a.findViewById(5001);
		for (int i = 0; i < t.getChildCount(); i++) {
			View v = t.getChildAt(i);
			if (v.getId() == View.NO_ID && ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	/** The names of the drinks the grid shows. */
	static String names(ChooseProductAct cp) {
		GridView gv = (GridView) cp.findViewById(R.id.listView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; gv.getAdapter() != null && i < gv.getAdapter().getCount(); i++) {
			sb.append(sb.length() > 0 ? "," : "").append(((ProductBean) gv.getAdapter().getItem(i)).getName());
		}
		return sb.toString();
	}

	/** The grid's row of the named drink, laid out. */
	static View row(ChooseProductAct cp, String name) {
		GridView gv = (GridView) cp.findViewById(R.id.listView);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < gv.getChildCount(); i++) {
			View v = gv.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.product_item_name)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the bar's drinks as the user does: BarDetailAct's shop button, which loads LData.shoppingBean first. */
	static ChooseProductAct openShop(int barId) {
		BarDetailAct bd = Robolectric.buildActivity(BarDetailAct.class, new Intent().putExtra("bar_id", barId)).setup().get();
		waitFor(() -> bd.findViewById(R.id.bar_detail_shopping_button).hasOnClickListeners());
		LData.shoppingBean = null;
		bd.findViewById(R.id.bar_detail_shopping_button).performClick();
		waitFor(() -> LData.shoppingBean != null);
		ChooseProductAct cp = next(bd, ChooseProductAct.class);
		cp.onWindowFocusChanged(true);
		waitFor(() -> ((GridView) cp.findViewById(R.id.listView)).getAdapter() != null);
		return cp;
	}
}
