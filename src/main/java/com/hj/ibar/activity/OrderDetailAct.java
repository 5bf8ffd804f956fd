package com.hj.ibar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.OrderDetail;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbDateUtil;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.zf.ZF;

import java.text.DecimalFormat;

/**
 * 订单详情页面
 */
public class OrderDetailAct extends WBaseAct implements OnClickListener {
	/**
	 * Order id taken from the launching intent in onCreate; it is used only for the detail
	 * request, while the buttons act on the id that the server returns.
	 */
	private int order_id;
	
	/**
	 * Set only when the detail response has code "200"; the product rows are built from its bill
	 * list right after parsing.
	 */
	private OrderDetail orderDetail;
	
	/**
	 * Reset to 1 each time the pay dialog is built and switched by the radio listener. The pay
	 * button reads it: 1 calls the ZF Alipay-named method, and any other value calls the
	 * WeChat-named one.
	 */
	private int post_pay_type;//1 支付宝支付。2微信支付
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the extra is absent, and that 0 is still sent to the server as the
		// order id.
		order_id = getIntent().getIntExtra("order_id", 0);
		// The layout must be set before getOrderDetail runs, because its success callback finds
		// every view with findViewById.
		setViewWithT(R.layout.act_order_detail);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setTitleText(R.string.tip_order_title, 20, -1);
		// The left button registers this activity as its listener, so the back arrow is handled by
		// the LEFT_BUTTON_ID case in onClick.
		titleBar.setLeftButton(R.drawable.bt_back, this);
		
		// The detail is requested only here, once per activity creation, so the product list below
		// is filled a single time.
		getOrderDetail(this.order_id);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// id of the title bar's left button
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			// Called after finish so the closing screen slides out to the right instead of using
			// the default exit animation.
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取订单详情
	 * @param order_id 订单号
	 */
	private void getOrderDetail(int order_id){
		String url = "https://client.example/order/detail";
		AbRequestParams params = new AbRequestParams();
		// The id is sent as a string, so 0 becomes "0".
		params.put("order_id", order_id+"");
		params.put("client_id", LData.CLIENT_ID);
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);
				// Every response shares this shape. Code "200" is success. Otherwise type "1"
				// shows the message as a toast, "-1" shows it in a tip dialog, and anything else
				// is only logged.
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					orderDetail = JSON.parseObject(base.getContent(), OrderDetail.class);
					final OrderDetail.Order order = orderDetail.getOrder();
					ImageView iv_progress = (ImageView) findViewById(R.id.order_detail_progress);
					TextView tv_state = (TextView) findViewById(R.id.order_detail_state);
					//0待付款、1待送酒、2已完成、3已取消、4配送中
					switch(order.getStatus()){
					case 0:
						tv_state.setText("待付款");
						iv_progress.setImageResource(R.drawable.order_detail_progress_1);
						break;
					case 1:
						tv_state.setText("待送酒");
						iv_progress.setImageResource(R.drawable.order_detail_progress_2);
						break;
					case 2:
						tv_state.setText("已完成");
						iv_progress.setImageResource(R.drawable.order_detail_progress_3);
						break;
					case 3:
						tv_state.setText("已取消");
						break;
					case 4:
						tv_state.setText("配送中");
						iv_progress.setImageResource(R.drawable.order_detail_progress_2);
						break;
					}
					
					TextView tv_price = (TextView)findViewById(R.id.order_detail_price);
					// "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 0.5
					// gives "0.50" and 12 gives "12.00".
					DecimalFormat priceFormat = new DecimalFormat("#0.00");
					tv_price.setText(priceFormat.format(order.getPrice()));
					
					TextView tv_num = (TextView)findViewById(R.id.order_detail_num);
					tv_num.setText(order.getOrder_number());
					
					TextView tv_date = (TextView)findViewById(R.id.order_detail_date);
					tv_date.setText(AbDateUtil.getStringByFormat(order.getCreate_time(), "yyyy.MM.dd HH:mm"));
					
					
					TextView bt_pay = (TextView)findViewById(R.id.order_detail_pay_button);
					TextView bt_call = (TextView)findViewById(R.id.order_detail_call_button);
					TextView bt_cancel_pay = (TextView)findViewById(R.id.order_detail_cancel_pay_button);
					TextView bt_cancel_order = (TextView)findViewById(R.id.order_detail_cancel_order_button);
					// All four action buttons are hidden first. The second switch then reveals
					// only the pair that fits the status, so statuses 2, 3 and 4 show no buttons.
					bt_pay.setVisibility(View.GONE);
					bt_call.setVisibility(View.GONE);
					bt_cancel_pay.setVisibility(View.GONE);
					bt_cancel_order.setVisibility(View.GONE);
					
