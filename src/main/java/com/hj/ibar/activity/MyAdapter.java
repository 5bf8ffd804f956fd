/*
 * Adapter over a string list handed in by the caller, shown one per row in the platform
 * simple_list_item_1 layout. It works on the caller's list object itself, so addList and clearList
 * change that list, and the caller calls notifyDataSetChanged afterwards.
 */
package com.hj.ibar.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 选商品界面的搜索历史列表，一行一个搜索词。增删后由调用者 notifyDataSetChanged
 */
public class MyAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;

	public MyAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
	}

	/** 记下一个搜索词，空词不记 */
	public void addList(String str) {
		// Only the exact empty string is skipped; duplicates are kept as separate rows.
		if (!"".equals(str)) {
			list.add(str);
		}
	}

	public String getItemContent(int position) {
		return list.get(position);
	}

	public void clearList() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered and inflates only when convertView is null.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(list.get(position));
		return convertView;
	}
}
