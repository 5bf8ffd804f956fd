/*
 * Shows one product passed in through Intent extras and lets the user add it to a shop cart that
 * holds goods from one bar at a time. A badge on the title bar shows the cart count. onResume
 * calls getInit, which fetches the cart count for bar_id and redraws the badge. The add button
 * calls addProduct directly, or first goes through showDeleteShopCartAsk when the cart holds
 * another bar's goods; choosing delete there runs deleteShopCart, and its success chains into
 * addProduct. The count field and the shared LData.shoppingBean bar id carry cart state between
 * these asynchronous callbacks.
 */
package com.hj.ibar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.ShoppingBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

public class ProductDetailAct extends WBaseAct implements OnClickListener {
	private WTitleBar titleBar;
	private TextView rightButtonTipView;

	/**
	 * Cart item count behind the badge: set from the server in getInit, incremented by each
	 * successful addProduct and reset to 0 by a successful deleteShopCart.
	 */
	private int count = 0;

	private View bt_add;

	/**
	 * Bar whose goods are shown. It is read from extras with a default of 0, rewritten by
	 * addProduct after a successful add, and returned to the caller on exit.
	 */
	private int bar_id;

	private int good_id;
	private String good_name;
	private String good_price;
	private String good_description;
	private String good_img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras leave the ids at 0 and the strings null, and the title and text views are
		// filled straight from these values.
		bar_id = getIntent().getIntExtra("bar_id", 0);
		good_id = getIntent().getIntExtra("good_id", 0);
		good_name = getIntent().getStringExtra("good_name");
		good_price = getIntent().getStringExtra("good_price");
		good_description = getIntent().getStringExtra("good_description");
		good_img_url = getIntent().getStringExtra("good_img_url");

		setViewWithT(R.layout.act_product_detail);
		setMainViewBackground(R.color.bg_regist_color);

		titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButton(R.drawable.shopping_car, this);
		titleBar.setTitleText(good_name, 20, Color.WHITE);

		// The badge view is built once and then attached to or removed from the title bar by the
		// network callbacks as count changes.
		rightButtonTipView = new TextView(this);
		rightButtonTipView.setBackgroundResource(R.drawable.img_message_tip);
		rightButtonTipView.setGravity(Gravity.CENTER);
		rightButtonTipView.setTextColor(Color.WHITE);
		if (count > 0) {
			rightButtonTipView.setText(count + "");
			titleBar.setRightTipView(rightButtonTipView);
		}

		TextView tv_name = (TextView) findViewById(R.id.product_detail_name);
		tv_name.setText(good_name);

		TextView tv_price = (TextView) findViewById(R.id.product_detail_price);
		tv_price.setText(good_price);

		TextView tv_description = (TextView) findViewById(R.id.product_detail_description);
		tv_description.setText(good_description);

		ImageView iv_img = (ImageView) findViewById(R.id.product_detail_img);
		// The image is requested as a square with LData.WIDTH on each side. The loading, error and
		// no-image placeholders are set on the shared downloader before display.
		mAbImageDownloader.setWidth(LData.WIDTH);
		mAbImageDownloader.setHeight(LData.WIDTH);
		mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		mAbImageDownloader.display(iv_img, good_img_url);

		bt_add = findViewById(R.id.product_detail_add_button);
		bt_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID: // title bar left button
			// Hands bar_id back to the caller before finishing; onKeyDown does the same for the
			// hardware back key.
			setResult(Activity.RESULT_OK, new Intent().putExtra("bar_id",
					bar_id));
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.product_detail_add_button:
			// The cart may hold one bar's goods only. When the cart's bar in LData.shoppingBean
			// differs from this bar and count is non-zero, the user is asked first. For example,
			// cart bar 5, this bar 7 and count 3 opens the dialog, while count 0 adds straight
			// away.
			if (LData.shoppingBean.getBar_id() != bar_id && count != 0) {
				showDeleteShopCartAsk(bar_id, good_id);
			} else {
				addProduct(bar_id, good_id);
			}
			break;
		case WTitleBar.RIGHT_BUTTON_ID: // title bar right button
			// This screen stays open underneath the cart screen, so onResume refreshes the badge
			// when the user comes back.
			startActivity(new Intent(ProductDetailAct.this,
					ShoppingCartAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so the result carrying bar_id is set before finish; every other key
		// falls through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK,
					new Intent().putExtra("bar_id", bar_id));
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first show and on every return, so the badge follows cart changes made on other
		// screens.
		getInit(bar_id);
	}

