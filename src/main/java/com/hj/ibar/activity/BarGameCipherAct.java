/*
 * Screen where the user types a numeric bar code and asks the server which game it opens. The text
 * watcher keeps anhao in step with the field, and both the keyboard's done or enter action and the
 * anhao_qx button call duiAnHao. duiAnHao sends the request only while the shared LData.errorTimes
 * counter allows it. In getSignGame, a "200" reply opens BarGameDetailAct with the returned game
 * id, while each type "1" refusal adds one to the counter. A touch outside the focused EditText
 * hides the soft keyboard.
 */
package com.hj.ibar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.Anhao;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;

/**
 * 对暗号界面
 */
public class BarGameCipherAct extends WBaseAct implements View.OnClickListener {
	private TextView anhao_qx;
	private EditText anhao_et;
	
	/**
	 * Starts empty, so duiAnHao shows the empty-code toast until the user types something.
	 */
	private String anhao = "";

	/**
	 * Static, so the time of the third failure outlives this screen; together with
	 * LData.errorTimes, the lockout still applies if the screen is reopened.
	 */
	private static long firstTime;
	private long secondTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_game_cipher);

		anhao_et = (EditText) findViewById(R.id.anhao_et);
		anhao_qx = (TextView) findViewById(R.id.anhao_qx);

		anhao_qx.setOnClickListener(this);

		anhao_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Copies the whole field on every edit, so duiAnHao reads the latest text without
				// touching the view.
				anhao = anhao_et.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		anhao_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 键盘完成或回车时对暗号
				if (actionId == 6 || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					duiAnHao();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anhao_qx:// 对暗号
			duiAnHao();
			break;
		}
	}

	// 请求服务器校验暗号并获取游戏
	private void getSignGame(String clientId, int sign) {
		String url = "http://client.app.example//game/match/sign";

		// Sends the global LData.CLIENT_ID and the current text of anhao as "sign".
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("sign", anhao);

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// Success clears the failure count, so a correct code ends any lockout early.
				if (base.getCode().equals("200")) {
					LData.errorTimes = 0; // 重置错误次数
					Anhao anhao = JSON.parseObject(base.getContent(), Anhao.class);
					int gameid = anhao.getGame_id();

					startActivity(new Intent(BarGameCipherAct.this, BarGameDetailAct.class).putExtra(
							"bar_game_id", gameid));
				} else {
					if (base.getType().equals("1")) {
						showToast(base.getMessage());
						// Only type "1" replies count as failures, and firstTime is stamped only
						// when the count reaches exactly 3. Type "-1" replies show a dialog and
						// are not counted.
						if (++LData.errorTimes == 3) firstTime = System.currentTimeMillis();
					} else if (base.getType().equals("-1")) {
						showTipDialog(base.getMessage(), R.string.bt_tip);
					} else {
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				// onStart and onFinish bracket the request, so the progress bar closes after both
				// success and failure.
				showProgressBar();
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

	// 点击空白处使软键盘隐藏
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		// On a down event the keyboard is hidden first, and the event is then dispatched as usual.
		// Other events go to the window and fall back to onTouchEvent, as in the default dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			flag = super.dispatchTouchEvent(ev);
		} else {
			flag = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
		}
		return flag;
	}

	public boolean isShouldHideInput(View v, MotionEvent ev) {
		// Returns true unless the view is an EditText and the touch lies strictly inside its
		// window bounds. A touch exactly on an edge counts as outside.
		boolean flag = true;
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			// Example: a field at left 40 with width 200 keeps the keyboard for x from 41 to 239,
			// and x = 40 hides it.
			if (left < ev.getX() && right > ev.getX() && top < ev.getY() && bottom > ev.getY()) {
				flag = false;
			}
		}
		return flag;
	}

	// 对暗号
	private void duiAnHao() {
		String clientId = LData.CLIENT_ID;
		if (!anhao.equals("")&&anhao != null) {

			// Marks when this attempt happens, for comparison with firstTime below.
			secondTime = System.currentTimeMillis();
			int anhaoNum = Integer.parseInt(anhao, 10); // 密码
			if (LData.errorTimes == 3) {
				Toast.makeText(this, "先喝一杯歇一歇吧", 0).show();
			}
			// With fewer than 3 failures, the request goes out at once.
			if (LData.errorTimes < 3) {
				getSignGame(clientId, anhaoNum);
			}
			// 如果当前时间大于1分钟那么次数恢复最初
			if (LData.errorTimes == 3 && (secondTime - firstTime) / 1000 > 60) {
				LData.errorTimes = 0;
				getSignGame(clientId, anhaoNum);
			}
			// 少于1分钟
			if (Math.abs(firstTime - secondTime) / 1000 < 60) {
				Toast.makeText(this, "先喝一杯歇一歇吧", 0).show();
			}
		} else {
			Toast.makeText(this, "暗号不能为空", 0).show();
		}
	}

}