					// Each listener captures the final order, so a click acts on the id of the
					// order loaded in this response.
					bt_call.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(OrderDetailAct.this,CallAct.class).putExtra("order_id", order.getId()));
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
						}
					});
					bt_pay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getPayInfo(order.getId());
						}
					});
					bt_cancel_pay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelPay(order.getId());
						}
					});
					bt_cancel_order.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelOrder(order.getId());
						}
					});
					//0待付款、1待送酒、2已完成
					switch(order.getStatus()){
					case 0:
						bt_pay.setVisibility(View.VISIBLE);
						bt_cancel_pay.setVisibility(View.VISIBLE);
						break;
					case 1:
						bt_call.setVisibility(View.VISIBLE);
						bt_cancel_order.setVisibility(View.VISIBLE);
						break;
					}
					
					LinearLayout ll_product_list = (LinearLayout)findViewById(R.id.order_detail_product_list);
		            // Each bill gets its own row, inflated against the list for layout params but
		            // not attached (false), and then added explicitly at the end of the loop.
		            for (OrderDetail.Bill bill : orderDetail.getOrder_bill_list()) {
		            	View rootView = getLayoutInflater().inflate(R.layout.view_oeder_detail_product_item, ll_product_list, false);
		            	
		            	ImageView iv_product_img = (ImageView)rootView.findViewById(R.id.order_detail_product_img);
		            	// The activity's shared downloader is set to 170x170 with its placeholder
		            	// images before each display call, so every row is loaded with the same
		            	// settings.
		            	mAbImageDownloader.setWidth(170);
		            	mAbImageDownloader.setHeight(170);
		            	mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		            	mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		            	mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		            	mAbImageDownloader.display(iv_product_img, bill.getImg_url());
		            	
		            	TextView tv_product_name = (TextView)rootView.findViewById(R.id.order_detail_product_name);
		            	tv_product_name.setText(bill.getName());
		            	
		            	TextView tv_product_price = (TextView)rootView.findViewById(R.id.order_detail_product_price);
		            	// The unit name follows the price and the quantity, e.g. price 12.5 with
		            	// unit "瓶" reads "单价：12.5/瓶".
		            	tv_product_price.setText("单价："+bill.getPrice()+"/"+bill.getUnit_name());
		            	
		            	TextView tv_product_save = (TextView)rootView.findViewById(R.id.order_detail_product_save);
		            	tv_product_save.setText("优惠："+bill.getSale_description());
		            	
		            	TextView tv_product_num = (TextView)rootView.findViewById(R.id.order_detail_product_num);
		            	tv_product_num.setText("数量："+bill.getNumber()+bill.getUnit_name());
		            	
		            	TextView tv_product_count = (TextView)rootView.findViewById(R.id.order_detail_product_count);
		            	DecimalFormat df = new DecimalFormat("#0.00");
		            	// The line total is quantity times unit price, e.g. 3 × 12.5 = 37.5, shown
		            	// as "37.50".
		            	tv_product_count.setText(df.format(bill.getNumber()*bill.getPrice()));
		            	
		            	ll_product_list.addView(rootView);
		            }
		            
					TextView tv_count = (TextView)findViewById(R.id.order_detail_count);
					// The order total is printed by string concatenation, without the two-decimal
					// pattern used for the header price.
					tv_count.setText(order.getPrice()+"");
		            
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(),R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				// The progress bar opens when the request starts and closes in onFinish. onFailure
				// only logs, so a network error just ends the spinner.
				showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:"+statusCode+"content:"+content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
	/**
	 * 获取支付信息
	 */
	private void getPayInfo(final int order_id) {
		// order_id is final so the pay button's listener below can capture it.
		String url = "https://client.example/order/pay/info";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id+"");
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					// The content string is parsed again for each of the four fields it reads.
					String barName = JSON.parseObject(base.getContent()).getString("bar_name");
					double price = JSON.parseObject(base.getContent()).getDouble("total_price");
					int pay_type = JSON.parseObject(base.getContent()).getInteger("wx_pay_status");
					final String pay_tip = JSON.parseObject(base.getContent()).getString("wx_pay_content");
					
			    	// Inflated with no parent because the view is shown as a dialog, not added to
			    	// this layout.
			    	final View rootView = getLayoutInflater().inflate(R.layout.view_shopping_cart_submit, null);
			    	TextView tv_name = (TextView)rootView.findViewById(R.id.shopping_cart_submit_bar_name);
			    	tv_name.setText(barName);
			    	
			    	TextView tv_price = (TextView)rootView.findViewById(R.id.shopping_cart_submit_price);
			    	DecimalFormat priceFormat = new DecimalFormat("#0.00");
			    	tv_price.setText(priceFormat.format(price));
			    	
			    	RadioGroup rb_pay_type = (RadioGroup)rootView.findViewById(R.id.shopping_cart_submit_pay_type);
			    	final TextView tv_pay_tip = (TextView)rootView.findViewById(R.id.shopping_cart_submit_price_message);
			    	// Each dialog starts with the first radio child checked and type 1. check runs
			    	// before the listener is attached, so the listener does not fire for it.
			    	rb_pay_type.check(rb_pay_type.getChildAt(0).getId());
			    	post_pay_type = 1;
			    	// A wx_pay_status of 2 or 3 disables the second radio child, leaving only the
			    	// first choice selectable.
			    	if(2 == pay_type || 3 == pay_type){
			    		rb_pay_type.getChildAt(1).setEnabled(false);
			    	}
			    	rb_pay_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioButton radioButton = (RadioButton)rootView.findViewById(group.getCheckedRadioButtonId());
							// The choice is decided by comparing the button's text with the Alipay
							// label resource. Any other button switches to type 2 and shows the
							// server's wx_pay_content tip.
							if(radioButton.getText().toString().compareTo(getResources().getString(R.string.rb_release_bar_game_pay_type_zfb)) == 0){
								tv_pay_tip.setText("");
								post_pay_type = 1;
					    	}else{
					    		tv_pay_tip.setText(pay_tip);
								post_pay_type = 2;
					    	}
						}
					});
			    	
			    	TextView bt_pay = (TextView)rootView.findViewById(R.id.shopping_cart_submit_pay_button);
			    	bt_pay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//支付宝支付
							if(1 == post_pay_type){
								// The dialog is closed first, then the activity and the captured
								// order id are handed to ZF.
								closeDialog();
								ZF zf = new ZF();
								zf.toZFBWithOrder(OrderDetailAct.this,order_id);
							}else{
								closeDialog();
								ZF zf = new ZF();
								zf.toWXWithOrder(OrderDetailAct.this,order_id);
							}
						}
					});
					
					// The dialog is anchored to the bottom of the screen.
					showDialog(rootView,true,Gravity.BOTTOM);
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(),R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:"+statusCode+"content:"+content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	
	}
	/**
	 * 取消订单付款
	 */
	private void cancelPay(int order_id) {
		// Posts the same endpoint and parameters as cancelOrder. The only difference is on
		// success, where this method finishes without a toast.
		String url = "https://client.example/order/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id+"");
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					// Finishes with no transition override, so the default exit animation plays.
					finish();
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(),R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:"+statusCode+"content:"+content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
	/**
	 * 取消订单
	 */
	private void cancelOrder(int order_id) {
		// Same cancel endpoint as cancelPay. This one is reached from the button shown for status
		// 1, and on success it shows a tip before closing.
		String url = "https://client.example/order/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id+"");
		WLog.d(TAG,"req:"+params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG,"res:"+content);
				NormalRes base = JSON.parseObject(content,NormalRes.class);
				if(base.getCode().equals("200")){
					// The tip is a toast, so it stays in sight after the activity finishes.
					showToast("您的订单已取消，请在已完成中查看。");
					finish();
				}else if(base.getType().equals("1")){
					showToast(base.getMessage());
				}else if(base.getType().equals("-1")){
					showTipDialog(base.getMessage(),R.string.bt_tip);
				}else{
					WLog.d(TAG, "msg:"+base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Failures are only logged, so the order stays on screen unchanged and the user
				// can tap cancel again.
				WLog.d(TAG, "statusCode:"+statusCode+"content:"+content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
}
