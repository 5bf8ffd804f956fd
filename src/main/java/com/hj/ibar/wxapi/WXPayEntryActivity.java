/*
 * Shows a payment result screen for the order whose id and number are read from static fields on
 * ZF. If the launching intent has no "flag" extra, the intent goes to the WeChat SDK, which calls
 * back onResp, and a successful pay response triggers a POST that updates the order's status. If a
 * flag is present, the status update is posted directly whenever an order id is known. The result
 * content stays hidden until the server answers with code "200". The buttons open the order detail
 * screen or a call screen, or close this one.
 */
package com.hj.ibar.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.activity.CallAct;
import com.hj.ibar.activity.OrderDetailAct;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.zf.ZF;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends WBaseAct implements IWXAPIEventHandler, View.OnClickListener{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    private ImageView bt_close;
    
    /**
     * -1 means no order id is known, and each caller checks for it before posting the status
     * update.
     */
    private int order_id = -1;
    private String order_number;
    private View viewContent;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WLog.d(TAG, "pay success onCreate!");
        // getIntExtra returns -1 when the extra is absent, and that value selects the WeChat SDK
        // branch below.
        int flag = getIntent().getIntExtra("flag", -1);
        order_id = ZF.orderId;
        order_number = ZF.orderNumber;
    	setViewWithT(R.layout.act_pay_success);
        hideTitleBar();
        viewContent = findViewById(R.id.pay_success_content);
        // Stays hidden until the status update succeeds, so a pending or failed update shows no
        // order details.
        viewContent.setVisibility(View.GONE);
        
        TextView tv_order_num = (TextView) findViewById(R.id.pay_success_order_num);
        tv_order_num.setText(order_number);
        
        TextView bt_order_detail = (TextView) findViewById(R.id.pay_success_more_button);
        bt_order_detail.setOnClickListener(this);
        TextView bt_call = (TextView) findViewById(R.id.pay_success_call_button);
        bt_call.setOnClickListener(this);
        bt_close = (ImageView) findViewById(R.id.pay_success_close_button);
        bt_close.setOnClickListener(this);
        
        // Only this branch creates api, so onNewIntent ignores later intents when the activity was
        // opened with a flag.
        if (-1 == flag) {
        	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.handleIntent(getIntent(), this);
        } else {
			if (-1 != order_id) {
				getModifyOrderState(order_id);
			}
		}
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.pay_success_more_button:
			// Both follow-up screens get the same order_id, which may still be -1 if ZF held none.
			startActivity(new Intent(this, OrderDetailAct.class).putExtra("order_id", order_id));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.pay_success_call_button:
			startActivity(new Intent(this, CallAct.class).putExtra("order_id", order_id));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.pay_success_close_button:
			finish();
			break;
		default:
			break;
		}
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        WLog.d(TAG, "pay success onNewIntent!");
		
        if (api != null) {
        	// Replacing the stored intent keeps getIntent in step with the intent the SDK is about
        	// to handle.
        	setIntent(intent);
        	api.handleIntent(intent, this);
        }
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        WLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: pay response, 1: send-auth response
		if (resp.getType() == 5) {
	        WLog.d(TAG, "code = " + resp.errCode);
			
	        // Each listed error code shows a message and closes the screen, while unlisted codes
	        // leave it open with its content still hidden.
	        switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (-1 != order_id) {
					getModifyOrderState(order_id);
				} else {
					showToast("订单号错误");
					finish();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				showToast("支付取消");
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				showToast("ERR_AUTH_DENIED");
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:
				showToast("支付错误！");
				finish();
				break;
			default:
				break;
			}
		} else if (resp.getType() == 1) {
	        // The auth code is only logged and is not used anywhere else in this class.
	        WLog.d(TAG, "code = " + ((SendAuth.Resp) resp).code);
		}
	}
	
	/**
	 * Posts the client id and order id as string parameters, and the listener shows a progress bar
	 * on start and closes it on finish.
	 */
	private void getModifyOrderState(int order_id) {
		String url = "https://client.shop.example/order/update/status";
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
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// Only code "200" reveals the content; otherwise the type field chooses a toast
				// for "1", a tip dialog for "-1", or just a log line.
				if (base.getCode().equals("200")) {
					viewContent.setVisibility(View.VISIBLE);
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failed request is only logged, so the content stays hidden and the screen
				// stays open.
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}
			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
}
