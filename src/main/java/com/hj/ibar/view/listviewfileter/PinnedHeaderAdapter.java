package com.hj.ibar.view.listviewfileter;

import android.content.Context;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Map;

/**
 * 带分组标题的列表适配器的基类。分组标题行和普通行都在 listItems 里，
 * 分组标题行的位置在 listSectionPos 里，map 把每行的文字对应到标题或数据。
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter implements
		IPinnedHeader, Filterable, OnScrollListener {

	protected Context mContext;
	protected ArrayList<String> mListItems;
	protected ArrayList<Integer> mListSectionPos;
	protected Map<String, Object> map;

	public PinnedHeaderAdapter(Context context, ArrayList<String> listItems,
			ArrayList<Integer> listSectionPos, Map<String, Object> map) {
		this.mContext = context;
		this.mListItems = listItems;
		this.mListSectionPos = listSectionPos;
		this.map = map;
	}

	/**
	 * 行 position 所在分组的标题行位置
	 */
	public abstract int getCurrentSectionPosition(int position);

	/**
	 * 分组标题行 currentSectionPosition 之后下一个分组标题行的位置
	 */
	public abstract int getNextSectionPosition(int currentSectionPosition);
}
