/*
 * Starts a payment through either the AliPay SDK or the WeChat SDK. Each public entry point stores
 * the calling activity in mAct, then posts client_id, and optionally an order id, to the server to
 * get payment parameters. For AliPay, the blocking pay call runs on a new thread and its result
 * comes back through mHandler. For WeChat, a PayReq is filled from the server's JSON and passed to
 * the WeChat API. The static orderId and orderNumber are written along the way, so they hold the
 * values from the latest payment attempt.
 */
package com.hj.ibar.zf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.sdk.AliPay;
import com.hj.ibar.R;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.Util;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.wxapi.WXPayEntryActivity;
import com.hj.ibar.zf.wx.WXInfo;
import com.hj.ibar.zf.zfb.Result;
import com.hj.ibar.zf.zfb.ZFBInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZF {
	
	/**
	 * Every network callback and the handler read this field, so it must be set before a request
	 * starts; a new call replaces it, even while an earlier request is still in flight.
	 */
	private WBaseAct mAct;
	
	/**
	 * Sets msg.what on AliPay result messages; handleMessage ignores any other value.
	 */
	private static final int RQF_PAY = 1;
	
	/**
	 * Static and shared by all instances. AliPay sets it only when the status is "9000"; WeChat
	 * sets it before the app is launched.
	 */
	public static int orderId;
	
	/**
	 * Static; each successful server reply overwrites it with that reply's order number.
	 */
	public static String orderNumber;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so a ZF
	 * must be created on a thread that has one. That way handleMessage runs there and can start
	 * activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				WLog.d(mAct.TAG, result.getResult());
				result.parseResult();
				// Only the status "9000" opens WXPayEntryActivity with flag 1 and stores msg.arg1
				// as orderId. Any other status ends here with no visible effect.
				if(result.getResultStatus().equals("9000")) {
					//pay success
					Intent intent = new Intent(mAct, WXPayEntryActivity.class);
					intent.putExtra("flag", 1);
					orderId = msg.arg1;
					mAct.startActivity(intent);
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Same path as toZFB, but the server is asked for the parameters of an existing order.
	 */
	public void toZFBWithOrder(WBaseAct act,int order_id){
		mAct = act;
		getZFBPayInfoWithOrder(order_id);
	}
	
	public void toZFB(WBaseAct act){
		mAct = act;
		getZFBPayInfo();
	}
	
	/**
	 * Posts only client_id. A code of "200" starts AliPay with the server's result string.
	 * Otherwise, type "1" shows a toast, type "-1" shows a tip dialog, and any other type is only
	 * logged.
	 */
	private void getZFBPayInfo(){
		String url = "https://client.shop.example/zhifubao/pay/init";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		
		WLog.d(mAct.TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(mAct.TAG, "res:" + content);
				
				// A reply whose code is not "200" falls through to the type checks that follow.
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if(base.getCode().equals("200")) {
					final ZFBInfo zfbInfo = JSON.parseObject(base.getContent(), ZFBInfo.class);
					orderNumber = zfbInfo.getOrder_number();
					final String orderInfo = zfbInfo.getResult();
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// alipay.pay blocks until the user finishes, which is why it runs on
							// its own thread and not in this callback.
							AliPay alipay = new AliPay(mAct, mHandler);

							String result = alipay.pay(orderInfo);
							WLog.i(mAct.TAG, "result = " + result);

							Message msg = new Message();
							msg.what = RQF_PAY;
							// The order id comes from the server reply here, because this request
							// sent none.
							msg.arg1 = zfbInfo.getOrder_id();
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else if(base.getType().equals("1")) {
					mAct.showToast(base.getMessage());
				} else if(base.getType().equals("-1")) {
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(mAct.TAG, "msg:" + base.getMessage());
				}
			}
			
			// onStart and onFinish show and close the progress bar around the request, whatever
			// its outcome.
			@Override
			public void onStart() {
				mAct.showProgressBar();
			}
			
			// A transport failure is only logged, and the user sees nothing besides the progress
			// bar closing.
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(mAct.TAG, "statusCode:" + statusCode + "content:" + content);
			}
			
			@Override
			public void onFinish() {
				mAct.closeProgressBar();
			}
		});
	}
	
	/**
	 * order_id is final so the pay runnable can read it after this method returns.
	 */
	private void getZFBPayInfoWithOrder(final int order_id){
		String url = "https://client.shop.example/zhifubao/pay/param";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id + "");
		
		WLog.d(mAct.TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(mAct.TAG, "res:" + content);
				
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if(base.getCode().equals("200")) {
					final ZFBInfo zfbInfo = JSON.parseObject(base.getContent(), ZFBInfo.class);
					orderNumber = zfbInfo.getOrder_number();
					final String orderInfo = zfbInfo.getResult();
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							AliPay alipay = new AliPay(mAct, mHandler);

							String result = alipay.pay(orderInfo);
							WLog.d(mAct.TAG, "result = " + result);

							Message msg = new Message();
							msg.what = RQF_PAY;
							// Unlike getZFBPayInfo, the result message carries the caller's order
							// id, not one from the reply.
							msg.arg1 = order_id;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else if(base.getType().equals("1")) {
					mAct.showToast(base.getMessage());
				} else if(base.getType().equals("-1")) {
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(mAct.TAG, "msg:" + base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				mAct.showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(mAct.TAG, "statusCode:" + statusCode + "content:" + content);
			}
			
			@Override
			public void onFinish() {
				mAct.closeProgressBar();
			}
		});
	}
	
	public void toWXWithOrder(WBaseAct act,int order_id){
		mAct = act;
		getWXPayInfoWithOrder(order_id);
	}
	
	public void toWX(WBaseAct act){
		mAct = act;
		getWXPayInfo();
	}
	
	/**
	 * Asks the server for a new WeChat payment, builds a PayReq from the JSON in its result, and
	 * signs it locally with genSign before sending it to WeChat.
	 */
	private void getWXPayInfo(){
		String url = "https://client.shop.example/weixin/pay/init";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		
		WLog.d(mAct.TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(mAct.TAG, "res:" + content);
				
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if(base.getCode().equals("200")) {
					final WXInfo wxInfo = JSON.parseObject(base.getContent(), WXInfo.class);
					// orderId is set as soon as the reply arrives, before WeChat is even launched.
					// AliPay, by contrast, sets it only after a "9000" result.
					orderId = wxInfo.getOrder_id();
					orderNumber = wxInfo.getOrder_number();
					WLog.d(mAct.TAG, "orderId:" + orderId);
					final String orderInfo = wxInfo.getResult();
					WLog.d(mAct.TAG, "orderInfo: " + orderInfo);
					PayReq req = new PayReq();
					// orderInfo is a JSON object string, and it is parsed again for each field it
					// supplies.
					req.appId = JSON.parseObject(orderInfo).getString("appid");
					req.partnerId = JSON.parseObject(orderInfo).getString("partnerid");
					req.prepayId = JSON.parseObject(orderInfo).getString("prepayid");
					req.nonceStr =JSON.parseObject(orderInfo).getString("noncestr");
					req.timeStamp =JSON.parseObject(orderInfo).getString("timestamp");
					req.packageValue =JSON.parseObject(orderInfo).getString("package");

					// The pairs are added in ascending key order, and genSign joins them in
					// exactly this order, so this sequence sets the signed text. appkey is
					// included in the signature but is never set on req.
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("appkey", JSON.parseObject(orderInfo).getString("appkey")));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					
					req.sign = genSign(signParams);
					
					IWXAPI api = WXAPIFactory.createWXAPI(mAct, "YOUR_WX_APP_ID");
					// sendReq returning false shows a toast and logs the result; the server-side
					// order is not touched.
					boolean sent = api.sendReq(req);
					if(!sent){
						mAct.showToast("您还未安装微信");
					}
					WLog.d(mAct.TAG, "发送结果：" + sent);
				} else if(base.getType().equals("1")) {
					mAct.showToast(base.getMessage());
				} else if(base.getType().equals("-1")) {
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(mAct.TAG, "msg:" + base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				mAct.showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(mAct.TAG, "statusCode:" + statusCode + "content:" + content);
			}
			
			@Override
			public void onFinish() {
				mAct.closeProgressBar();
			}
		});
	}
	
	/**
	 * Requests WeChat parameters for an existing order and sends them on to WeChat.
	 */
	private void getWXPayInfoWithOrder(final int order_id){
		// The caller's id is stored before the request, so it stays set even if the request fails.
		orderId = order_id;
		String url = "https://client.shop.example/weixin/pay/param";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("order_id", order_id + "");
		
		WLog.d(mAct.TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(mAct.TAG, "res:" + content);
				
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if(base.getCode().equals("200")) {
					final WXInfo wxInfo = JSON.parseObject(base.getContent(), WXInfo.class);
					orderNumber = wxInfo.getOrder_number();
					final String orderInfo = wxInfo.getResult();
					WLog.d(mAct.TAG, "orderInfo: " + orderInfo);
					PayReq req = new PayReq();
					req.appId = JSON.parseObject(orderInfo).getString("appid");
					req.partnerId =JSON.parseObject(orderInfo).getString("partnerid");
					req.prepayId =JSON.parseObject(orderInfo).getString("prepayid");
					req.nonceStr =JSON.parseObject(orderInfo).getString("noncestr");
					req.timeStamp =JSON.parseObject(orderInfo).getString("timestamp");
					req.packageValue =JSON.parseObject(orderInfo).getString("package");
					// Here the signature comes straight from the server, not from genSign.
					req.sign =JSON.parseObject(orderInfo).getString("sign");
					
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("appkey", JSON.parseObject(orderInfo).getString("appkey")));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					
					IWXAPI api = WXAPIFactory.createWXAPI(mAct, "YOUR_WX_APP_ID");
					boolean sent = api.sendReq(req);
					WLog.d(mAct.TAG, "发送结果：" + sent);
					if(!sent){
						mAct.showToast("您还未安装微信");
					}
				} else if(base.getType().equals("1")) {
					mAct.showToast(base.getMessage());
				} else if(base.getType().equals("-1")) {
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(mAct.TAG, "msg:" + base.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				mAct.showProgressBar();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(mAct.TAG, "statusCode:" + statusCode + "content:" + content);
			}
			
			@Override
			public void onFinish() {
				mAct.closeProgressBar();
			}
		});
	}
	
	/**
	 * A buffer reused by each genSign call, so calls must not overlap.
	 */
	StringBuilder signText = new StringBuilder();
	/**
	 * Returns the SHA-1, via Util.sha1, of the pairs joined as name=value and separated by '&'.
	 * For example, [("a","1"), ("b","2")] hashes "a=1&b=2". The list must not be empty: with size
	 * 0 the loop is skipped and params.get(0) throws IndexOutOfBoundsException.
	 */
	private String genSign(List<NameValuePair> params) {
		// start from an empty buffer so an earlier signature does not leak into this one
		signText.setLength(0);
		int i;
    	// i is declared outside the loop so it points at the last pair once the loop ends.
    	for (i = 0; i < params.size()-1; i++) {
    		signText.append(params.get(i).getName());
    		signText.append('=');
    		signText.append(params.get(i).getValue());
    		signText.append('&');
    	}
    	// The last pair is added without a trailing '&'.
    	signText.append(params.get(i).getName());
    	signText.append('=');
    	signText.append(params.get(i).getValue());
    	
    	String sha1 = Util.sha1(signText.toString());
    	return sha1;
	}
}
