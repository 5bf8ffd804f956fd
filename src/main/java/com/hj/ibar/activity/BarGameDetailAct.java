/*
 * Shows one drinking event, loaded from the server by the bar_game_id extra, and offers only the
 * action its operation_status allows. onResume calls getBarGameDetail, whose success path feeds
 * showDetail. showDetail fills the views, picks the one visible action button and rebuilds the
 * participant avatars. Sign-up, withdraw and delete all go through operate, which on success
 * either closes the screen (delete) or fetches the detail again, so the page is redrawn from a
 * fresh server reply. A reply code of 110 swaps in an empty layout and sets isNull, so later
 * resumes stop fetching.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.JoinPeopleAdp;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.bean.res.BarGameDetail;
import com.hj.ibar.bean.res.JoinPeople.People;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.ShoppingBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbDateUtil;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.utils.image.AbImageDownloader;
import com.hj.ibar.view.RoundImageView;
import com.hj.ibar.view.WTitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 酒局详情：酒局信息、参与的人，以及报名、取消报名、删除、点酒、邀请、留言板。
 */
public class BarGameDetailAct extends WBaseAct implements View.OnClickListener {

	/**
	 * Defaults to 0 when the extra is missing; it is sent as bar_game_id for the detail request
	 * and as game_id by operate.
	 */
	private int bar_game_id;
	/**
	 * Event part of the last successful detail reply; null until showDetail first runs, and read
	 * by the delete and order-drinks handlers.
	 */
	private BarGameBean game;
	/** 酒局不存在（已删除或无权查看）时换成空页面，不再刷新 */
	private boolean isNull = false;

	private ImageView iv_img, iv_pay_type, iv_private;
	private RoundImageView iv_user_icon;
	private TextView tv_user_name, tv_title, tv_description, tv_time, tv_address,
			tv_distance, tv_people;
	/**
	 * All six action controls are TextViews despite the bt_ prefix; bt_finish gets no click
	 * listener, so it only shows state.
	 */
	private TextView bt_sign_up, bt_unsign_up, bt_del, bt_shopping, bt_finish, bt_invite;
	private LinearLayout ll_people;
	/**
	 * Turns participant records into row views that showDetail adds one by one to ll_people.
	 */
	private JoinPeopleAdp adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bar_game_id = getIntent().getIntExtra("bar_game_id", 0);
		setViewWithT(R.layout.act_bar_game_detail);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setTitleText(R.string.tip_bar_game_title, 20, Color.WHITE);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		// Both title buttons report to onClick through the fixed WTitleBar ids; the right one
		// opens the message board.
		titleBar.setRightButtonWithText(R.string.tip_message_board_title, this);

		iv_img = (ImageView) findViewById(R.id.bar_game_detail_img);
		iv_user_icon = (RoundImageView) findViewById(R.id.bar_game_detail_user_icon);
		tv_user_name = (TextView) findViewById(R.id.bar_game_detail_user_name);
		iv_pay_type = (ImageView) findViewById(R.id.bar_game_detail_pay_type);
		iv_private = (ImageView) findViewById(R.id.bar_gamedetail_private);
		tv_title = (TextView) findViewById(R.id.bar_game_detail_title);
		tv_description = (TextView) findViewById(R.id.bar_game_detail_description);
		tv_time = (TextView) findViewById(R.id.bar_game_detail_time);
		tv_address = (TextView) findViewById(R.id.bar_game_detail_adress);
		tv_distance = (TextView) findViewById(R.id.bar_game_detail_distance);
		tv_people = (TextView) findViewById(R.id.bar_game_detail_people);
		ll_people = (LinearLayout) findViewById(R.id.bar_game_detail_people_icon_list);

		bt_sign_up = (TextView) findViewById(R.id.bar_game_sign_up_button);
		bt_unsign_up = (TextView) findViewById(R.id.bar_game_unsign_up_button);
		bt_del = (TextView) findViewById(R.id.bar_game_del_button);
		bt_shopping = (TextView) findViewById(R.id.bar_game_shopping_button);
		bt_finish = (TextView) findViewById(R.id.bar_game_finish_button);
		bt_invite = (TextView) findViewById(R.id.bar_game_invite_button);
		bt_sign_up.setOnClickListener(this);
		bt_unsign_up.setOnClickListener(this);
		bt_del.setOnClickListener(this);
		bt_shopping.setOnClickListener(this);
		bt_invite.setOnClickListener(this);

