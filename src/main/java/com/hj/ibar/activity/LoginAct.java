/*
 * Drives the phone-and-password sign-in screen. Two text watchers keep the login button enabled
 * only while both fields hold text, and the password field's watcher and focus listener decide
 * when its clear button shows. Pressing login posts the phone and a twice-hashed password. On a
 * "200" code the returned client and user ids go into LData, the HTTP client's post header and
 * preferences, and init() then fetches the app-init data. Only after that second request succeeds
 * does the screen finish with RESULT_OK, so a caller that started it for a result learns of the
 * login only then.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.MD5;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.testin.agent.TestinAgent;

public class LoginAct extends WBaseAct implements OnClickListener{
	/** 手机号 */
	private EditText et_name;
	/** 密码 */
	private EditText et_password;
	/** 登录 */
	private TextView bt_login;
	/** 微博登录 */
	private TextView bt_weibo_login;
	/** QQ登录 */
	private TextView bt_qq_login;
	/** 删除 */
	private ImageView bt_password_delete;
	/** 忘记密码 */
	private TextView bt_forget_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_login);
		setMainViewBackground(R.drawable.act_login_bg);

		WTitleBar wtb = getTitleBar();

		wtb.setTitleText(R.string.login_title, 20, Color.WHITE);
		wtb.setLeftButton(R.drawable.bt_back, this);

		et_name = (EditText) findViewById(R.id.login_name);
		et_password = (EditText) findViewById(R.id.login_password);
		bt_login = (TextView) findViewById(R.id.login_login_button);
		bt_weibo_login = (TextView) findViewById(R.id.login_weibo_button);
		bt_qq_login = (TextView) findViewById(R.id.login_qq_button);
		bt_password_delete = (ImageView) findViewById(R.id.login_delete_password_button);
		bt_forget_password = (TextView) findViewById(R.id.login_forget_password_tip);

		// Each watcher reads the other field's current text, so the button reflects both fields
		// after any edit to either one.
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(et_password.getText().toString())) {
					bt_login.setEnabled(true);
				} else {
					bt_login.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					bt_password_delete.setVisibility(View.GONE);
				} else {
					bt_password_delete.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(et_name.getText().toString())) {
					bt_login.setEnabled(true);
				} else {
					bt_login.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The text watcher shows the clear button whenever the text is non-empty; this listener
		// also hides it when the field loses focus and restores it on regaining focus if text
		// remains.
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText et = (EditText) v;
					if (!TextUtils.isEmpty(et.getText().toString())) {
						bt_password_delete.setVisibility(View.VISIBLE);
					} else {
						bt_password_delete.setVisibility(View.GONE);
					}
				} else {
					bt_password_delete.setVisibility(View.GONE);
				}
			}
		});

		bt_login.setOnClickListener(this);
		bt_weibo_login.setOnClickListener(this);
		bt_qq_login.setOnClickListener(this);
		bt_password_delete.setOnClickListener(this);
		bt_forget_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_button:
			doLogin();
			break;
		// 标题栏左按钮
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.login_delete_password_button:
			// Clearing the text fires the password watcher, which hides this button and disables
			// login.
			et_password.setText("");
			break;
		case R.id.login_forget_password_tip:
			startActivity(new Intent(this, ResetPasswordAAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		}
	}

	/**
	 * There is no field check here: the button's enabled state is what keeps empty fields from
	 * being sent.
	 */
	private void doLogin() {
		String url = "https://client.app.example/user/login";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", et_name.getText().toString());
		MD5 md5 = new MD5();
		// The password is MD5-hashed, then that digest string is hashed again, and the server
		// receives only the second digest.
		params.put("password", md5.getMD5ofStr(md5.getMD5ofStr(et_password.getText().toString())));
		// The push client id is added only when LData holds one.
		if(LData.PUSH_CLIENT_ID != null) {
			params.put("push_client_id", LData.PUSH_CLIENT_ID);
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				// Closes the progress bar that onStart opened; onPause also closes it if the
				// screen leaves while a request is running.
				closeProgressBar();
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);

				// Code "200" means success. Otherwise the type field picks the feedback: "1" gives
				// a toast, "-1" a dialog, and any other value only a log line.
				if (base.getCode().equals("200")) {
					String client_id = JSON.parseObject(base.getContent()).getString("client_id");
					LData.CLIENT_ID = client_id;
					String user_id = JSON.parseObject(base.getContent()).getString("user_id");
					LData.USER_ID = user_id;
					// Later posts through this shared HTTP client carry the new client id as a
					// header.
					mAbHttpUtil.getClient().mPostHeader.put("clientid", client_id);
					TestinAgent.setUserInfo(client_id + "");
					
					// The previously stored value is logged before it is overwritten with the new
					// client id; commit writes synchronously.
					SharedPreferences userInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfoPrefs.edit();
					WLog.e("user_info", userInfoPrefs.getString("user_info", ""));
					editor.putString("user_info", client_id);
					editor.commit();
					
					// The screen stays open until init also succeeds.
					init(); 
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}
		});
	}
	
	/**
	 * Fetches app-init data for the id just stored in LData.CLIENT_ID, so it must run after a
	 * successful login.
	 */
	private void init() {
		String url = "https://client.app.example/user/init";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		if(LData.PUSH_CLIENT_ID != null) {
			params.put("push_client_id", LData.PUSH_CLIENT_ID);
		}
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				
				// A failed init leaves the user on the login form even though the client id is
				// already saved and set on the client.
				if (base.getCode().equals("200")) {
					LData.APP_INIT = JSON.parseObject(base.getContent(),AppInit.class);
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
				} else if (base.getType().equals("1")) {
					showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}
		});
	}

	/**
	 * Hiding the bar here stops it from outliving the screen when a request finishes late.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		closeProgressBar();
	}

}
