/*
 * Shows a paged list of incoming friend entries loaded from the server, with pull-down to reload
 * from page one and pull-up to append the next page. The shared page counter drives every request:
 * onResume and header refresh set it to 1, footer load increments it, and a failed request takes
 * an increment back. A successful page-one result replaces the adapter's rows and attaches the
 * adapter to the ListView, while later pages are appended. Row actions reported by the adapter go
 * to agreeFriend, which posts the acceptance and updates that row only after the server answers
 * with code "200".
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.MyNewFriendsAdp;
import com.hj.ibar.bean.res.MyFriendsBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.util.List;

public class MyNewFriendsAct extends WBaseAct implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private MyNewFriendsAdp mAdapter;
	private ListView lv_unknown_friends_list;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * One-based page counter shared by the request, the response callback and the pull listeners;
	 * the callback reads it when the response arrives, not when the request was sent.
	 */
	private int page = 1;
	/**
	 * Rows from the most recent successful response, kept until the next one replaces them.
	 */
	private List<MyFriendsBean.FriendList> newlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setViewWithT(R.layout.act_my_newfriends);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButton(R.drawable.new_friends, this);
		titleBar.setTitleText("新的好友", 20, Color.WHITE);
		//-----------------------------------------------------------------
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.add_friends_PullToRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		lv_unknown_friends_list = (ListView) findViewById(R.id.lv_unknown_friends_list);
		lv_unknown_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row id supplied by the adapter is converted to a string and sent as
						// the user_id extra.
						startActivity(new Intent(MyNewFriendsAct.this, MyFriendsDetailAct.class).putExtra("user_id", id + ""));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
					}
				});
		mAdapter = new MyNewFriendsAdp(this);
		mAdapter.setChangeStatusListener(new MyNewFriendsAdp.ChangeStatusListener() {
			
			@Override
			public void changeStatusValToServer(int user_id, List<MyFriendsBean.FriendList> list,
					int position) {
				agreeFriend(user_id, list, position);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here reloads the first page each time the screen comes back into view, so a
		// list scrolled to page 3 is replaced by a fresh page 1.
		page = 1;
		getNewFriendsInfo(page);
	}
	
	//从服务器获取最新好友
	private void getNewFriendsInfo(int pageNum) {
		String url = "http://client.nightlife.example/friend/new/list";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("page", pageNum+""); 
		params.put("page_size", LData.PAGE_SIZE + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						WLog.d(TAG, "res:" + content);
						NormalRes res = JSON.parseObject(content,NormalRes.class);
						// Code "200" means success; otherwise type "1" shows the message as a
						// toast, type "-1" shows it in a dialog, and any other type is only
						// logged.
						if (res.getCode().equals("200")) {
							MyFriendsBean friends = JSON.parseObject(
									res.getContent(), MyFriendsBean.class);
							newlist = friends.getFriend_list();
							if(newlist != null && newlist.size() > 0){
								// The adapter is set again on page one so that the replaced list
								// is shown; later pages only add rows to the adapter that is
								// already attached.
								if(1 == page){
									mAdapter.initList(newlist);
									lv_unknown_friends_list.setAdapter(mAdapter);
								}else{
									mAdapter.addList(newlist);
								}
							}else{
								// An empty page only shows a toast, so on page one any rows
								// already shown stay in the adapter.
								showToast(R.string.tip_bar_game_end);
							}
						} else if (res.getType().equals("1")) {
							showToast(res.getMessage());
						} else if (res.getType().equals("-1")) {
							showTipDialog(res.getMessage(), R.string.bt_tip);
						}else {
							WLog.d(TAG, "msg:" + res.getMessage());
						}
					}

					@Override
					public void onStart() {
						showProgressBar();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
						// Undoes the increment made by onFooterLoad so the next pull-up asks for
						// the same page again; page 1 is never lowered.
						if (page > 1) page--;
					}

					@Override
					public void onFinish() {
						closeProgressBar();
						// Both indicators are stopped after every request, success or failure, so
						// whichever gesture started the load ends its spinner.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case WTitleBar.RIGHT_BUTTON_ID: // title bar right button
			startActivity(new Intent(this, MyFriendAddAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case WTitleBar.LEFT_BUTTON_ID: // title bar left button
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
	//当上拉时加载更多
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Incremented before the request; onFailure takes it back if the request fails.
		page++;
		getNewFriendsInfo(page);
	}
	//当下拉时，刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getNewFriendsInfo(page);
	}
	
	/**
	 * The list and position come from the adapter callback. On code "200" that entry gets
	 * follow_status 1 and the adapter redraws. Any other code only shows the server message, and a
	 * network failure is only logged, so the row keeps its old state.
	 */
	protected void agreeFriend(int user_id, final List<MyFriendsBean.FriendList> list,final int position) {
		String url = "http://client.nightlife.example/friend/agree";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("des_user_id", user_id + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content,
						NormalRes.class);
				if (res.getCode().equals("200")) {
					list.get(position).setFollow_status(1);
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(res.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);

			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

		});
	}
	 
	
}