		// Created once here and refilled by every showDetail call.
		adapter = new JoinPeopleAdp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again on every resume, so coming back from login, the message board or the
		// invite screen shows current counts and status. It is skipped after the 110 empty page
		// because the detail views are no longer on screen.
		if (!isNull) {
			getBarGameDetail();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case WTitleBar.RIGHT_BUTTON_ID: // 留言板
			startActivity(new Intent(this, MessageBoardAct.class).putExtra(
					"bar_game_id", bar_game_id));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.bar_game_sign_up_button: // 报名 / 接受
			// Only signing up requires a login; with no CLIENT_ID the login screen opens instead,
			// and the resume that follows reloads the detail.
			if (LData.CLIENT_ID != null) {
				operate("http://client.app-server.example/game/user/join", null);
			} else {
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			break;
		case R.id.bar_game_unsign_up_button: // 已报名 / 已接受
			// Withdraw sends no message; on success operate reloads the detail, and the buttons
			// are redrawn from the server's new status.
			operate("http://client.app-server.example/game/user/cancel", null);
			break;
		case R.id.bar_game_del_button:
			showDeleteAsk();
			break;
		case R.id.bar_game_shopping_button:
			// game is set by the time this runs, because this button is only made visible inside
			// showDetail.
			getInit(game.getBar_id());
			break;
		case R.id.bar_game_invite_button: // 邀请好友：分享这个酒局
			startActivity(new Intent(this, ReleaseSuccessAct.class).putExtra(
					"game_id", bar_game_id).putExtra("show_text", false));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取酒局详情
	 */
	private void getBarGameDetail() {
		String url = "http://client.app-server.example/game/detail";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_game_id", bar_game_id + "");
		// Coordinates are sent with exactly six decimals, e.g. a longitude of 116.4 becomes
		// "116.400000"; the reply carries the distance shown in tv_distance.
		params.put("longitude", new DecimalFormat("#0.000000").format(LData.LONGITUDE));
		params.put("latitude", new DecimalFormat("#0.000000").format(LData.LATITUDE));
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
				// Code 200 carries the detail JSON as a string inside content, so it is parsed a
				// second time into BarGameDetail.
				if (base.getCode().equals("200")) {
					showDetail(JSON.parseObject(base.getContent(), BarGameDetail.class));
				} else if (base.getCode().equals("110")) {
					// 酒局已取消或看不到：显示空页面
					isNull = true;
					// The whole content view is replaced, so the title bar is styled again; only
					// the back button is attached, and the message-board button is not set up on
					// this layout.
					setViewWithT(R.layout.act_bar_game_detail_null);
					setMainViewBackground(R.color.bg_regist_color);
					WTitleBar titleBar = getTitleBar();
					titleBar.setBackgroundResource(R.drawable.img_title_bg);
					titleBar.setTitleText(R.string.tip_bar_game_title, 20, Color.WHITE);
					titleBar.setLeftButton(R.drawable.bt_back, BarGameDetailAct.this);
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
				// Network failures are only logged; the screen keeps whatever it showed before.
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				// Closes the progress bar opened in onStart once the request ends.
				closeProgressBar();
			}
		});
	}

	/**
	 * Called for every successful fetch, so each view and button state it touches is set again
	 * from scratch each time.
	 */
	private void showDetail(BarGameDetail detail) {
		game = detail.getGame();

		AbImageDownloader imgDownloader = new AbImageDownloader(getApplicationContext());
		imgDownloader.setType(1);
		// The cover image is requested at the screen size kept in LData, and one error image
		// covers both a failed load and a missing address.
		imgDownloader.setWidth(LData.WIDTH);
		imgDownloader.setHeight(LData.HEIGHT);
		imgDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		imgDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		imgDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		imgDownloader.display(iv_img, game.getImg_url());

		AbImageDownloader iconDownloader = new AbImageDownloader(getApplicationContext());
		iconDownloader.setType(1);
		// Avatar is requested at 90 by 90, with one placeholder for loading, error and missing
		// image.
		iconDownloader.setWidth(90);
		iconDownloader.setHeight(90);
		iconDownloader.setLoadingImage(R.drawable.boy_icon_small);
		iconDownloader.setErrorImage(R.drawable.boy_icon_small);
		iconDownloader.setNoImage(R.drawable.boy_icon_small);
		iconDownloader.display(iv_user_icon, game.getUser_img_url());

		tv_user_name.setText(game.getUser_name());
		// pay_way 1 shows the pay-myself badge; every other value shows the split-bill badge.
		if (1 == game.getPay_way()) {
			iv_pay_type.setImageResource(R.drawable.bar_game_pay_myself);
		} else {
			iv_pay_type.setImageResource(R.drawable.bar_game_pay_aa);
		}
		// The private badge shows only for type 2.
		iv_private.setVisibility(game.getType() == 2 ? View.VISIBLE : View.GONE);
		tv_title.setText(game.getTitle());
		tv_description.setText(game.getDescription());
		// begin_time is shown as year.month.day hour:minute.
		tv_time.setText(AbDateUtil.getStringByFormat(game.getBegin_time(), "yyyy.MM.dd HH:mm"));
		tv_address.setText(game.getBar_name());
		tv_distance.setText(game.getDistance());
		// Joined count over capacity, e.g. 3 joined of 8 places gives "3/8".
		tv_people.setText(new StringBuilder(String.valueOf(game.getJoin_people()))
				.append("/").append(game.getPeople()).toString());

		// 按 operation_status 只显示一个操作按钮，含义同 BarGameAdp
		bt_sign_up.setVisibility(View.GONE);
		bt_unsign_up.setVisibility(View.GONE);
		bt_del.setVisibility(View.GONE);
		bt_shopping.setVisibility(View.GONE);
		bt_finish.setVisibility(View.GONE);
		// All five action buttons are hidden first, so a status change between fetches cannot
		// leave an old button showing; at most one is then shown.
		String status = game.getOperation_status();
		// Statuses 1 and 6 share the sign-up button and 2 and 7 share the withdraw button,
		// differing only in the label; 5 shows the finish button, and any other value leaves no
		// action button.
		if (status.equals("1") || status.equals("6")) {
			bt_sign_up.setText(status.equals("1") ? "报名" : "接受");
			bt_sign_up.setVisibility(View.VISIBLE);
		} else if (status.equals("2") || status.equals("7")) {
			bt_unsign_up.setText(status.equals("2") ? "已报名" : "已接受");
			bt_unsign_up.setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			bt_del.setVisibility(View.VISIBLE);
		} else if (status.equals("4")) {
			bt_shopping.setVisibility(View.VISIBLE);
		} else if (status.equals("5")) {
			bt_finish.setVisibility(View.VISIBLE);
		}
		// 发起人才能邀请
		bt_invite.setVisibility(1 == detail.getIs_master() && !status.equals("5")
				? View.VISIBLE : View.GONE);

		// Cleared first because showDetail runs on every reload; without this the avatars would be
		// appended again each time.
		ll_people.removeAllViews();
		if (detail.getGame_user_list() != null) {
			adapter.initList(new ArrayList<People>(detail.getGame_user_list()));
			// Each row view is built fresh with no recycled view, since a LinearLayout keeps every
			// child it is given; a null user list leaves the row empty.
			for (int i = 0; i < adapter.getCount(); i++) {
				ll_people.addView(adapter.getView(i, null, ll_people));
			}
		}
	}

