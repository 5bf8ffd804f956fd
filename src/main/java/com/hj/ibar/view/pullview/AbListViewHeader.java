package com.hj.ibar.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * AbPullToRefreshView 的头部：进度条和提示文字，高度固定。
 */
public class AbListViewHeader extends LinearLayout {

	/** 下拉中，未到刷新高度. */
	public final static int STATE_NORMAL = 0;
	/** 已过刷新高度，松开即刷新. */
	public final static int STATE_READY = 1;
	/** 正在刷新. */
	public final static int STATE_REFRESHING = 2;

	private ProgressBar headerProgressBar;
	private TextView tipsTextview;
	private int headerHeight;
	private int mState = -1;

	public AbListViewHeader(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);

		headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		int size = (int) (24 * density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = (int) (10 * density);
		addView(headerProgressBar, lp);

		tipsTextview = new TextView(context);
		tipsTextview.setTextSize(15);
		tipsTextview.setTextColor(0xff666666);
		addView(tipsTextview, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		headerProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		if (state == STATE_NORMAL) {
			tipsTextview.setText("下拉刷新");
		} else if (state == STATE_READY) {
			tipsTextview.setText("松开刷新");
		} else {
			tipsTextview.setText("正在刷新...");
		}
	}

	public int getState() {
		return mState;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	/** 设置刷新时转动的图. */
	public void setHeaderProgressBarDrawable(Drawable indeterminateDrawable) {
		headerProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}
}
