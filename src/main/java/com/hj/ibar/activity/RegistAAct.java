/*
 * First registration step. The user types a phone number, and the get-code button is enabled only
 * while the text is exactly 11 characters long. Pressing the button posts the number and the
 * isRegister flag. A "200" reply opens the next class for a result, passing the phone along. When
 * that screen comes back with RESULT_OK for nextCode, this one also finishes with RESULT_OK, so
 * success travels back up to whoever started the flow. The three protected fields decide what the
 * server is told and which screen comes next.
 */
package com.hj.ibar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 注册--输入手机号码、获取验证码
 */
@SuppressLint("HandlerLeak")
public class RegistAAct extends WBaseAct implements OnClickListener {
	/**
	 * Assigned after the watcher is added; the watcher only reaches it on text changes, which
	 * cannot happen before onCreate returns. Until the first edit, the button keeps whatever
	 * enabled state the layout gives it.
	 */
	private TextView bt_get_code;
	private EditText et_phone;
	/** 验证码的用途、下一步的界面和请求码：找回密码（ResetPasswordAAct）换成自己的 */
	protected String isRegister = "1";
	protected Class<? extends RegistBAct> next = RegistBAct.class;
	protected int nextCode = LData.ACT_TO_RegistBAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewWithT(R.layout.act_regist_a);
		setMainViewBackground(R.color.bg_regist_color);

		WTitleBar title_bar = getTitleBar();
		title_bar.setLeftButton(R.drawable.bt_back_blue, this);

		et_phone = (EditText) findViewById(R.id.regist_phone);
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the length is checked, not the characters. For example, 10 characters
				// disables the button, 11 enables it and 12 disables it again.
				if (TextUtils.isEmpty(s) || 11 != s.length()) {
					bt_get_code.setEnabled(false);
				} else {
					bt_get_code.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bt_get_code = (TextView) findViewById(R.id.regist_get_code_button);
		bt_get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID: // title bar left button
			// Leaving through the title bar sets no result, so the caller sees the default
			// cancelled result.
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.regist_get_code_button:
			doGetCode();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both checks are needed. A cancel from the next screen keeps this one open so the user
		// can ask again, while its success closes this screen too and reports RESULT_OK.
		if (Activity.RESULT_OK == resultCode
				&& nextCode == requestCode) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * 获取验证码
	 */
	@SuppressWarnings("deprecation")
	private void doGetCode() {
		String url = "https://client.service.example/user/code";
		AbRequestParams params = new AbRequestParams();
		// The phone is read from the field when the request is sent and read again on success for
		// the extra passed to the next screen.
		params.put("phone", et_phone.getText().toString());
		params.put("isRegister", isRegister);

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						WLog.d(TAG, "res:" + content);
						NormalRes base = JSON.parseObject(content,
								NormalRes.class);
						if (base.getCode().equals("200")) {
							// onActivityResult matches on this request code, so next and nextCode
							// have to be changed together.
							startActivityForResult(
									new Intent(RegistAAct.this,
											next).putExtra("phone",
											et_phone.getText().toString()),
									nextCode);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_null);
						} else {
							// Server errors with type "1" become toasts, "-1" a tip dialog, and
							// any other type only a log line. Transport failures in onFailure are
							// only logged as well.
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
}
