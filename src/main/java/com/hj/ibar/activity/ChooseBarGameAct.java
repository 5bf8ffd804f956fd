/*
 * Shows the games of one bar in a pull-to-refresh list, fetched ten per page by a POST request
 * keyed by the bar id passed in the Intent. The header gesture reloads page 1 and the footer
 * gesture asks for the next page. Both go through getBarGameList, whose response callback replaces
 * or appends the adapter's items. The shared page counter is advanced before a request and moved
 * back when a later page fails. Tapping a row opens the game's detail screen with its id.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.BarGameAdp;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.bean.res.BarGameList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

public class ChooseBarGameAct extends WBaseAct implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener,View.OnClickListener{
	
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * 1-based number of the last page requested; it is changed by the gesture listeners and read
	 * again inside the response callback.
	 */
	private int page = 1;
	private ListView lv_bar_game;
	private BarGameAdp adapter;
	private int bar_id;
	private LinearLayout anhao_ll;
	private BarGameList bgl;
	private View nullView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the Intent carries no bar_id extra.
		bar_id = this.getIntent().getIntExtra("bar_id", 0);
		String bar_name = this.getIntent().getStringExtra("bar_name");
		setViewWithT(R.layout.fra_bar_game);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = this.getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setTitleText(bar_name,20,Color.WHITE);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		mAbPullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.bar_game_PullToRefreshView);
		lv_bar_game = (ListView) mAbPullToRefreshView.findViewById(R.id.listView);
		anhao_ll = (LinearLayout) this.findViewById(R.id.anhao_ll);
		anhao_ll.setVisibility(View.GONE);
		lv_bar_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BarGameBean game = (BarGameBean) adapter.getItem(position);
				ChooseBarGameAct.this.startActivity(new Intent(ChooseBarGameAct.this,BarGameDetailAct.class).putExtra("bar_game_id", game.getId()));
				ChooseBarGameAct.this.overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_null);
			}
		});
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		
		// The adapter starts with no list and is attached to the ListView only once a first page
		// with items arrives.
		adapter = new BarGameAdp(ChooseBarGameAct.this, null);
		
		getBarGameList(bar_id, page);
		// The response callback reads nullView, so it has to be found before any response is
		// handled.
		nullView = this.findViewById(R.id.bar_game_null);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The counter is advanced before the request; the failure paths in getBarGameList undo
		// this so the same page is asked for again next time.
		page++;
		getBarGameList(bar_id, page);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Passing page 1 makes the callback replace the adapter's list instead of appending to it.
		page = 1;
		getBarGameList(bar_id, page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// title bar left button
		case WTitleBar.LEFT_BUTTON_ID:
			ChooseBarGameAct.this.finish();
			overridePendingTransition(R.anim.slide_null,
					R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取闯关游戏列表
	 * 
	 * @param barId 吧id
	 * @param pageNum 页数
	 */
	private void getBarGameList(int barId, final int pageNum) {
		String url = "http://client.bar.example/bar/game/list";
		AbRequestParams params = new AbRequestParams();
		params.put("bar_id", barId + "");
		params.put("client_id", LData.CLIENT_ID);
		params.put("page", pageNum + "");
		// Ten items per page, so page n covers items 10(n-1)+1 to 10n.
		params.put("page_size", "10");

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFinish() {
				closeProgressBar();
				// One listener serves both gestures, so both the header and footer indicators are
				// closed whichever one started the load.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				// The counter is moved back only if it still equals the failed page. For example,
				// page 3 fails while page is 3, so page becomes 2. If a refresh has reset page to
				// 1 in the meantime, it is left alone.
				if (pageNum > 1 && page == pageNum)
					page--;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// Same rollback as on network failure, applied when the server answers with a code
				// other than "200".
				if (!base.getCode().equals("200") && pageNum > 1 && page == pageNum)
					page--;
				if (base.getCode().equals("200")) {
						bgl = JSON.parseObject(base.getContent(), BarGameList.class);
						// An empty list on page 1 shows the empty view, while an empty later page
						// only shows the end-of-list toast.
						if (bgl.getBar_game_list() != null && bgl.getBar_game_list().size() > 0) {
							if (1 == pageNum) {
								adapter.initList(bgl.getBar_game_list());
								// The adapter is set again on every first-page load, which redraws
								// the list from its new contents.
								lv_bar_game.setAdapter(adapter);
							} else {
								adapter.addList(bgl.getBar_game_list());
							}
							nullView.setVisibility(View.GONE);
						}else{
							if (1 == pageNum) {
								nullView.setVisibility(View.VISIBLE);
							}else{
								ChooseBarGameAct.this.showToast(R.string.tip_bar_game_end);
							}
						}
				} else if (base.getType().equals("1")) {
					// 错误
					ChooseBarGameAct.this.showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					// 提示
					ChooseBarGameAct.this.showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					// Responses with another type are only logged, and the user sees nothing.
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

		});
	}
}
