/*
 * Lists the user's events in two tabs, started by me and joined, with pull-down refresh and
 * pull-up paging. page, total_page and type are shared across the callbacks. Every reload resets
 * page to 1, a tab click also clears the adapter first, and footer loads advance only while page
 * is below the last total_page from the server. getMyBarGameList sends the request and on success
 * replaces the rows for page 1 or appends for later pages.
 */
package com.hj.ibar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.BarGameAdp;
import com.hj.ibar.bean.res.BarGameList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.data.UrlData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.MyWScrollTitleBar;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.text.DecimalFormat;

/**
 * 我的酒局：我发起的（type 1）、我参与的（type 2）
 */
public class MyBarGameAct extends WBaseAct implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener,
		MyWScrollTitleBar.WScrollTitleBarListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lv_bar_game;
	private BarGameAdp adapter;
	/**
	 * Page of the most recent request; starts at 1.
	 */
	private int page = 1;
	/**
	 * Taken from each successful reply; it is 0 until the first one arrives, so a footer load
	 * before then only shows the end toast.
	 */
	private int total_page;
	/**
	 * Matches the ids given to the two title items and is sent as the type parameter.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_my_bar_game);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setTitleText(R.string.my_bar_game_title, 20, Color.WHITE);
		titleBar.setLeftButton(R.drawable.bt_back, this);

		MyWScrollTitleBar scrollTitle = (MyWScrollTitleBar) findViewById(R.id.my_bar_game_title);
		scrollTitle.setItemTextSize(15);
		scrollTitle.setSelectBackground(R.drawable.select_bg);
		scrollTitle.setWScrollTitleBarListener(this);
		scrollTitle.addItem("我发起的", 1);
		scrollTitle.addItem("我参与的", 2);
		scrollTitle.initSelectView();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.my_bar_game_PullToRefreshView);
		lv_bar_game = (ListView) mAbPullToRefreshView.findViewById(R.id.listView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		// Data arrives later through initList or addList in the response handler.
		adapter = new BarGameAdp(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads page 1, so changes made on the detail screen show on return.
		page = 1;
		getMyBarGameList(type, page);
	}

	@Override
	public void onClickTitleBarItem(int id) {
		type = id;
		page = 1;
		// Cleared before the request so the old tab's rows do not stay while the new tab loads.
		adapter.clearList();
		getMyBarGameList(type, page);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getMyBarGameList(type, page);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With total_page 3, a footer pull on page 2 fetches page 3; on page 3 it stops the
		// spinner and shows the end toast.
		if (page < total_page) {
			page++;
			getMyBarGameList(type, page);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			showToast(R.string.tip_bar_game_end);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取我的酒局列表
	 * 
	 * @param type 1：我发起的，2：我参与的
	 * @param pageNum 页码
	 */
	private void getMyBarGameList(int type, final int pageNum) {
		String url = UrlData.URL_HOST + "game/my/list";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("type", type + "");
		params.put("page", pageNum + "");
		params.put("page_size", LData.PAGE_SIZE + "");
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
				NormalRes nr = JSON.parseObject(content, NormalRes.class);
				if (nr.getCode().equals(UrlData.RES_OK)) {
					BarGameList bgl = JSON.parseObject(nr.getContent(), BarGameList.class);
					total_page = bgl.getTotal_page();
					if (bgl.getBar_game_list() != null && bgl.getBar_game_list().size() > 0) {
						// A non-empty first page replaces the rows and attaches the adapter again;
						// later pages append.
						if (1 == pageNum) {
							adapter.initList(bgl.getBar_game_list());
							lv_bar_game.setAdapter(adapter);
						} else {
							adapter.addList(bgl.getBar_game_list());
						}
					} else if (1 == pageNum) {
						// An empty first page empties the list, while an empty later page only
						// shows the end toast.
						adapter.clearList();
					} else {
						showToast(R.string.tip_bar_game_end);
					}
				} else if (nr.getType().equals(UrlData.RES_TIP_TOAST)) {
					showToast(nr.getMessage());
				} else if (nr.getType().equals(UrlData.RES_TIP_DIALOG)) {
					showTipDialog(nr.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + nr.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
				// Both indicators are ended because the same request serves either gesture.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
}
