package com.hj.ibar.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * AbPullToRefreshView 的底部：进度条和提示文字，高度固定。
 */
public class AbListViewFooter extends LinearLayout {

	/** 上拉中. */
	public final static int STATE_NORMAL = 0;
	/** 正在加载. */
	public final static int STATE_LOADING = 1;

	private ProgressBar footerProgressBar;
	private TextView footerTextView;
	private int footerHeight;
	private int mState = -1;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		footerHeight = (int) (50 * density);

		footerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		int size = (int) (24 * density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = (int) (10 * density);
		addView(footerProgressBar, lp);

		footerTextView = new TextView(context);
		footerTextView.setTextSize(15);
		footerTextView.setTextColor(0xff666666);
		addView(footerTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		footerProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		footerTextView.setText(state == STATE_LOADING ? "正在加载..." : "上拉加载更多");
	}

	public int getState() {
		return mState;
	}

	public int getFooterHeight() {
		return footerHeight;
	}

	/** 设置加载时转动的图. */
	public void setFooterProgressBarDrawable(Drawable indeterminateDrawable) {
		footerProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}
}
