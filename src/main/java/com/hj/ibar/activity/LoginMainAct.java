/*
 * Entry screen that offers login or registration, starting each one for a result. When either
 * child returns RESULT_OK, this screen passes RESULT_OK up and closes. The skip button and the
 * back key close it without success.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.WTitleBar;

public class LoginMainAct extends WBaseAct implements OnClickListener {

	private TextView bt_login;
	private TextView bt_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_main);
		setMainViewBackground(R.drawable.act_main_bg);

		WTitleBar wtb = getTitleBar();
		wtb.setRightButtonWithText(R.string.bt_jump, this);

		bt_login = (TextView) findViewById(R.id.main_lgoin_button);
		bt_regist = (TextView) findViewById(R.id.main_regist_button);

		bt_login.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2003：登录，2000：注册
		if ((LData.ACT_TO_LoginAct == requestCode || LData.ACT_TO_RegistAAct == requestCode) && RESULT_OK == resultCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏右按钮（跳过）
		case WTitleBar.RIGHT_BUTTON_ID:
			// Skipping leaves the result unset, so the caller receives RESULT_CANCELED, the same
			// as with back.
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.main_lgoin_button:
			startActivityForResult(new Intent(this, LoginAct.class), LData.ACT_TO_LoginAct);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.main_regist_button:
			startActivityForResult(new Intent(this, RegistAAct.class), LData.ACT_TO_RegistAAct);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the cancel result is set explicitly and the slide-out animation
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
