package com.hj.ibar.shop;

import static org.junit.Assert.assertEquals;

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
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.http.AbHttpUtil;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shop's tests: each starts as a newly registered user, so its cart is its own. */
public abstract class ShopBase extends AppTest {

	/** Posts to the server stand-in and gives back the answer's envelope. */
	static NormalRes post(String path, String... kv) {
		AbRequestParams p = new AbRequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		final String[] res = new String[1];
		AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post("http://client.app.example/" + path, p,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						res[0] = content;
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						res[0] = "failure";
					}

					@Override
					public void onFinish() {
					}
				});
		waitFor(() -> res[0] != null);
		return JSON.parseObject(res[0], NormalRes.class);
	}

	/** Registers a new phone (its SMS code read from the server's log) and logs it in through LoginAct. */
	static String newUser() throws Exception {
		String phone = "17" + String.format("%09d", new Random().nextInt(1000000000));
		assertEquals("200", post("user/code", "phone", phone, "isRegister", "1").getCode());
		List<String> log = Files.readAllLines(Paths.get("target/server/server.log"), StandardCharsets.UTF_8);
		String code = null;
		for (String line : log) {
			Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		assertEquals("200", post("user/code/check", "phone", phone, "code", code).getCode());
		MD5 md5 = new MD5();
		assertEquals("200", post("user/register", "phone", phone, "name", "Shop" + phone.substring(7), "sex", "0",
				"password", md5.getMD5ofStr(md5.getMD5ofStr(PASSWORD)), "is_image", "0").getCode());
		login(phone, PASSWORD);
		return phone;
	}

	/** The cart on the server: "name×number" for each line. */
	static String serverCart() {
		NormalRes r = post("shopCart/list", "client_id", LData.CLIENT_ID, "page", "1", "page_size", "50");
		StringBuilder sb = new StringBuilder();
		for (ShoppingCarBean b : JSON.parseObject(r.getContent(), ShoppingCarList.class).getShopCart_list()) {
			sb.append(sb.length() > 0 ? " " : "").append(b.getName()).append("×").append(b.getNumber());
		}
		return sb.toString();
	}

	/** Puts a drink into the signed-in user's cart, as setup. */
	static void addToCart(int barId, int goodsId) {
		assertEquals("200", post("shopCart/add", "client_id", LData.CLIENT_ID, "bar_id", barId + "", "bar_goods_id", goodsId + "").getCode());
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

	/** Opens the bar's drinks as the user does: BarDetailAct's shop button, which loads LData.sb first. */
	static ChooseProductAct openShop(int barId) {
		BarDetailAct bd = Robolectric.buildActivity(BarDetailAct.class, new Intent().putExtra("bar_id", barId)).setup().get();
		waitFor(() -> bd.findViewById(R.id.bar_detail_shopping_button).hasOnClickListeners());
		LData.sb = null;
		bd.findViewById(R.id.bar_detail_shopping_button).performClick();
		waitFor(() -> LData.sb != null);
		ChooseProductAct cp = next(bd, ChooseProductAct.class);
		cp.onWindowFocusChanged(true);
		waitFor(() -> ((GridView) cp.findViewById(R.id.listView)).getAdapter() != null);
		return cp;
	}
}
