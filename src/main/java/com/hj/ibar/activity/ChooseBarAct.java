/*
 * Lets the user pick a bar from a paged list of bars in a chosen city near their current position.
 * The choice is returned to the caller as bar_id and bar_name with RESULT_OK, and both back paths
 * return RESULT_CANCELED. Every load goes through location first: opening, pull-to-refresh,
 * loading more and changing city all call init(this). onReceiveLocation then requests the page in
 * page for the city in cityId. The city list comes from LData.APP_INIT, with the first city as the
 * default.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.hj.ibar.R;
import com.hj.ibar.adapter.ChooseBarAdp;
import com.hj.ibar.bean.BarBean;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.BarList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @Description 选酒吧界面
 */
public class ChooseBarAct extends WBaseAct implements View.OnClickListener, WTitleBar.SpinnerListListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, BDLocationListener {

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView lv_bar;
	private ChooseBarAdp adapter;
	/**
	 * 1-based. It is reset to 1 by refresh and city change, and only onFooterLoad moves it
	 * forward.
	 */
	private int page = 1; // 当前页数
	/**
	 * Starts at 0, so loading more before the first reply shows the end toast without a request.
	 */
	private int total_page; // 总页数
	private BarList bl;
	/**
	 * Stays null when LData.APP_INIT is null or its city list is empty.
	 */
	private String cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容
		setViewWithT(R.layout.act_choose_bar);
		setMainViewBackground(R.color.bg_regist_color);

		// 设置头部
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setTitleTextWithSpinner(R.drawable.img_city_tip, getResources().getDimensionPixelSize(R.dimen.title_text_size), Color.WHITE, this);
		titleBar.setListItemTextColor(getResources().getColor(R.color.bar_game_name_text_color));
		titleBar.setListItemTextSize(getResources().getDimensionPixelSize(R.dimen.spinner_text_size));
		titleBar.setListItemTextBackgroundSelector(R.drawable.rb_city_sel);

		if (LData.APP_INIT != null) {
			ArrayList<AppInit.CityItem> city_list = LData.APP_INIT.getCity_list();

			for (AppInit.CityItem item : city_list) {
				// Each entry shows the city name and carries the id as text, which
				// spinnerListClick later receives as its value.
				titleBar.addItemToSpinnerList(item.getCity_name(), item.getCity_id() + "");
			}
			if (city_list.size() > 0) {
				cityId = city_list.get(0).getCity_id() + "";
			}

		}

		// 设置列表
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.choose_bar_PullToRefreshView);
		lv_bar = (ListView) mAbPullToRefreshView.findViewById(R.id.listView);
		lv_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking a row ends the screen at once and hands the bar's id and name back to
				// the caller.
				BarBean item = (BarBean) adapter.getItem(position);
				Intent info = new Intent();
				info.putExtra("bar_id", item.getBar_id());
				info.putExtra("bar_name", item.getName());
				setResult(RESULT_OK, info);
				finish();
				overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			}
		});
		// 设置下拉刷新监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// 设置加载更多监听器
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The adapter is attached to the list only when page 1 arrives, and it is re-attached on
		// every page-1 load.
		adapter = new ChooseBarAdp(this);
		
		// 开启定位功能
		init(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID: // 标题栏左侧按钮
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is handled like the title-bar back button and consumed, so it also returns
		// RESULT_CANCELED with the same animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// 如果没有全部加载完成的话
		if (page < total_page) {
			// The page moves forward before the location fix arrives, so the request that follows
			// asks for the new page.
			page++;
			init(this);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			showToast(R.string.tip_bar_game_end);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		init(this);
	}

	@Override
	public void spinnerListClick(String value) {
		WLog.i(TAG, "下拉列表点击了，值是：" + value);
		// Restarting at page 1 makes the reply replace the old city's bars instead of appending to
		// them.
		page = 1;
		cityId = value;
		init(this);
	}

	private void getBarList(String cityId, final int pageNum, double latitude, double longitude) {

		String url = "http://client.app.example/bar/list";

		AbRequestParams params = new AbRequestParams();
		params.put("city_id", cityId);
		// Coordinates are sent with exactly six decimals. Example: 31.2304 is sent as "31.230400".
		params.put("longitude", new DecimalFormat("#0.000000").format(longitude));
		params.put("latitude", new DecimalFormat("#0.000000").format(latitude));
		params.put("page", pageNum + "");
		// Page size is fixed at 10, and the server's total_page in its reply is counted in these
		// pages.
		params.put("page_size", "10");

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					bl = JSON.parseObject(base.getContent(), BarList.class);
					// Updated on every successful reply, so the limit in onFooterLoad follows the
					// latest city and position.
					total_page = bl.getTotal_page();
					if (bl.getBar_list() == null || bl.getBar_list().size() <= 0) {
						if (1 == pageNum) {
							adapter.initList(new ArrayList<BarBean>());
							lv_bar.setAdapter(adapter);
						}
						showToast(R.string.tip_bar_game_end);
					} else {
						// Page 1 replaces the list and rebinds the adapter, while later pages
						// append. An empty page shows the end toast, and page 1 also empties the list.
						if (1 == pageNum) {
							adapter.initList(bl.getBar_list());
							lv_bar.setAdapter(adapter);
						} else {
							adapter.addList(bl.getBar_list());
						}
					}
				} else {
					// Type "1" errors show a toast and type "-1" errors show a dialog. Other types
					// are only logged.
					if (base.getType().equals("1")) {
						showToast(base.getMessage());
					} else if (base.getType().equals("-1")) {
						showTipDialog(base.getMessage(), R.string.bt_tip);
					} else {
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {
				// Both refresh indicators are finished, since either a pull-down or a footer load
				// may have started this request.
				closeProgressBar();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		double latitude = location.getLatitude(); // 获取纬度信息
		double longitude = location.getLongitude(); // 获取经度信息
		WLog.d(TAG, "LATITUDE:" + latitude + " LONGITUDE:" + longitude);
		stopLocation();

		// Uses the fields as they are when the fix arrives, so a city change made while waiting
		// for location is honoured.
		getBarList(cityId, page, latitude, longitude);
	}

}
