/*
 * Runs the verification-code step for the phone number passed in the "phone" extra. A background
 * thread counts down from 60 and posts each value to a Handler on the UI thread, which shows the
 * seconds left and, at zero, shows a timeout text and enables the retry button. Retry posts a new
 * code request and restarts the countdown, while confirm posts the typed code for checking. A
 * "200" reply opens the next screen for a result, and a RESULT_OK back from it under nextCode
 * makes this screen return RESULT_OK and finish.
 */
package com.hj.ibar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

@SuppressLint("HandlerLeak")
public class RegistBAct extends WBaseAct implements View.OnClickListener {

	private TextView bt_confirm_code;
	private TextView bt_retry;
	private EditText et_code;
	private TextView tip_time;
	private String mPhone;
	/** 验证码的用途、下一步的界面和请求码：找回密码（ResetPasswordBAct）换成自己的 */
	protected String isRegister = "1";
	protected Class<? extends WBaseAct> next = RegistCAct.class;
	protected int nextCode = LData.ACT_TO_RegistCAct;
	/**
	 * Shared between the countdown thread, which loops while it is true, and the Handler; both
	 * clear it when the count reaches zero.
	 */
	private boolean time_run = true;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// msg.obj is the Integer count sent by the thread, for example 60, then 59, down to 1,
			// and finally 0, which switches to the timeout state.
			case 1:
				if (Integer.parseInt(msg.obj.toString()) != 0) {
					tip_time.setText(msg.obj + " 秒");
				} else {
					time_run = false;
					tip_time.setText(R.string.tip_regist_time_out);
					bt_retry.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = getIntent().getStringExtra("phone");
		setViewWithT(R.layout.act_regist_b);
		setMainViewBackground(R.color.bg_regist_color);
		getTitleBar().setLeftButton(R.drawable.bt_back_blue, this);
		et_code = (EditText) findViewById(R.id.regist_code);
		et_code.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					bt_confirm_code.setEnabled(false);
				} else {
					bt_confirm_code.setEnabled(true);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		bt_confirm_code = (TextView) findViewById(R.id.regist_confirm_code_button);
		bt_retry = (TextView) findViewById(R.id.regist_retry_button);
		bt_confirm_code.setOnClickListener(this);
		bt_retry.setOnClickListener(this);
		tip_time = (TextView) findViewById(R.id.regist_time);
		startClock();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the screen started under nextCode is chained back, so
		// cancelling there leaves the user on this screen.
		if (nextCode == requestCode
				&& RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void startClock() {
		tip_time.setVisibility(View.VISIBLE);
		time_run = true;
		new Thread(new Runnable() {
			// Each startClock creates a new Runnable, so every countdown starts again at 60.
			int time = 60;

			@Override
			public void run() {
				// The current value is posted before sleeping, so the display shows 60 at once.
				// After the sleep that brings time to 0, the flag is cleared and 0 is posted,
				// which ends the loop.
				while (time_run) {
					try {
						// 后台线程，通过Handler更新界面
						mHandler.sendMessage(mHandler.obtainMessage(1, time));
						Thread.sleep(1000); // sleep 1000ms
						time--;
						if (time == 0) {
							time_run = false;
							mHandler.sendMessage(mHandler.obtainMessage(1, time));
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}

		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.regist_retry_button:
			// Retry stays disabled until the Handler receives 0, so a new request and countdown
			// cannot be started while one is still counting.
			bt_retry.setEnabled(false);
			doGetCode();
			startClock();
			break;
		case R.id.regist_confirm_code_button:
			doConfirmCode();
			break;
		default:
			break;
		}
	}

	/* 用户/验证码获取 */
	private void doGetCode() {
		String url = "https://client.app.example/user/code";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mPhone);
		// isRegister is sent so the server knows what the code is for. The phone is the one
		// received from the previous screen.
		params.put("isRegister", isRegister);
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON
						.parseObject(content, NormalRes.class);
				// On success nothing more is needed because the countdown is already running. A
				// type of "1" shows a toast, "-1" shows a dialog, and anything else is only
				// logged.
				if (base.getCode().equals("200")) {

				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Failures are only logged. The progress bar is still closed, because onFinish
				// closes it.
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	/* 用户/验证码验证 */
	private void doConfirmCode() {
		String url = "https://client.app.example/user/code/check";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", mPhone);
		// The code is sent exactly as typed. The confirm button is enabled only while the field is
		// non-empty, as set by the watcher above.
		params.put("code", et_code.getText().toString());
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON
						.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// The phone is passed on, and nextCode is used as the request code so
					// onActivityResult can recognise this screen's result.
					startActivityForResult(
							new Intent(RegistBAct.this, next)
									.putExtra("phone", mPhone),
							nextCode);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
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
}