	/**
	 * 报名、取消报名、删除酒局；成功后删除则关闭页面，其余重新获取详情
	 */
	private void operate(final String url, String msg) {
		// msg is sent only for a delete with a reason; null leaves the message parameter out.
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("game_id", bar_game_id + "");
		if (msg != null) {
			params.put("message", msg);
		}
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
				if (base.getCode().equals("200")) {
					// Only the delete request's address ends with this suffix (the withdraw
					// address ends in user/cancel), so a successful delete closes the screen
					// instead of fetching the detail again.
					if (url.endsWith("game/cancel")) {
						finish();
						overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
					} else {
						getBarGameDetail();
					}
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
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	/**
	 * First confirmation step for deleting; what follows depends on game.getJoin_people().
	 */
	private void showDeleteAsk() {
		View view = getLayoutInflater().inflate(R.layout.view_ask_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.ask_title);
		tv_title.setText(R.string.tip_delete_ask_title_2);
		Button bt_ok = (Button) view.findViewById(R.id.ask_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				// With 0 joined the delete is sent at once with no message; with 2 joined, for
				// example, the reason dialog opens first.
				if (game.getJoin_people() > 0) {
					showDeleteAskWithMessage();
				} else {
					operate("http://client.app-server.example/game/cancel", null);
				}
			}
		});
		Button bt_cancel = (Button) view.findViewById(R.id.ask_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		showDialog(view);
	}

	/** 已有人报名时选一个取消的理由，按钮上的字作为 message 发出 */
	private void showDeleteAskWithMessage() {
		View view = getLayoutInflater().inflate(R.layout.view_delete_ask_message, null);
		// One listener serves the three reason buttons; the clicked button's own label becomes the
		// message, so the layout text decides what the server receives.
		View.OnClickListener reason = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				operate("http://client.app-server.example/game/cancel",
						((Button) v).getText().toString());
			}
		};
		view.findViewById(R.id.delete_ask_1).setOnClickListener(reason);
		view.findViewById(R.id.delete_ask_2).setOnClickListener(reason);
		view.findViewById(R.id.delete_ask_3).setOnClickListener(reason);
		view.findViewById(R.id.delete_ask_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		showDialog(view);
	}

	/** 点酒：取酒吧的商品分类，再进入选酒 */
	private void getInit(final int barId) {
		String url = "http://client.app-server.example/bar/goods/list/other";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_id", barId + "");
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
				if (base.getCode().equals("200")) {
					// The categories are stored in LData.shoppingBean before ChooseProductAct
					// starts; the intent itself carries only bar_id.
					LData.shoppingBean = JSON.parseObject(base.getContent(), ShoppingBean.class);
					startActivity(new Intent(BarGameDetailAct.this, ChooseProductAct.class)
							.putExtra("bar_id", barId));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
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
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
}