	/**
	 * 获取列表
	 */
	@SuppressWarnings("deprecation")
	private void getInit(int barId) {
		String url = "http://client.service.example/bar/goods/list/other";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_id", barId + "");

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						WLog.d(TAG, "res:" + content);
						NormalRes base = JSON.parseObject(content,
								NormalRes.class);
						// Code "200" means success. Otherwise type "1" shows the message as a
						// toast, "-1" shows it in a tip dialog, and anything else is only logged.
						// addProduct and deleteShopCart follow the same scheme.
						if (base.getCode().equals("200")) {
							ShoppingBean sb = JSON.parseObject(
									base.getContent(), ShoppingBean.class);
							// A zero count clears the field and removes the badge instead of
							// showing "0".
							if (sb.getShop_cart_count() != 0) {
								count = sb.getShop_cart_count();
								rightButtonTipView.setText(count + "");
								titleBar.setRightTipView(rightButtonTipView);
							} else {
								count = 0;
								titleBar.removeRightTipView();
							}
						} else {
							if (base.getType().equals("1")) {
								showToast(base.getMessage());
							} else if (base.getType().equals("-1")) {
								showTipDialog(base.getMessage(),
										R.string.bt_tip);
							} else {
								WLog.d(TAG, "msg:" + base.getMessage());
							}
						}
					}

					@Override
					public void onStart() {
						showProgressBar();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						WLog.d(TAG, "statusCode:" + statusCode + "content:"
								+ content);
					}

					@Override
					public void onFinish() {
						closeProgressBar();
					}
				});
	}

	/**
	 * 添加商品
	 */
	@SuppressWarnings("deprecation")
	private void addProduct(final int barId, final int barGoodsId) {
		String url = "http://client.service.example/shopCart/add";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_id", barId + "");
		params.put("bar_goods_id", barGoodsId + "");

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						WLog.d(TAG, "res:" + content);
						NormalRes base = JSON.parseObject(content,
								NormalRes.class);
						if (base.getCode().equals("200")) {
							// Marks this bar as the cart's owner in the shared bean, so later add
							// presses here skip the delete question.
							LData.shoppingBean.setBar_id(barId);
							bar_id = barId;
							// The badge is bumped locally rather than re-queried; getInit resyncs
							// it on the next onResume.
							++count;
							rightButtonTipView.setText(count + "");
							titleBar.setRightTipView(rightButtonTipView);
						} else {
							if (base.getType().equals("1")) {
								showToast(base.getMessage());
							} else if (base.getType().equals("-1")) {
								showTipDialog(base.getMessage(),
										R.string.bt_tip);
							} else {
								WLog.d(TAG, "msg:" + base.getMessage());
							}
						}
					}

					@Override
					public void onStart() {
						showProgressBar();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						WLog.d(TAG, "statusCode:" + statusCode + "content:"
								+ content);
						// Unlike getInit and deleteShopCart, a transport failure here is shown to
						// the user as a toast.
						showToast(R.string.tip_http_error);
					}

					@Override
					public void onFinish() {
						closeProgressBar();
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void deleteShopCart(final int barId, final int barGoodsId) {
		String url = "http://client.service.example/shopCart/delete";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						WLog.d(TAG, "res:" + content);
						NormalRes base = JSON.parseObject(content,
								NormalRes.class);
						if (base.getCode().equals("200")) {
							// Zeroing count first makes the chained addProduct leave the badge at
							// 1, and that add is the one the user originally pressed for.
							count = 0;

							addProduct(barId, barGoodsId);
						} else {
							if (base.getType().equals("1")) {
								showToast(base.getMessage());
							} else if (base.getType().equals("-1")) {
								showTipDialog(base.getMessage(),
										R.string.bt_tip);
							} else {
								WLog.d(TAG, "msg:" + base.getMessage());
							}
						}
					}

					@Override
					public void onStart() {
						showProgressBar();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						WLog.d(TAG, "statusCode:" + statusCode + "content:"
								+ content);
					}

					@Override
					public void onFinish() {
						closeProgressBar();
					}
				});
	}

	/**
	 * 显示询问删除购物车的对话框
	 */
	private void showDeleteShopCartAsk(final int barId, final int barGoodId) {
		View rootView = getLayoutInflater().inflate(R.layout.view_ask_dialog,
				null);
		((TextView) rootView.findViewById(R.id.ask_title))
				.setText(R.string.tip_delete_shop_cart_title);

		// The ok button carries the keep-cart label and only closes the dialog, leaving the cart
		// and count untouched.
		Button bt_ok = (Button) rootView.findViewById(R.id.ask_ok);
		bt_ok.setText(R.string.bt_not_delete_shop_cart);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Button bt_cancel = (Button) rootView.findViewById(R.id.ask_cancel);
		bt_cancel.setText(R.string.bt_delete_shop_cart);
		// The cancel button carries the delete-cart label. It closes the dialog and runs
		// deleteShopCart, whose success adds the same good for the same bar.
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();

				deleteShopCart(barId, barGoodId);
			}
		});

		showDialog(rootView);
	}
}
