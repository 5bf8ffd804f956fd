/*
 * Shows a paged, pull-to-refresh list of bars for a city picked from the title-bar spinner,
 * opening a detail screen on tap and a search screen from the title button. Header refresh, footer
 * load and city selection only reset or advance the shared page counter and call mAct.init(this);
 * the request itself is sent from onReceiveLocation, which stores the coordinates in LData, stops
 * location and calls getBarList with the current cityId and page. The response callback fills or
 * extends the adapter and records total_page, which gates further footer loads.
 */
package com.hj.ibar.frament;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.hj.ibar.R;
import com.hj.ibar.activity.BarDetailAct;
import com.hj.ibar.activity.SearchBarAct;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.adapter.BarAdp;
import com.hj.ibar.bean.BarBean;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.BarList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.data.UrlData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BarFra extends WBaseFra implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, WTitleBar.SpinnerListListener,
		BDLocationListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lv_bar;
	private BarAdp adapter;

	/**
	 * Number of the last requested page, starting at 1; getBarList's failure handler steps it back
	 * when an appended page fails.
	 */
	private int page = 1;
	private String cityId;

	/**
	 * Page count from the last successful response; it stays 0 until then, so a footer pull before
	 * any success shows the end toast.
	 */
	private int total_page;

	/** 页面显示用的数据获取 */
	private BarList bl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WTitleBar titleBar = mAct.getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setRightButton(R.drawable.bt_bar_search, this);
		titleBar.setTitleTextWithSpinner(R.drawable.img_city_tip,
				getResources().getDimensionPixelSize(R.dimen.title_text_size),
				Color.WHITE, this);
		titleBar.setListItemTextColor(getResources().getColor(
				R.color.bar_game_name_text_color));
		titleBar.setListItemTextSize(getResources().getDimensionPixelSize(
				R.dimen.spinner_text_size));
		titleBar.setListItemTextBackgroundSelector(R.drawable.rb_city_sel);
		// Fills the spinner with each city, using its id as the item value that spinnerListClick
		// receives, and defaults to the first city; with no APP_INIT or an empty city list cityId
		// stays null.
		if (LData.APP_INIT != null) {
			ArrayList<AppInit.CityItem> city_list = LData.APP_INIT.getCity_list();
			for (AppInit.CityItem item : city_list) {
				titleBar.addItemToSpinnerList(item.getCity_name() + "酒吧", item
						.getCity_id()
						+ "");
			}
			if (city_list.size() > 0) {
				cityId = city_list.get(0).getCity_id() + "";
			}
		}
		page = 1;
		mAct.init(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 拿到父类的View
		View rootView = inflater.inflate(R.layout.fra_bar, container, false);

		mAbPullToRefreshView = (AbPullToRefreshView) rootView
				.findViewById(R.id.bar_PullToRefreshView);
		lv_bar = (ListView) mAbPullToRefreshView.findViewById(R.id.listView);
		lv_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index the adapter's current list, which is replaced on page 1 and
				// appended to on later pages.
				BarBean item = (BarBean) adapter.getItem(position);
				Intent info = new Intent(mAct,BarDetailAct.class);
				info.putExtra("bar_id", item.getBar_id());
				startActivity(info);
				mAct.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		// The adapter is attached to the ListView only when a page-1 response arrives, so the list
		// stays empty until then.
		adapter = new BarAdp(mAct);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with page 2 and total_page 3, page becomes 3 and the next location callback
		// requests page 3; at page 3 the footer is stopped and the end toast shown.
		if (page < total_page) {
			page++;
			// 加载提示
			mAct.init(this);
		} else {
			// 禁用上啦
			mAbPullToRefreshView.onFooterLoadFinish();
			mAct.showToast(R.string.tip_bar_game_end);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		// 加载提示
		mAct.init(this);
	}

	// 界面点击回调
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.RIGHT_BUTTON_ID: // 标题栏右侧按钮
			startActivity(new Intent(mAct, SearchBarAct.class));
			mAct.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		}
	}

	// 标题下拉列表选择回调
	@Override
	public void spinnerListClick(String value) {
		WLog.i(((WBaseAct)mAct).TAG, "下拉列表点击了，值是：" + value);
		cityId = value;
		page = 1;
		// 初始化数据
		mAct.init(this);
	}

	/**
	 * 获取酒吧列表
	 * 
	 * @param cityId
	 * @param pageNum
	 * @param latitude
	 * @param longitude
	 */
	private void getBarList(String cityId, final int pageNum,
			final double latitude, final double longitude) {
		String url = UrlData.URL_HOST + "bar/list";
		AbRequestParams params = new AbRequestParams();
		params.put("city_id", cityId);
		// Formats to six decimals with at least one integer digit, e.g. 31.2 becomes "31.200000".
		params.put("longitude", new DecimalFormat("#0.000000")
				.format(longitude));
		params.put("latitude", new DecimalFormat("#0.000000").format(latitude));
		params.put("page", pageNum + "");
		params.put("page_size", LData.PAGE_SIZE + "");
		WLog.d(TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			// Ends both the header and the footer animation, whichever gesture started the
			// request.
			@Override
			public void onFinish() {
				// 关闭提示
				mAct.closeProgressBar();
				// 刷新完成
				mAbPullToRefreshView.onHeaderRefreshFinish();
				// 加载完成
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// Only code RES_OK carries a list; otherwise type selects a toast or a dialog for
				// the server message, and anything else is just logged.
				if (base.getCode().equals(UrlData.RES_OK)) {
					bl = JSON.parseObject(base.getContent(), BarList.class);
					total_page = bl.getTotal_page();
					// A missing or empty list on page 1 clears the shown rows; on later pages the
					// existing rows stay and only the end toast appears.
					if (bl.getBar_list() == null || bl.getBar_list().size() <= 0) {
						if (1 == pageNum) {
							adapter.initList(new ArrayList<BarBean>());
							lv_bar.setAdapter(adapter);
						}
						// 酒吧已经刷完了~
						mAct.showToast(R.string.tip_bar_game_end);
					} else {
						if (1 == pageNum) {
							adapter.initList(bl.getBar_list());
							lv_bar.setAdapter(adapter);
						} else {
							adapter.addList(bl.getBar_list());
						}
					}
				} else if (base.getType().equals(UrlData.RES_TIP_TOAST)) {
					mAct.showToast(base.getMessage());
				} else if (base.getType().equals(UrlData.RES_TIP_DIALOG)) {
					mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				// Undoes the footer's increment so the next pull retries the same page; the page
				// == pageNum check skips the step back if a refresh or city change has reset page
				// meanwhile. Example: page 3 fails while page is still 3, so page returns to 2.
				if (pageNum > 1 && page == pageNum)
					page--;
			}
		});
	}

	// 界面定位回调
	@Override
	public void onReceiveLocation(BDLocation location) {
		LData.LATITUDE = location.getLatitude();
		LData.LONGITUDE = location.getLongitude();
		WLog.d(TAG, "LATITUDE:" + LData.LATITUDE + " LONGITUDE:" + LData.LONGITUDE);
		mAct.stopLocation();
		// Uses the page and cityId current when the callback runs, not when init was called.
		getBarList(cityId, page, LData.LATITUDE, LData.LONGITUDE);
	}

}
