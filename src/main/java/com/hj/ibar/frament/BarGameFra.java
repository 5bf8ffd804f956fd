/*
 * Shows a paged, pull-to-refresh list of bar games for a city chosen in the title-bar spinner,
 * with an empty-state view, a one-time guide dialog and buttons to release a game or open
 * BarGameCipherAct. Resume, header refresh, footer load and city selection all call getBarGameList
 * directly with the coordinates already stored in LData; onReceiveLocation additionally stores
 * fresh coordinates, stops location and requests the current page. Responses replace or extend the
 * adapter, record total_page, and switch between the list and nullView.
 */
package com.hj.ibar.frament;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.hj.ibar.R;
import com.hj.ibar.activity.BarGameCipherAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.ReleaseBarGameAAct;
import com.hj.ibar.adapter.BarGameAdp;
import com.hj.ibar.bean.res.AppInit;
import com.hj.ibar.bean.res.BarGameList;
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

public class BarGameFra extends WBaseFra implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, WTitleBar.SpinnerListListener,
		BarGameAdp.OnBarGameItemListener, BDLocationListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lv_bar_game;
	private BarGameAdp adapter;

	/**
	 * Clicking this layout opens BarGameCipherAct through onClick.
	 */
	private LinearLayout anhao_ll;
	private int page = 1;
	private String cityId;

	/**
	 * Shown in place of the pull-to-refresh view when a response holds an empty list or the
	 * adapter reports no items through onBarGameNull.
	 */
	private View nullView;
	private int total_page;
	
	/**页面显示用的数据获取*/
	private BarGameList bgl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WTitleBar titleBar = mAct.getTitleBar();
		// Every title-bar call is skipped when getTitleBar returns null; the city list is still
		// read so cityId still gets its default.
		if (titleBar != null) {
			titleBar.setBackgroundResource(R.drawable.img_title_bg);
			titleBar.setRightButton(R.drawable.bt_bar_game_release, this);
			titleBar.setTitleTextWithSpinner(R.drawable.img_city_tip,
					getResources().getDimensionPixelSize(R.dimen.title_text_size), Color.WHITE, this);
			titleBar.setListItemTextColor(getResources().getColor(R.color.bar_game_name_text_color));
			titleBar.setListItemTextSize(getResources().getDimensionPixelSize(R.dimen.spinner_text_size));
			titleBar.setListItemTextBackgroundSelector(R.drawable.rb_city_sel);
		}
		if (LData.APP_INIT != null) {
			ArrayList<AppInit.CityItem> city_list = LData.APP_INIT.getCity_list();
			for (AppInit.CityItem item : city_list) {
				if (titleBar != null)
					titleBar.addItemToSpinnerList(item.getCity_name() + "酒局", item
							.getCity_id()
							+ "");
			}
			if (city_list.size() > 0) {
				cityId = city_list.get(0).getCity_id() + "";
			}
		}
		// Guide flag: 0, also the default when the key is absent, shows the guide image once and
		// then 1 is written; commit writes synchronously, so the flag is stored before onCreate
		// continues.
		SharedPreferences spf = mAct.getSharedPreferences("guide_info",
				Context.MODE_PRIVATE);
		int guideShown = spf.getInt("bar_game", 0);
		if (guideShown == 0) {
			// 显示引导图
			ImageView iv = new ImageView(mAct);
			iv.setImageResource(R.drawable.guide_share);
			mAct.showDialogWithCancel(iv, Gravity.CENTER);
			// 记录引导已显示
			SharedPreferences.Editor editor = spf.edit();
			editor.putInt("bar_game", 1);
			editor.commit();
		}
		page = 1;
		mAct.init(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 拿到父类的View
		View rootView = inflater.inflate(R.layout.fra_bar_game, container,
				false);

		mAbPullToRefreshView = (AbPullToRefreshView) rootView
				.findViewById(R.id.bar_game_PullToRefreshView);
		lv_bar_game = (ListView) mAbPullToRefreshView
				.findViewById(R.id.listView);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		adapter = new BarGameAdp(mAct, this);
		nullView = rootView.findViewById(R.id.bar_game_null);
		anhao_ll = (LinearLayout) rootView.findViewById(R.id.anhao_ll);
		anhao_ll.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so returning from the release or cipher screens shows
		// fresh data; before the first location fix the coordinates are the LData defaults of 0.
		page = 1;
		getBarGameList(cityId, LData.CLIENT_ID, page, LData.LATITUDE, LData.LONGITUDE);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with page 1 and total_page 2, page 2 is requested and appended; a second pull
		// then stops the footer and shows the end toast.
		if (page < total_page) {
			page++;
			getBarGameList(cityId, LData.CLIENT_ID, page, LData.LATITUDE, LData.LONGITUDE);
		} else {
			// 禁用上啦
			mAbPullToRefreshView.onFooterLoadFinish();
			mAct.showToast(R.string.tip_bar_game_end);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getBarGameList(cityId, LData.CLIENT_ID, page, LData.LATITUDE, LData.LONGITUDE);
	}

	// 界面点击回调
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.RIGHT_BUTTON_ID: // 标题栏右侧按钮
			// A null CLIENT_ID sends the user to LoginMainAct instead of the release screen; both
			// paths use the same slide animation.
			if (LData.CLIENT_ID != null) {
				// 跳转发布酒局
				startActivity(new Intent(mAct, ReleaseBarGameAAct.class).putExtra(
						"flag", "0"));
			} else {
				startActivity(new Intent(mAct, LoginMainAct.class));
			}
			mAct.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.anhao_ll:
			startActivity(new Intent(mAct, BarGameCipherAct.class));
			break;
		}
	}

	// 标题下拉列表选择回调
	@Override
	public void spinnerListClick(String value) {
		WLog.i(TAG, "下拉列表点击了，值是：" + value);
		cityId = value;
		page = 1;
		// 获取酒吧游戏列表
		getBarGameList(cityId, LData.CLIENT_ID, page, LData.LATITUDE, LData.LONGITUDE);
	}

	/**
	 * 获取酒局游戏列表
	 * 
	 * @param cityId
	 *            :城市id
	 * @param clientId
	 *            :设备id
	 * @param pageNum
	 *            :页码
	 * @param latitude
	 *            :纬度
	 * @param longitude
	 *            :经度
	 */
	private void getBarGameList(String cityId, String clientId,
			final int pageNum, final double latitude, final double longitude) {
		String url = UrlData.URL_HOST + "game/listV_1_5_0";
		AbRequestParams params = new AbRequestParams();
		params.put("city_id", cityId);
		// clientId comes from LData.CLIENT_ID and may be null when no id is stored.
		params.put("client_id", clientId);
		params.put("page", pageNum + "");
		params.put("page_size", LData.PAGE_SIZE + "");
		params.put("longitude", new DecimalFormat("#0.000000")
				.format(longitude));
		params.put("latitude", new DecimalFormat("#0.000000").format(latitude));
		WLog.d(TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// Shows the progress bar, which onFinish closes.
			@Override
			public void onStart() {
				// 加载提示
				mAct.showProgressBar();
			}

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
				NormalRes nr = JSON.parseObject(content, NormalRes.class);
				// Only code RES_OK carries data; other responses are routed by type to a toast or
				// a dialog, or only logged.
				if (nr.getCode().equals(UrlData.RES_OK)) {
					// 酒吧游戏列表
					bgl = JSON.parseObject(nr.getContent(), BarGameList.class);
					total_page = bgl.getTotal_page();
					// Three outcomes: rows present replace (page 1) or extend the list and show
					// it; an empty list on any page hides the list in favour of nullView; a
					// missing list leaves the views as they are and shows the end toast.
					if (bgl.getBar_game_list() != null) {
						if (bgl.getBar_game_list().size() > 0) {
							if (1 == pageNum) {
								// Attaching the adapter here rather than in onCreateView means the
								// list is bound only once page 1 arrives.
								adapter.initList(bgl.getBar_game_list());
								lv_bar_game.setAdapter(adapter);
							} else {
								adapter.addList(bgl.getBar_game_list());
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							nullView.setVisibility(View.GONE);
						} else {
							mAbPullToRefreshView.setVisibility(View.GONE);
							nullView.setVisibility(View.VISIBLE);
						}
					} else {
						mAct.showToast(R.string.tip_bar_game_end);
					}
				} else if (nr.getType().equals(UrlData.RES_TIP_TOAST)) {
					mAct.showToast(nr.getMessage());
				} else if (nr.getType().equals(UrlData.RES_TIP_DIALOG)) {
					mAct.showTipDialog(nr.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + nr.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}
		});
	}

	// 酒局数据为空的回调
	@Override
	public void onBarGameNull() {
		// Called by the adapter through OnBarGameItemListener; switches to the empty-state view
		// the same way an empty response does.
		mAbPullToRefreshView.setVisibility(View.GONE);
		nullView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		LData.LATITUDE = location.getLatitude();
		LData.LONGITUDE = location.getLongitude();
		WLog.d(TAG, "LATITUDE:" + LData.LATITUDE + " LONGITUDE:" + LData.LONGITUDE);
		mAct.stopLocation();
		// Requests the current page, not page 1, so a fix arriving after footer loads fetches that
		// later page again and appends it.
		getBarGameList(cityId, LData.CLIENT_ID, page, LData.LATITUDE, LData.LONGITUDE);
	}

}
