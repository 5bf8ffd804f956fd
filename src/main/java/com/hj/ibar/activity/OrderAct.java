/*
 * Shows a paged list of the user's orders, filtered by the numeric "status" extra, and handles the
 * actions each order row offers. onResume, pull-down refresh and pull-up loading all go through
 * getOrderList, and they share the page field, which is reset, advanced or rolled back around each
 * request. Adapter callbacks lead to a payment dialog built from the pay-info response, to two
 * cancel requests that reload page 1, or to the call screen. The title bar's right button dials
 * the number taken from the last successful list response.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.OrderAdp;
import com.hj.ibar.adapter.OrderAdp.OrderListPayListener;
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
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.hj.ibar.zf.ZF;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderAct extends WBaseAct implements OnHeaderRefreshListener,OnFooterLoadListener,OnClickListener,OrderListPayListener{
	private WScrollTitleBar scrollTitle;
	private WTitleBar titleBar;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lv_order;
	private OrderAdp adapter;
	/**
	 * One-based page number sent to the server. It is set back to 1 on resume, on header refresh
	 * and after a successful cancel, and it is raised by footer loads.
	 */
	private int page = 1;
	/**
	 * Order filter parsed from the "status" extra. It picks the title and is sent as the "type"
	 * parameter of every list request.
	 */
	private int type = 0;
	private OrderList orderList;
	/**
	 * Filled only when a list response succeeds, so the dial button uses whatever number the most
	 * recent page carried.
	 */
	private String kefuPhone;
	/**
	 * Payment choice from the dialog, 1 for the first radio button and 2 otherwise. It is a field
	 * because the pay button's listener reads it after the radio listener has changed it.
	 */
	private int post_pay_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass "status" as a numeric string. A missing extra gives null and a
		// non-numeric one fails to parse, and both throw here.
		type = Integer.parseInt(getIntent().getStringExtra("status"));
		setViewWithT(R.layout.act_order);
		setMainViewBackground(R.color.bg_regist_color);
		titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButtonWithText(R.string.order_title_kefu, this);
		// Only status 1 hides the right button. Any value other than 1 to 4, including 0, falls to
		// the default title.
		switch (type) {
		case 1:
			titleBar.setTitleText(R.string.red_pay, 20, Color.WHITE);
			titleBar.hideRightButton();
			break;
		case 2:
			titleBar.setTitleText(R.string.red_service,20, Color.WHITE);
			break;
		case 3:
			titleBar.setTitleText(R.string.red_distribution, 20, Color.WHITE);
			break;
		case 4:
			titleBar.setTitleText(R.string.red_finish, 20, Color.WHITE);
			break;

		default:
			titleBar.setTitleText(R.string.order_title, 20, Color.WHITE);
			break;
		}

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.order_PullToRefreshView);
		lv_order = (ListView) findViewById(R.id.listView);
		lv_order.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderBean item = (OrderBean) adapter.getItem(position);
				startActivity(new Intent(OrderAct.this,OrderDetailAct.class).putExtra("order_id", item.getOrder_id()));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});
		/** 设置下拉刷新和上拉加载的监听 **/
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		/** 设置进度条的样式 **/
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// The adapter is created here but is only set on the ListView when a first-page response
		// brings at least one order.
		adapter = new OrderAdp(this, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, for example back from the detail or call screen, reloads
		// page 1, so stale rows are replaced.
		page = 1;
		getOrderList(type,page);
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page is advanced before the request. onFailure undoes this, so a failed load does
		// not skip a page.
		page++;
		getOrderList(type,page);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getOrderList(type,page);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID: // 左侧
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case WTitleBar.RIGHT_BUTTON_ID: //客服电话
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+kefuPhone));
    		startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取我的订单列表
	 */
	private void getOrderList(int type,final int pageNum){
		String url = "http://client.example/user/order/listV_1_5_0";
		AbRequestParams params =new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("type", type+"");
		params.put("page", pageNum+"");
		// Pages hold 10 orders, so page 3 asks for the 21st to 30th orders of this type.
		params.put("page_size", "10");
		WLog.d(TAG, "req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:"+content);
				System.out.println("content====="+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				// Only code "200" counts as success. Otherwise the type field decides: "1" shows a
				// toast, "-1" shows a dialog, and anything else is only logged.
				if(base.getCode().equals("200")){
					orderList = JSON.parseObject(base.getContent(),OrderList.class);
					kefuPhone = orderList.getKefu_phone();
					ArrayList<OrderBean> list = orderList.getOrder_list();
					if (list !=null && list.size()>0) {
						//切换时，不可使用addList
						if (1==pageNum) {
							adapter.initList(list);
							lv_order.setAdapter(adapter);
						}else{
							adapter.addList(list);
						}
					}else {
						// An empty first page clears rows left over from an earlier load. An empty
						// later page only tells the user there is no more.
						if (1 == pageNum) {
							adapter.clearList();
						}else {
							showToast(R.string.tip_bar_game_end);
						}
					}
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(), R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				// Only pull-up loads roll back. For example, if the page 3 request fails, the page
				// goes back to 2, so the next pull asks for 3 again. The field is decremented
				// rather than pageNum, since pageNum is final.
				if (pageNum > 1) {
					page--;
				}
			}

			@Override
			public void onFinish() {
				closeProgressBar();
				// Both finish calls run on every outcome, so whichever indicator started this
				// request stops spinning.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	public void OnItemPayListener(final int order_id) {
		// Called by the adapter when a row's pay action is tapped. The payment dialog only appears
		// after the pay-info request succeeds.
		getPayInfo(order_id);
	}
	
	/**
	 * 获取付款确认信息
	 */
	private void getPayInfo(final int order_id){
		String url = "https://client.example/order/pay/info";
		AbRequestParams params =new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id+"");
		WLog.d(TAG, "req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:"+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					// The response content string is parsed again for each of the four values it
					// reads.
					String barName = JSON.parseObject(base.getContent()).getString("bar_name"); //酒吧名字
					final double price = JSON.parseObject(base.getContent()).getDouble("total_price");
					final int pay_type = JSON.parseObject(base.getContent()).getInteger("wx_pay_status");
					final String pay_tip = JSON.parseObject(base.getContent()).getString("wx_pay_content");
					View rootView = getLayoutInflater().inflate(R.layout.view_shopping_cart_submit, null) ;
					TextView tv_name = (TextView) rootView.findViewById(R.id.shopping_cart_submit_bar_name);
					tv_name.setText(barName);
					TextView tv_price = (TextView) rootView.findViewById(R.id.shopping_cart_submit_price);
					// Always two decimals with at least one integer digit: 12.5 shows as "12.50"
					// and 0.5 as "0.50".
					tv_price.setText(new DecimalFormat("#0.00").format(price));
					final RadioGroup rb_pay_type = (RadioGroup) rootView.findViewById(R.id.shopping_cart_submit_pay_type);
					final TextView tv_pay_tip = (TextView) rootView.findViewById(R.id.shopping_cart_submit_price_message);
					//默认第一个支付宝
					rb_pay_type.check(rb_pay_type.getChildAt(0).getId());
					// check() above runs before the listener is attached, so no callback fires for
					// it and the default has to be set by hand to match the first button.
					post_pay_type=1;
					//状态为2或3时禁用第二个支付方式
					if(2 == pay_type || 3 == pay_type){
						// Only the second child is disabled. The first stays selected, so
						// post_pay_type stays 1 unless the user can switch.
						rb_pay_type.getChildAt(1).setEnabled(false);
					}
					rb_pay_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// The choice is made by comparing the checked button's text with the
							// first option's string resource. Any other text counts as choice 2
							// and shows the tip from the response.
							RadioButton radioButton = (RadioButton) rootView.findViewById(group.getCheckedRadioButtonId());
							String text = radioButton.getText().toString();
							if(text.compareTo(getResources().getString(R.string.rb_release_bar_game_pay_type_zfb)) == 0){
								tv_pay_tip.setText("");
								post_pay_type = 1;
							}else{
								tv_pay_tip.setText(pay_tip);
								post_pay_type = 2;
							}
						}
					});
					TextView bt_pay = (TextView)rootView.findViewById(R.id.shopping_cart_submit_pay_button);
					bt_pay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both branches close the dialog first and then pass this activity and
							// the order id to a new ZF instance. They differ only in which method
							// they call.
							if(1 == post_pay_type){
								closeDialog();
								ZF payLauncher = new ZF();
								payLauncher.toZFBWithOrder(OrderAct.this,order_id);
							}else{
								closeDialog();
								ZF payLauncher = new ZF();
								payLauncher.toWXWithOrder(OrderAct.this,order_id);
							}
						}
					});
					// The dialog is shown at the bottom of the screen, with true passed as its
					// second argument.
					showDialog(rootView,true,Gravity.BOTTOM);
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(), R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	@Override
	public void OnItemCancelListener(final int order_id) {
		// Called by the adapter for a row's cancel action.
		cancelOrder(order_id);
	}
	
	/**
	 * 取消订单
	 */
	private void cancelOrder(final int order_id){
		String url = "http://client.example/order/cancel";
		AbRequestParams params =new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id+"");
		WLog.d(TAG, "req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:"+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					// After a confirmed cancel, the list restarts at page 1 so the cancelled order
					// leaves this filter. The notice is shown while that reload is still running.
					page = 1;
					getOrderList(type,page);
					showTipDialog("您的订单已取消，请在已完成中查看。", R.string.bt_tip);
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(), R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	@Override
	public void OnItemCallListener(final int order_id) {
		// The order id is passed as an int extra under "order_id".
		startActivity(new Intent(this, CallAct.class).putExtra("order_id", order_id));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
	}

	@Override
	public void OnItemCancelPayListener(int order_id) {
		// Called by the adapter for a row's cancel-payment action.
		cancelPay(order_id);
	}
	
	/**
	 * 取消订单后刷新列表
	 */
	private void cancelPay(final int order_id){
		// Posts to the same endpoint as cancelOrder with the same parameters. It differs only in
		// reloading page 1 without showing the notice dialog.
		String url = "http://client.example/order/cancel";
		AbRequestParams params =new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id+"");
		WLog.d(TAG, "req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:"+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					page = 1;
					getOrderList(type,page);
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(), R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
	
}
