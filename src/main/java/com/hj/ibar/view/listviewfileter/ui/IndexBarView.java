package com.hj.ibar.view.listviewfileter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hj.ibar.R;
import com.hj.ibar.view.listviewfileter.IIndexBarFilter;

import java.util.ArrayList;

/**
 * 列表右侧的分组索引条，按下或滑动时把选中分组交给 IIndexBarFilter。
 */
public class IndexBarView extends View {

	private IIndexBarFilter mIndexBarFilter;
	private ArrayList<String> mListItems;
	private ArrayList<Integer> mListSectionPos;
	private Paint mIndexPaint;
	private float mIndexbarMargin;

	public IndexBarView(Context context) {
		this(context, null);
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIndexbarMargin = getResources().getDimension(R.dimen.index_bar_view_margin);
		mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndexPaint.setColor(Color.parseColor("#FF666666"));
		mIndexPaint.setTextSize(getResources().getDimension(R.dimen.index_bar_view_text_size));
		mIndexPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param listItems 列表的全部行
	 * @param listSectionPos 分组标题行的位置
	 */
	public void setData(ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		invalidate();
	}

	public void setFilter(IIndexBarFilter indexBarFilter) {
		mIndexBarFilter = indexBarFilter;
	}

	private float getSectionHeight() {
		return (getHeight() - 2 * mIndexbarMargin) / mListSectionPos.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mListSectionPos == null || mListSectionPos.size() == 0) {
			return;
		}
		float sectionHeight = getSectionHeight();
		for (int i = 0; i < mListSectionPos.size(); i++) {
			float y = mIndexbarMargin + sectionHeight * i + sectionHeight / 2
					- (mIndexPaint.descent() + mIndexPaint.ascent()) / 2;
			canvas.drawText(mListItems.get(mListSectionPos.get(i)), getWidth() / 2f, y, mIndexPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListSectionPos == null || mListSectionPos.size() == 0) {
			return false;
		}
		float y = event.getY();
		int index = (int) ((y - mIndexbarMargin) / getSectionHeight());
		index = Math.max(0, Math.min(index, mListSectionPos.size() - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (mIndexBarFilter != null) {
				mIndexBarFilter.filterList(y, mListSectionPos.get(index), "down");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIndexBarFilter != null) {
				mIndexBarFilter.filterList(y, mListSectionPos.get(index), "up");
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
