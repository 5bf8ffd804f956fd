/*
 * Runs the first step of publishing a bar event. Taps, the picker dialog and the text watcher fill
 * the shared post_* fields, and checkData decides from those fields whether the next button is
 * enabled. The bar comes either from the launching intent (flag "1") or from ChooseBarAct under
 * request code 2000 (flag "0"). nextPage hands every value to ReleaseBarGameBAct. When that screen
 * returns RESULT_OK, this activity finishes too.
 */
package com.hj.ibar.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.wheel.ScreenInfo;
import com.hj.ibar.view.wheel.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReleaseBarGameAAct extends WBaseAct implements View.OnClickListener {

	private View bt_time, bt_bar, bt_pay_type;
	private RadioGroup rg_pay_type;
	private TextView bt_next, tv_time, tv_bar, tv_pay_type;
	private EditText et_people;
	private ImageView iv_pay_type_go;

	/**
	 * Both stay null until the user chooses a time and a bar (or the intent supplies the bar), and
	 * checkData needs both to be non-empty.
	 */
	private String post_time, post_bar_id;
	/**
	 * The default pay type 2 matches the radio button at index 1 that onCreate checks.
	 */
	private int post_pay_type = 2, post_people = 5, bar_id;
	private String bar_name, isLocal, myFriendsDetailAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "flag" extra decides bar handling: "1" fills the bar from the intent, "0" lets the
		// user open the bar chooser.
		isLocal = getIntent().getStringExtra("flag");
		bar_name = getIntent().getStringExtra("bar_name");
		bar_id = getIntent().getIntExtra("bar_id", 0);
		myFriendsDetailAct = getIntent().getStringExtra("MyFriendsDetailAct");

		setViewWithT(R.layout.act_release_bar_game_a);
		setMainViewBackground(R.color.bg_regist_color);

		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		// The invite title is used only when the extra equals "MyFriendsDetailAct". With no extra
		// the normal title is shown, and any other value leaves the title unset.
		if (myFriendsDetailAct != null) {
			if (myFriendsDetailAct.equals("MyFriendsDetailAct"))
				titleBar.setTitleText(R.string.release_bar_invite_title, 20,
						Color.WHITE);
		} else {
			titleBar.setTitleText(R.string.release_bar_title, 20, Color.WHITE);
		}

		titleBar.setLeftButton(R.drawable.bt_back, this);

		bt_time = findViewById(R.id.release_bar_time_content);
		bt_bar = findViewById(R.id.release_bar_bar_content);
		bt_pay_type = findViewById(R.id.release_bar_pay);
		bt_time.setOnClickListener(this);
		bt_bar.setOnClickListener(this);
		bt_pay_type.setOnClickListener(this);

		rg_pay_type = (RadioGroup) findViewById(R.id.release_bar_pay_type);
		// check runs before the listener is attached, so it does not fire the listener while
		// tv_pay_type is still unassigned.
		rg_pay_type.check(rg_pay_type.getChildAt(1).getId());
		rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton) ReleaseBarGameAAct.this
						.findViewById(group.getCheckedRadioButtonId());

				tv_pay_type.setText(checkedRadioButton.getText().toString());

				// The checked button's label is compared with the "myself" string: an exact match
				// gives pay type 1, and any other label gives 2.
				if (checkedRadioButton
						.getText()
						.toString()
						.compareTo(
								getResources()
										.getString(
												R.string.rb_release_bar_game_pay_type_myself)) == 0) {
					post_pay_type = 1;
				} else {
					post_pay_type = 2;
				}
				WLog.d(TAG, "选择的付款类型：" + post_pay_type);
			}
		});

		tv_pay_type = (TextView) findViewById(R.id.pay_type_tip);
		tv_pay_type.setText(((RadioButton) rg_pay_type.getChildAt(1))
				.getText().toString());

		iv_pay_type_go = (ImageView) findViewById(R.id.pay_type_go);
		iv_pay_type_go.setScaleType(ImageView.ScaleType.MATRIX);

		bt_next = (TextView) findViewById(R.id.release_bar_next_button);
		bt_next.setOnClickListener(this);

		tv_time = (TextView) findViewById(R.id.release_bar_time);
		tv_bar = (TextView) findViewById(R.id.release_bar_bar);
		if (isLocal.equals("1")) {
			tv_bar.setText(bar_name);
			// Stores the id as text, for example bar_id 12 becomes "12", because checkData and
			// nextPage treat post_bar_id as a string.
			post_bar_id = bar_id + "";
		}
		et_people = (EditText) findViewById(R.id.people_num);
		if (myFriendsDetailAct != null) {
			if (myFriendsDetailAct.equals("MyFriendsDetailAct")) {
				et_people.setHint(R.string.bt_release_bar_game_people_num);
			}
		}

		et_people.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					// An empty field is recorded as "0", so post_people becomes 0 and checkData
					// then keeps the next button disabled.
					temp = s.toString();
				} else {
					temp = "0";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				post_people = Integer.parseInt(temp.toString());
				WLog.d(TAG, "参与人数：" + post_people);

				if (checkData())
					bt_next.setEnabled(true);
				else
					bt_next.setEnabled(false);

				// Typing 1234 resets the field to 999. The setText call re-enters this watcher
				// with 999, which is not over the cap, so the reset happens once, and that nested
				// pass sets the button state again from checkData.
				if (post_people > 999) {
					bt_next.setEnabled(false);
					post_people = 999;
					et_people
							.setText(new StringBuilder().append(post_people)
									.toString());
					showToast("亲，只能输入1-999之间的数字，请重新输入");
				}
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The arrow is rotated here because its width and height are known only after layout.
		// Pivoting on half of each turns it about its centre.
		Matrix m = new Matrix();
		m.postRotate(-90, iv_pay_type_go.getWidth() / 2,
				iv_pay_type_go.getHeight() / 2);
		iv_pay_type_go.setImageMatrix(m);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		WLog.d(TAG, new StringBuilder().append(requestCode).toString());
		WLog.d(TAG, new StringBuilder().append(resultCode).toString());
		if (RESULT_OK == resultCode) {
			// Request 2000 is the ChooseBarAct result. The local bar_id shadows the field, so only
			// post_bar_id and the label change.
			if (2000 == requestCode) {
				int bar_id = intent.getIntExtra("bar_id", 0);
				post_bar_id = new StringBuilder().append(bar_id).toString();
				WLog.d(TAG, "选择的酒吧ID：" + post_bar_id);

				String bar_name = intent.getStringExtra("bar_name");
				tv_bar.setText(bar_name);
				tv_bar.setTextColor(getResources().getColor(
						R.color.release_bar_game_selected_text_color));

				// This path can only enable the button. It never disables it.
				if (checkData())
					bt_next.setEnabled(true);
			} else if (LData.ACT_TO_ReleaseBarGameBAct == requestCode) {
				// ReleaseBarGameBAct returning OK ends this step as well.
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:// back
			finish();
			overridePendingTransition(R.anim.slide_null,
					R.anim.slide_out_right);
			break;
		case R.id.release_bar_time_content:

			LayoutInflater inflater = LayoutInflater.from(this);
			// The picker starts at the current date and time. Calendar.MONTH is zero-based, so
			// initDateTimePicker receives, for example, 0 for January.
			final View timePickerView = inflater.inflate(R.layout.view_timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			final WheelMain wheelMain = new WheelMain(timePickerView, true);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			wheelMain.initDateTimePicker(year, month, day, hour, minute);// 初始化时间日期

			new AlertDialog.Builder(this)
					.setTitle("选择日期时间")
					.setView(timePickerView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								private Date currTime;
								private Date inputDate;

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									post_time = wheelMain.getTime();
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm",
											Locale.getDefault());

									try {
										// Formatting and re-parsing the current time drops the
										// seconds. Because after() is strict, at 20:15:40 a pick
										// of 20:15 is rejected and 20:16 is accepted.
										currTime = sdf.parse(sdf
												.format(new Date(System
														.currentTimeMillis())));

										inputDate = sdf.parse(post_time);
									} catch (ParseException e) {

										e.printStackTrace();
									}

									if (inputDate.after(currTime)) {
										tv_time.setText(wheelMain.getTime());
										tv_time.setTextColor(getResources()
												.getColor(
														R.color.release_bar_game_selected_text_color));

										WLog.d(TAG, "选择的时间：" + post_time);

										if (checkData())
											bt_next.setEnabled(true);

									} else {
										showToast("不能选择过往时间哦");
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

			break;
		case R.id.release_bar_bar_content:
			// Only flag "0" may open the chooser. Its result returns to onActivityResult under
			// code 2000.
			if (isLocal.equals("0")) {
				startActivityForResult(new Intent(this, ChooseBarAct.class),
						2000);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_null);
			} else {
				showToast(R.string.tip_not_select);
			}
			break;
		case R.id.release_bar_pay:
			// Each branch builds a new Matrix, so the rotation is absolute rather than cumulative:
			// -90 degrees while the options are shown, +90 while they are hidden.
			if (View.GONE == rg_pay_type.getVisibility()) {
				rg_pay_type.setVisibility(View.VISIBLE);
				Matrix m = new Matrix();
				m.postRotate(-90, iv_pay_type_go.getWidth() / 2,
						iv_pay_type_go.getHeight() / 2);
				iv_pay_type_go.setImageMatrix(m);

			} else {
				rg_pay_type.setVisibility(View.GONE);
				Matrix m = new Matrix();
				System.out.println(iv_pay_type_go.getWidth() / 2);
				System.out.println(iv_pay_type_go.getHeight() / 2);
				m.postRotate(90, iv_pay_type_go.getWidth() / 2,
						iv_pay_type_go.getHeight() / 2);
				iv_pay_type_go.setImageMatrix(m);
			}
			break;
		case R.id.release_bar_next_button:
			nextPage();
			break;
		default:
			break;
		}

	}

	/**
	 * Pay type and people count are sent as ints, and time and bar id as strings.
	 * MyFriendsDetailAct is forwarded only when it was supplied.
	 */
	private void nextPage() {
		Intent info = new Intent(this, ReleaseBarGameBAct.class);
		info.putExtra("post_time", post_time);
		info.putExtra("post_bar_id", post_bar_id);
		info.putExtra("post_pay_type", post_pay_type);
		if (myFriendsDetailAct != null) {
			info.putExtra("MyFriendsDetailAct", myFriendsDetailAct);
		}
		info.putExtra("post_people", post_people);

		// Starting for a result lets onActivityResult finish this activity once the next step
		// returns OK.
		startActivityForResult(info, LData.ACT_TO_ReleaseBarGameBAct);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
		// and the event then goes through normal dispatch. Other actions go straight to the window
		// and fall back to onTouchEvent when the window does not consume them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null && imm.isActive()) { // 关闭软键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		} else
			return onTouchEvent(ev);
	}

	/**
	 * Returns false only when an EditText has focus and the touch lies strictly inside its bounds
	 * in window coordinates. A touch on the edge, or focus on anything else or on nothing, returns
	 * true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top)
					&& (event.getY() < bottom)) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * The next button needs a chosen time, a bar id and a non-zero people count. An empty people
	 * field produces 0 through the text watcher, so it fails here.
	 */
	private boolean checkData() {
		if (!TextUtils.isEmpty(post_time) && !TextUtils.isEmpty(post_bar_id)
				&& post_people != 0)
			return true;
		return false;
	}

}
