/*
 * Lets the user search bars by name, showing either the saved search history or a pull-to-refresh
 * result list. A keyboard search or a history tap goes through search, which updates history,
 * swaps the visible list and requests page 1. Header pulls reload page 1 and footer pulls fetch
 * the next page of the same keyword. keyword, page and total_page are shared between these paths
 * and the response handler, which replaces the adapter's data on page 1 and appends on later
 * pages.
 */
package com.hj.ibar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.BarAdp;
import com.hj.ibar.bean.BarBean;
import com.hj.ibar.bean.res.BarList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.data.UrlData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Description 搜索酒吧：按名字搜索，结果点进酒吧详情；没有输入时显示搜索历史
 */
public class SearchBarAct extends WBaseAct implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private EditText et_content;
	private ImageView bt_delete;
	private ListView lv_history;
	/**
	 * Most recent first, at most 10 entries, stored as one newline-joined string.
	 */
	private ArrayList<String> history;
	private ArrayAdapter<String> historyAdapter;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lv_bar;
	private BarAdp adapter;

	/**
	 * Paging state of the last search; total_page is refreshed by every successful reply.
	 */
	private String keyword;
	private int page = 1;
	private int total_page;
	private BarList bl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_search_bar);
		hideTitleBar();
		setMainViewBackground(R.color.bg_regist_color);

		et_content = (EditText) findViewById(R.id.search_content);
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions can arrive with a null event, hence the null check before reading
				// the key code; either way a trimmed search runs and the action is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search(et_content.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete icon shows only while there is text, so clearing the box through the
				// delete button hides it again via this callback.
				bt_delete.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bt_delete = (ImageView) findViewById(R.id.search_delete_button);
		bt_delete.setOnClickListener(this);
		findViewById(R.id.search_cancel).setOnClickListener(this);

		// 搜索历史，最近的在前
		String saved = getSharedPreferences("search_history", 0).getString("bar", "");
		history = new ArrayList<String>();
		if (!TextUtils.isEmpty(saved)) {
			history.addAll(Arrays.asList(saved.split("\n")));
		}
		historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history);
		lv_history = (ListView) findViewById(R.id.search_history);
		lv_history.setAdapter(historyAdapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = historyAdapter.getItem(position);
				et_content.setText(item);
				// Puts the cursor after the text, then searches it, which also moves the entry to
				// the top of history.
				et_content.setSelection(item.length());
				search(item);
			}
		});

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.search_bar_PullToRefreshView);
		lv_bar = (ListView) mAbPullToRefreshView.findViewById(R.id.search_listview);
		lv_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BarBean item = (BarBean) adapter.getItem(position);
				Intent info = new Intent(SearchBarAct.this, BarDetailAct.class);
				info.putExtra("bar_id", item.getBar_id());
				startActivity(info);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		// Attached to lv_bar only when the first page of results arrives.
		adapter = new BarAdp(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_delete_button:
			// 清空输入，回到搜索历史
			et_content.setText("");
			mAbPullToRefreshView.setVisibility(View.GONE);
			lv_history.setVisibility(View.VISIBLE);
			break;
		case R.id.search_cancel:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With total_page 3, pulls at pages 1 and 2 load pages 2 and 3; at page 3 the footer stops
		// and the end toast shows.
		if (page < total_page) {
			page++;
			getBarList(keyword, page);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			showToast(R.string.tip_bar_game_end);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Starts over from page 1 with the same keyword, which makes the reply replace rather than
		// append.
		page = 1;
		getBarList(keyword, page);
	}

	/** 搜索一个名字：记入历史，显示结果列表，取第一页 */
	private void search(String text) {
		// Empty text returns early, leaving history and the visible list unchanged.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);

		// Removing before inserting at index 0 moves a repeated search to the front instead of
		// duplicating it: searching 'c' in [a,b,c] gives [c,a,b]; the loop then drops the oldest
		// entries past 10.
		history.remove(text);
		history.add(0, text);
		while (history.size() > 10) {
			history.remove(history.size() - 1);
		}
		historyAdapter.notifyDataSetChanged();
		// commit writes synchronously, in the same newline-joined form that onCreate splits.
		getSharedPreferences("search_history", 0).edit()
				.putString("bar", TextUtils.join("\n", history)).commit();

		lv_history.setVisibility(View.GONE);
		mAbPullToRefreshView.setVisibility(View.VISIBLE);
		keyword = text;
		page = 1;
		getBarList(keyword, page);
	}

	/**
	 * 按名字搜索酒吧，离我近的在前
	 */
	private void getBarList(String search, final int pageNum) {
		String url = UrlData.URL_HOST + "bar/search";
		AbRequestParams params = new AbRequestParams();
		params.put("search", search);
		// Coordinates are sent as text with six decimals, so 121.4737 becomes "121.473700".
		params.put("longitude", new DecimalFormat("#0.000000").format(LData.LONGITUDE));
		params.put("latitude", new DecimalFormat("#0.000000").format(LData.LATITUDE));
		// pageNum is final, so the callback knows which page it answers even if the page field
		// changed meanwhile.
		params.put("page", pageNum + "");
		params.put("page_size", LData.PAGE_SIZE + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFinish() {
				closeProgressBar();
				// Both pull animations are ended, since either kind of pull may have started this
				// request.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals(UrlData.RES_OK)) {
					bl = JSON.parseObject(base.getContent(), BarList.class);
					total_page = bl.getTotal_page();
					// Page 1 replaces the data and sets the adapter again, with a not-found toast
					// when empty; later pages append, or show the end toast when nothing comes
					// back.
					if (1 == pageNum) {
						adapter.initList(bl.getBar_list());
						lv_bar.setAdapter(adapter);
						if (bl.getBar_list().size() <= 0) {
							showToast("没有找到相关的酒吧");
						}
					} else if (bl.getBar_list().size() <= 0) {
						showToast(R.string.tip_bar_game_end);
					} else {
						adapter.addList(bl.getBar_list());
					}
				} else if (base.getType().equals(UrlData.RES_TIP_TOAST)) {
					showToast(base.getMessage());
				} else if (base.getType().equals(UrlData.RES_TIP_DIALOG)) {
					showTipDialog(base.getMessage(), R.string.bt_tip);
				} else {
					WLog.d(TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}
		});
	}

}
