package com.hj.ibar.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载更多。
 * 在 XML 里包一个可滚动的子 View（ListView、GridView 或 ScrollView，高度 match_parent）。
 * 头部放在它上面，用负的 topMargin 藏起来；底部放在它下面，超出本 View 的高度。
 * 下拉超过头部高度后松开 → onHeaderRefresh；内容到底后上拉超过底部高度后松开 → onFooterLoad。
 */
public class AbPullToRefreshView extends LinearLayout {

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	/** 判断是否到顶、到底的子 View. */
	private View mContentView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private int mTouchSlop;
	private int mLastMotionY;
	private int mStartTopMargin;
	private boolean mDragging = false;
	private int mPullState;

	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new AbListViewHeader(context);
		mHeaderViewHeight = mHeaderView.getHeaderHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		lp.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, lp);
		mFooterView = new AbListViewFooter(context);
		mFooterViewHeight = mFooterView.getFooterHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView || child instanceof ScrollView) {
				mContentView = child;
				break;
			}
		}
		if (mContentView == null) {
			mContentView = getChildAt(1);
		}
		addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !isRefreshViewScroll(y - mLastMotionY)) {
				break;
			}
			// 拉动距离减半，有阻尼感
			int topMargin = mStartTopMargin + (y - mLastMotionY) / 2;
			if (mPullState == PULL_DOWN_STATE) {
				topMargin = Math.max(topMargin, -mHeaderViewHeight);
				mHeaderView.setState(topMargin >= 0 ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
			} else {
				topMargin = Math.min(topMargin, -mHeaderViewHeight);
			}
			setHeaderTopMargin(topMargin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				break;
			}
			mDragging = false;
			int margin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE && margin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP_STATE && margin <= -(mHeaderViewHeight + mFooterViewHeight)) {
				footerLoading();
			} else {
				mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		return true;
	}

	/**
	 * 是否开始拉动：内容在顶部时下拉，或在底部时上拉，且没有正在刷新或加载。
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderView.getState() == AbListViewHeader.STATE_REFRESHING
				|| mFooterView.getState() == AbListViewFooter.STATE_LOADING
				|| Math.abs(deltaY) < mTouchSlop || mContentView == null) {
			return false;
		}
		if (deltaY > 0 && mEnablePullRefresh && !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
		} else if (deltaY < 0 && mEnableLoadMore && !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
		} else {
			return false;
		}
		mDragging = true;
		mStartTopMargin = getHeaderTopMargin();
		return true;
	}

	private void headerRefreshing() {
		mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
		setHeaderTopMargin(0);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mFooterView.setState(AbListViewFooter.STATE_LOADING);
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	private int getHeaderTopMargin() {
		return ((LinearLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		mHeaderView.setLayoutParams(lp);
	}

	/** 刷新完成，收起头部. */
	public void onHeaderRefreshFinish() {
		if (mHeaderView.getState() == AbListViewHeader.STATE_REFRESHING) {
			mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
			setHeaderTopMargin(-mHeaderViewHeight);
		}
	}

	/** 加载完成，收起底部. */
	public void onFooterLoadFinish() {
		if (mFooterView.getState() == AbListViewFooter.STATE_LOADING) {
			mFooterView.setState(AbListViewFooter.STATE_NORMAL);
			setHeaderTopMargin(-mHeaderViewHeight);
		}
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
		mOnFooterLoadListener = footerLoadListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		public void onFooterLoad(AbPullToRefreshView view);
	}
}
