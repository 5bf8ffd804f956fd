/*
 * Searches users by a keyword and lets the user add them or accept their request from each result
 * row. The search button passes the trimmed text to searchFriends, which replaces the adapter's
 * rows with the results. The adapter reports a row's status action through ChangeStatusListener,
 * and addOrAgreeFriend picks the request from that row's follow_status and, on success, updates
 * the status and redraws. Tapping a row opens that user's detail screen.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.MyFriendsSearchAdp;
import com.hj.ibar.bean.res.MyFriendsBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友：按昵称或手机号搜索，添加或同意添加
 */
public class MyFriendAddAct extends WBaseAct implements View.OnClickListener {

	private EditText et_add_friends;
	private ListView search_listview;
	private MyFriendsSearchAdp mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_myfriends_add);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setTitleText("添加好友", 20, Color.WHITE);

		et_add_friends = (EditText) findViewById(R.id.et_add_friends);
		findViewById(R.id.search_friend).setOnClickListener(this);
		search_listview = (ListView) findViewById(R.id.search_listview);
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id the adapter reports is sent, as a string, as the user_id extra.
				startActivity(new Intent(MyFriendAddAct.this, MyFriendsDetailAct.class).putExtra("user_id", id + ""));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});
		mAdapter = new MyFriendsSearchAdp(this);
		mAdapter.setChangeStatusListener(new MyFriendsSearchAdp.ChangeStatusListener() {
			@Override
			public void changeStatusValToServer(int user_id, int position) {
				// The row object is looked up by position at click time and passed on so its
				// status can be changed once the reply arrives.
				addOrAgreeFriend(user_id, (MyFriendsBean.FriendList) mAdapter.getItem(position));
			}
		});
	}

	// 按昵称或手机号搜索用户
	private void searchFriends(String keyword) {
		String url = "http://client.nightlife.example/friend/search";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		// The keyword was trimmed in onClick; an empty one is still sent.
		params.put("keyword", keyword);
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content, NormalRes.class);
				if (res.getCode().equals("200")) {
					MyFriendsBean friends = JSON.parseObject(res.getContent(), MyFriendsBean.class);
					List<MyFriendsBean.FriendList> list = friends.getFriend_list();
					// A missing list is treated as empty, so the adapter and the size check below
					// get a non-null list.
					if (list == null) {
						list = new ArrayList<MyFriendsBean.FriendList>();
					}
					mAdapter.initList(list);
					// The adapter is attached again on every search.
					search_listview.setAdapter(mAdapter);
					if (list.size() == 0) {
						showToast("没有找到相关的用户");
					}
				} else if (res.getType().equals("1")) {
					showToast(res.getMessage());
				} else if (res.getType().equals("-1")) {
					showTipDialog(res.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + res.getMessage());
				}
			}

			@Override
			public void onStart() {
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

	// 0 添加好友，3 同意对方的添加
	private void addOrAgreeFriend(int user_id, final MyFriendsBean.FriendList item) {
		// Any status other than 0 goes to the agree request, not only 3.
		final boolean add = item.getFollow_status() == 0;
		String url = add ? "http://client.service.example/friend/add"
				: "http://client.nightlife.example/friend/agree";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("des_user_id", user_id + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content, NormalRes.class);
				if (res.getCode().equals("200")) {
					// An added user moves from 0 to 2 and an accepted one to 1;
					// notifyDataSetChanged redraws the row from the changed item without searching
					// again.
					item.setFollow_status(add ? 2 : 1);
					mAdapter.notifyDataSetChanged();
				} else {
					// Any non-200 reply shows its message as a toast, whatever its type.
					showToast(res.getMessage());
				}
			}

			@Override
			public void onStart() {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_friend:
			searchFriends(et_add_friends.getText().toString().trim());
			break;
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}
}
