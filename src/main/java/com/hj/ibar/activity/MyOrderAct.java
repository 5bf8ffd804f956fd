/*
 * Lists the user's orders by status tab, pages them with pull-to-refresh, and handles per-order
 * actions raised by the adapter: pay, cancel, cancel payment and call. The fields status and page
 * make up the query state. A tab click sets status and resets page, onResume and header refresh
 * reset page, footer load increments it, and a failed load takes that back. Paying first fetches
 * pay info and builds a bottom dialog where the chosen method is kept in post_pay_type; the pay
 * button then hands the order id to ZF. Cancel and cancel-payment post to the same endpoint and
 * reload page one on success.
 */
package com.hj.ibar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.OrderAdp;
import com.hj.ibar.bean.OrderBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.OrderList;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WScrollTitleBar;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;
import com.hj.ibar.zf.ZF;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrderAct extends WBaseAct implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, WScrollTitleBar.WScrollTitleBarListener,
		OrderAdp.OrderListPayListener {

	private OrderAdp adapter;
	private AbPullToRefreshView mAbPullToRefreshView;
	private WTitleBar titleBar;
	private int page = 1;
	/**
	 * Status filter sent to the server; it starts at 0, the value given to the first tab, and is
	 * replaced by the id passed to onClickTitleBarItem.
	 */
	private int status = 0;
	private ListView lv_order;
	private OrderList orderList;

	private WScrollTitleBar scrollTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_order_1);
		setMainViewBackground(R.color.bg_regist_color);

		titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setTitleText(R.string.order_title, 20, Color.WHITE);
		titleBar.setRightButtonWithText(R.string.order_title_kefu, this);

		scrollTitle = (WScrollTitleBar) findViewById(R.id.order_title);
		scrollTitle.setItemTextSize(15);
		scrollTitle.setSelectBackground(R.drawable.select_bg);
		scrollTitle.setWScrollTitleBarListener(this);

		// The second argument does not follow tab order: the third tab is given 3 and the fourth
		// is given 2.
		scrollTitle.addItem("待付款", 0);
		scrollTitle.addItem("待送酒", 1);
		scrollTitle.addItem("配送中", 3);
		scrollTitle.addItem("已完成", 2);

		scrollTitle.initSelectView();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.order_PullToRefreshView);
		lv_order = (ListView) findViewById(R.id.listView);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderBean item = (OrderBean) adapter.getItem(position);
				startActivity(new Intent(MyOrderAct.this, OrderDetailAct.class)
						.putExtra("order_id", item.getOrder_id()));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_null);
			}
		});
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		// Created here but only attached to the ListView when page one first returns rows.
		adapter = new OrderAdp(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		getOrderList(status, page);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		page++;
		getOrderList(status, page);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getOrderList(status, page);
	}

	@Override
	public void onClickTitleBarItem(int id) {
		status = id;
		page = 1;
		// Clearing before the request keeps rows from the previous tab off screen while the new
		// tab loads.
		adapter.clearList();
		getOrderList(status, page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.RIGHT_BUTTON_ID: // title bar right button
			// The support number is cached in LData and read from the "guide_info" preferences on
			// first use; if none is stored, the dial screen opens with an empty "tel:" number.
			if(LData.KEFU_PHONE==null){
				LData.KEFU_PHONE = getSharedPreferences("guide_info", 0).getString("kefu_phone", "");
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
									+ LData.KEFU_PHONE));
								startActivity(intent);
			break;
		case WTitleBar.LEFT_BUTTON_ID: // title bar left button
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	private void getOrderList(int status, final int pageNum) {

		String url = "http://client.nightlife.example/user/order/list";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("status", status + "");
		params.put("page", pageNum + "");
		// Page size is fixed at 10 in this request.
		params.put("page_size", "10");

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content,NormalRes.class);
				if (res.getCode().equals("200")) {
					orderList = JSON.parseObject(res.getContent(), OrderList.class);
					ArrayList<OrderBean> list = orderList.getOrder_list();
					if (list != null && list.size() > 0) {
						// Uses the requested page captured in pageNum, so a later change to the
						// page field does not affect which branch this response takes.
						if (1 == pageNum) {
							adapter.initList(list);
							lv_order.setAdapter(adapter);
						} else {
							adapter.addList(list);
						}
					} else {
						// An empty first page clears the list, so a tab with no orders shows
						// nothing; an empty later page only shows the end-of-list toast.
						if(1 == pageNum){
							adapter.clearList();
						}else{
							showToast(R.string.tip_bar_game_end);
						}
					}
				} else if (res.getType().equals("1")) {
					showToast(res.getMessage());
				} else if (res.getType().equals("-1")) {
					
					showTipDialog(res.getMessage(), R.string.bt_tip);
				}else {
					WLog.d(TAG, "msg:" + res.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				// Only requests for pages above 1 come from a pull-up increment, so only those are
				// rolled back, leaving page 1 untouched.
				if (pageNum > 1) {
					page--;
				}

			}

			@Override
			public void onFinish() {
				closeProgressBar();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	public void OnItemPayListener(int orderId) {
		getPayInfo(orderId);
	}

	private void getPayInfo(final int order_id) {
		String url = "https://client.nightlife.example/order/pay/info";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();
			}

			@SuppressLint("InflateParams")
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content,
						NormalRes.class);
				if (res.getCode().equals("200")) {

					// The content string is parsed once for each field read. The total is shown
					// with two decimals, so 12.5 becomes "12.50".
					String barName = JSON.parseObject(res.getContent())
							.getString("bar_name");
					final double price = JSON.parseObject(res.getContent())
							.getDouble("total_price");
					final int pay_type = JSON.parseObject(res.getContent())
							.getInteger("wx_pay_status");
					final String pay_tip = JSON.parseObject(res.getContent())
							.getString("wx_pay_content");

					final View rootView = getLayoutInflater().inflate(
							R.layout.view_shopping_cart_submit, null);
					TextView tv_name = (TextView) rootView
							.findViewById(R.id.shopping_cart_submit_bar_name);
					tv_name.setText(barName);
					TextView tv_price = (TextView) rootView
							.findViewById(R.id.shopping_cart_submit_price);
					tv_price.setText(new DecimalFormat("#0.00").format(price));

					final RadioGroup rb_pay_type = (RadioGroup) rootView
							.findViewById(R.id.shopping_cart_submit_pay_type);
					final TextView tv_pay_tip = (TextView) rootView
							.findViewById(R.id.shopping_cart_submit_price_message);

					// check() runs before the change listener is attached, so the listener does
					// not fire for this default; post_pay_type is set to 1 by hand to match the
					// first option.
					rb_pay_type.check(rb_pay_type.getChildAt(0).getId());
					post_pay_type = 1;
					// second option is disabled for status 2 and 3
					if (2 == pay_type || 3 == pay_type) {
						rb_pay_type.getChildAt(1).setEnabled(false);
					}

					rb_pay_type
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {

									RadioButton radioButton = (RadioButton) rootView
											.findViewById(group
													.getCheckedRadioButtonId());
									// The method is chosen by comparing the button text with the
									// rb_release_bar_game_pay_type_zfb string. A match gives 1 and
									// clears the tip; any other button gives 2 and shows the
									// server's wx_pay_content text.
									if (radioButton
											.getText()
											.toString()
											.compareTo(
													getResources()
															.getString(
																	R.string.rb_release_bar_game_pay_type_zfb)) == 0) {
										tv_pay_tip.setText("");
										post_pay_type = 1;
									} else {
										tv_pay_tip.setText(pay_tip);
										post_pay_type = 2;
									}
								}
							});

					TextView bt_pay = (TextView) rootView
							.findViewById(R.id.shopping_cart_submit_pay_button);
					bt_pay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog is closed first; type 1 goes to toZFBWithOrder and any
							// other value to toWXWithOrder with the same order id.
							if (1 == post_pay_type) {
								closeDialog();
								ZF zf = new ZF();
								zf.toZFBWithOrder(MyOrderAct.this, order_id);
							} else {
								closeDialog();
								ZF zf = new ZF();
								zf.toWXWithOrder(MyOrderAct.this, order_id);
							}
						}
					});

					// Opens at the bottom of the screen; post_pay_type is a field, so every
					// successful pay-info response sets it back to 1.
					showDialog(rootView, true,
							android.view.Gravity.BOTTOM);

				} else if (res.getType().equals("1")) {
					showToast(res.getMessage());
				}else if (res.getType().equals("-1")) {
					
					showTipDialog(res.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + res.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);

			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

		});

	}

	@Override
	public void OnItemCancelListener(int orderId) {
		cancelOrder(orderId);
	}

	private void cancelOrder(int order_id) {
		String url = "http://client.nightlife.example/order/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content,
						NormalRes.class);
				if (res.getCode().equals("200")) {
					// Reloading page one of the current tab refreshes the list after the order is
					// cancelled, and the tip tells the user to look in the completed tab.
					page = 1;
					getOrderList(status, page);
					showTipDialog("您的订单已取消，请在已完成中查看。", R.string.bt_tip);
				} else if (res.getType().equals("1")) {
					showToast(res.getMessage());
				} else if (res.getType().equals("-1")) {
					
					showTipDialog(res.getMessage(), R.string.bt_tip);
				}else {
					WLog.d(TAG, "msg:" + res.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);

			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

		});

	}

	@Override
	public void OnItemCallListener(int orderId) {
		// The order id is passed as an int extra.
		startActivity(new Intent(MyOrderAct.this, CallAct.class).putExtra(
				"order_id", orderId));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
	}

	@Override
	public void OnItemCancelPayListener(int orderId) {
		cancelPay(orderId);
	}

	/**
	 * Posts to the same cancel endpoint as cancelOrder with the same parameters; unlike
	 * cancelOrder, it reloads the list on success without showing a tip dialog.
	 */
	private void cancelPay(int order_id) {
		String url = "http://client.nightlife.example/order/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content,
						NormalRes.class);
				if (res.getCode().equals("200")) {
					page = 1;
					getOrderList(status, page);
				} else if (res.getType().equals("1")) {
					showToast(res.getMessage());
				} else if (res.getType().equals("-1")) {
					
					showTipDialog(res.getMessage(), R.string.bt_tip);
				}else {
					WLog.d(TAG, "msg:" + res.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);

			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

		});

	}

	/**
	 * Payment method for the open pay dialog, 1 or 2, written when the dialog is built and when
	 * the radio selection changes, and read by the pay button.
	 */
	private int post_pay_type;

}
