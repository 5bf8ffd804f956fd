/*
 * Startup screen: restores a saved login, records the screen size, then posts a client init
 * request. A 200 reply stores the init data and user id in LData, saves the support phone and the
 * first-launch flag, and opens the guide on the first launch or the main screen otherwise. Other
 * replies show a toast or dialog, and a network failure shows an error dialog; in those cases no
 * next screen is started.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

/**
 * 启动页：恢复登录状态，记录屏幕尺寸，客户端初始化，然后进入指南页（首次启动）或主界面
 */
public class LoadingAct extends WBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);

		// LoginAct 保存的 client_id，空串表示未登录
		String client_id = getSharedPreferences("user_info", MODE_PRIVATE).getString("user_info", "");
		// A stored id becomes the global CLIENT_ID and is also put into the HTTP client's post
		// header map under clientid.
		if (!TextUtils.isEmpty(client_id)) {
			LData.CLIENT_ID = client_id;
			mAbHttpUtil.getClient().mPostHeader.put("clientid", client_id);
		}

		// Stored in LData before init so later screens can size images from it.
		LData.WIDTH = getPhoneWidth();
		LData.HEIGHT = getPhoneHeight();

		init();
	}

	/* 客户端初始化 */
	private void init() {
		String url = "https://client.app.example/user/init";
		AbRequestParams params = new AbRequestParams();
		// Both ids are optional; with no login and no push id the request goes out with no
		// parameters.
		if (LData.CLIENT_ID != null) {
			params.put("client_id", LData.CLIENT_ID);
		}
		if (LData.PUSH_CLIENT_ID != null) {
			params.put("push_client_id", LData.PUSH_CLIENT_ID);
		}
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					LData.APP_INIT = JSON.parseObject(base.getContent(), AppInit.class);
					// user_id comes from a second parse of the same content as a plain JSON
					// object.
					LData.USER_ID = JSON.parseObject(base.getContent()).getString("user_id");

					SharedPreferences guide_info = getSharedPreferences("guide_info", MODE_PRIVATE);
					// Read before it is overwritten with false, so only the first successful init
					// sees true and opens GuideAct.
					boolean is_first = guide_info.getBoolean("is_first", true);
					SharedPreferences.Editor editor = guide_info.edit();
					editor.putString("kefu_phone", JSON.parseObject(base.getContent()).getString("kefu_phone"));
					editor.putBoolean("is_first", false);
					editor.commit();

					if (is_first) {
						startActivity(new Intent(LoadingAct.this, GuideAct.class));
					} else {
						startActivity(new Intent(LoadingAct.this, MainAct.class));
					}
					// Finishes in both branches so back does not return to this screen.
					finish();
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			// No progress bar here; the loading layout stays on screen while waiting.
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				showErrorDialog();
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
