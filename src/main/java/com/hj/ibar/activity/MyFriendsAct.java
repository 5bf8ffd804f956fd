/*
 * Shows the user's friends grouped under letter headers, with a pinned header, a right-side index
 * bar and filtering as the user types. Each onResume posts a request for the whole list and keeps
 * it in mFriends. It then passes the friends matching the current search text to setListData, and
 * typing does the same through ListFilter. setListData sorts by initial, rebuilds the three shared
 * collections in place, then notifies the adapter and index bar, which hold those same
 * collections. A row tap looks its text up in map and opens details only for friend rows.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.GameFriendList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.listviewfileter.IIndexBarFilter;
import com.hj.ibar.view.listviewfileter.InviteFriendsAdp;
import com.hj.ibar.view.listviewfileter.ui.IndexBarView;
import com.hj.ibar.view.listviewfileter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的好友：按字母分组，顶部固定分组标题，右侧索引条，输入时过滤
 */
public class MyFriendsAct extends WBaseAct implements View.OnClickListener, IIndexBarFilter {

	private EditText search_view;
	private View friends_head;
	private TextView myFriends_item_newFriends_count;
	private PinnedHeaderListView list_view;
	private IndexBarView mIndexBarView;
	private InviteFriendsAdp mAdapter;
	// 列表的行（分组标题和好友）、分组标题行的位置、行文字对应的标题或好友
	private ArrayList<String> mListItems = new ArrayList<String>();
	/**
	 * Indexes into mListItems, ascending, one per header row; rows '#','#9','A','A3' give [0, 2].
	 */
	private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();
	private Map<String, Object> map = new HashMap<String, Object>();
	// 服务器返回的全部好友
	private List<GameFriendList.GameFriendListItem> mFriends = new ArrayList<GameFriendList.GameFriendListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_myfriends);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButton(R.drawable.new_friends, this);
		titleBar.setTitleText("我的好友", 20, Color.WHITE);

		// 新的好友
		friends_head = findViewById(R.id.friends_head);
		((TextView) friends_head.findViewById(R.id.new_Friends)).setText("新的好友");
		myFriends_item_newFriends_count = (TextView) friends_head.findViewById(R.id.myFriends_item_newFriends_count);
		friends_head.setOnClickListener(this);

		list_view = (PinnedHeaderListView) findViewById(R.id.list_view);
		// The adapter, and later the index bar, receive these exact collection objects, so they
		// must only be cleared and refilled, never reassigned, or the views would keep showing
		// stale lists.
		mAdapter = new InviteFriendsAdp(this, mListItems, mListSectionPos, map);
		list_view.setAdapter(mAdapter);
		list_view.setOnScrollListener(mAdapter);
		list_view.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.section_row_view, list_view, false));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows map to their own letter String, so the instanceof test lets only
				// friend rows open the details screen; the user id travels as a String extra.
				Object item = map.get(mListItems.get(position));
				if (item instanceof GameFriendList.GameFriendListItem) {
					startActivity(new Intent(MyFriendsAct.this, MyFriendsDetailAct.class).putExtra("user_id",
							((GameFriendList.GameFriendListItem) item).getUser_id() + ""));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
				}
			}
		});

		// 索引条
		mIndexBarView = (IndexBarView) getLayoutInflater().inflate(R.layout.index_bar_view, (ViewGroup) list_view.getParent(), false);
		// Width comes from the index_bar_view_width dimension, height matches the parent, and
		// right gravity places the bar over the list's right edge.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.index_bar_view_width),
				FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.RIGHT);
		((ViewGroup) list_view.getParent()).addView(mIndexBarView, lp);
		// The collections are still empty here; setListData hands them over again after every
		// rebuild.
		mIndexBarView.setData(mListItems, mListSectionPos);
		mIndexBarView.setFilter(this);

		// 输入时过滤
		search_view = (EditText) findViewById(R.id.search_view);
		search_view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit runs the adapter's filter, which ends in ListFilter and rebuilds the
				// rows from mFriends.
				mAdapter.getFilter().filter(s.toString());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from screens started here, so the list and
		// the new-friend count are fetched again.
		getFriendList();
	}

	// 从服务器获取好友列表
	private void getFriendList() {
		String url = "http://client.nightlife.example/friend/list";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content, NormalRes.class);
				if (res.getCode().equals("200")) {
					GameFriendList friendList = JSON.parseObject(res.getContent(), GameFriendList.class);
					// A count of 0 or less hides the badge with INVISIBLE, which keeps its space
					// in the header layout.
					if (friendList.getNew_friend_count() > 0) {
						myFriends_item_newFriends_count.setVisibility(View.VISIBLE);
						myFriends_item_newFriends_count.setText(friendList.getNew_friend_count() + "");
					} else {
						myFriends_item_newFriends_count.setVisibility(View.INVISIBLE);
					}
					// A missing friend_list becomes an empty list, so matchFriends and setListData
					// can iterate without null checks.
					mFriends = friendList.getFriend_list() != null ? friendList.getFriend_list()
							: new ArrayList<GameFriendList.GameFriendListItem>();
					// Reapplies whatever is in the search box, so a filter typed before the reply
					// still holds after it.
					setListData(matchFriends(search_view.getText().toString()));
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

	// 名字含有text的好友
	private ArrayList<GameFriendList.GameFriendListItem> matchFriends(String text) {
		// Both key and names are lowercased with the default locale, so matching ignores case;
		// blank text gives key "", which every name contains, so all friends are returned.
		String key = text.trim().toLowerCase(Locale.getDefault());
		// A new list is returned, so the in-place sort in setListData never reorders mFriends.
		ArrayList<GameFriendList.GameFriendListItem> list = new ArrayList<GameFriendList.GameFriendListItem>();
		for (GameFriendList.GameFriendListItem item : mFriends) {
			// Concatenating with "" turns a null name into the text "null" instead of throwing.
			if (("" + item.getName()).toLowerCase(Locale.getDefault()).contains(key)) {
				list.add(item);
			}
		}
		return list;
	}

	// 按分组字母排好，"#"（最近添加）在最前，再填入列表
	private void setListData(List<GameFriendList.GameFriendListItem> friends) {
		// Sorts by the one-letter initial, then by name; '#' is char 35 and 'A' is 65, which is
		// why the '#' group comes first.
		Collections.sort(friends, new Comparator<GameFriendList.GameFriendListItem>() {
			@Override
			public int compare(GameFriendList.GameFriendListItem a, GameFriendList.GameFriendListItem b) {
				int c = initialOf(a).compareTo(initialOf(b));
				return c != 0 ? c : ("" + a.getName()).compareTo("" + b.getName());
			}
		});
		// All three collections are cleared together so positions, row texts and map keys stay
		// consistent.
		mListItems.clear();
		mListSectionPos.clear();
		map.clear();
		String section = null;
		// Example: initials 'b' (id 7), 'A' (id 3) and none (id 9) give rows
		// '#','#9','A','A3','B','B7' and section positions [0, 2, 4].
		for (GameFriendList.GameFriendListItem item : friends) {
			String initial = initialOf(item);
			// Since the list is sorted by initial, a change of initial starts a new group; the
			// position is recorded before the header is added, so it equals the header's index.
			if (!initial.equals(section)) {
				section = initial;
				mListSectionPos.add(mListItems.size());
				mListItems.add(section);
				map.put(section, section);
			}
			// 行文字以分组字母开头，适配器据此找到所在分组
			String key = initial + item.getUser_id();
			mListItems.add(key);
			map.put(key, item);
		}
		mAdapter.notifyDataSetChanged();
		mIndexBarView.setData(mListItems, mListSectionPos);
	}

	/**
	 * Uppercases only the first character of the initial field, so 'bob' gives 'B'; null or empty
	 * gives '#'.
	 */
	private String initialOf(GameFriendList.GameFriendListItem item) {
		return item.getInitial() == null || item.getInitial().length() == 0 ? "#"
				: item.getInitial().substring(0, 1).toUpperCase(Locale.getDefault());
	}

	/**
	 * 输入时过滤好友，由 InviteFriendsAdp.getFilter() 创建
	 */
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint is treated as empty, which matches every friend.
			ArrayList<GameFriendList.GameFriendListItem> list = matchFriends(constraint == null ? "" : constraint.toString());
			FilterResults results = new FilterResults();
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter runs this on the UI thread, so rebuilding rows and notifying the views here
			// is allowed.
			setListData((List<GameFriendList.GameFriendListItem>) results.values);
		}
	}

	// 索引条选中一个分组
	@Override
	public void filterList(float y, int sectionPosition, String upOrDown) {
		// Only the section position is used; the touch y and direction are ignored, and the list
		// jumps to that header row.
		list_view.setSelection(sectionPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.RIGHT_BUTTON_ID: // 添加好友
			startActivity(new Intent(this, MyFriendAddAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.friends_head: // 新的好友
			startActivity(new Intent(this, MyNewFriendsAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		default:
			break;
		}
	}
}
