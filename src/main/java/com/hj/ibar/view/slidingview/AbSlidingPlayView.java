/*
 * Carousel that turns each view passed to addView into a ViewPager page and keeps a row of dots,
 * one per page, matching the selected page. The pages live in mListViews, which the PagerAdapter
 * reads directly, so each change to the list is followed by notifyDataSetChanged. Page changes
 * update the dots and the optional AbOnScrollListener, and mLastPosition lets onPageSelected tell
 * the direction. Auto-play is a Runnable that reposts itself on a Handler: it starts on attach,
 * stops on detach or touch-down and resumes on release, with mPlaying keeping it from being queued
 * twice.
 */
package com.hj.ibar.view.slidingview;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 轮播图：addView 加入的每个 View 是一页，底部有页码圆点。
 * 显示在窗口上时每隔几秒自动翻到下一页（最后一页后跳回第一页），手指按住时暂停。
 */
public class AbSlidingPlayView extends FrameLayout {

	/** 自动翻页间隔. */
	private static final int PLAY_DELAY = 3000;

	private ViewPager mViewPager;
	/** 页码圆点. */
	private LinearLayout mNavLayout;
	/**
	 * The adapter's count and page views come straight from this list, so it changes only together
	 * with notifyDataSetChanged and the dot row.
	 */
	private ArrayList<View> mListViews = new ArrayList<View>();
	private PagerAdapter mAdapter;
	private AbOnScrollListener mOnScrollListener;
	/**
	 * Previously selected position, compared in onPageSelected to report a move right or left.
	 */
	private int mLastPosition = 0;
	/**
	 * Dot diameter in pixels (8dp, truncated); also the dot row's padding and, halved, each dot's
	 * side margin, e.g. 16 px dots with 8 px margins at density 2.
	 */
	private int mDotSize;

	private Handler mHandler = new Handler();
	private boolean mPlaying = false;
	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 pages there is nothing to turn to, but the runnable still reposts
			// itself, so play goes on once pages are added.
			if (mListViews.size() > 1) {
				// 最后一页之后直接跳回第一页
				int next = (mViewPager.getCurrentItem() + 1) % mListViews.size();
				// Wrapping back to page 0 jumps without animation. E.g. with 3 pages, from item 2
				// the next item is (2+1)%3 = 0.
				mViewPager.setCurrentItem(next, next != 0);
			}
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		init(context);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDotSize = (int) (8 * context.getResources().getDisplayMetrics().density);

		mViewPager = new ViewPager(context);
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mListViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The View itself is the page key, which is why isViewFromObject compares by
				// identity.
				View v = mListViews.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager destroy and re-create its pages on every
				// notifyDataSetChanged, so additions and removals in the list take effect.
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav(position);
				if (mOnScrollListener != null) {
					if (position > mLastPosition) {
						mOnScrollListener.onScrollToRight();
					} else if (position < mLastPosition) {
						mOnScrollListener.onScrollToLeft();
					}
				}
				mLastPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && mOnScrollListener != null) {
					mOnScrollListener.onScrollStoped();
				}
			}
		});
		// super.addView is needed because addView is overridden to add pages. The dot row is added
		// after the pager, so it draws over the bottom of the pages.
		super.addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mNavLayout = new LinearLayout(context);
		mNavLayout.setOrientation(LinearLayout.HORIZONTAL);
		mNavLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mNavLayout.setPadding(mDotSize, mDotSize, mDotSize, mDotSize);
		super.addView(mNavLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/** 加一页. */
	@Override
	public void addView(View child) {
		// Each page gets a matching dot, then all dots are recoloured so the current page stays
		// highlighted.
		mListViews.add(child);
		mAdapter.notifyDataSetChanged();
		View dot = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotSize, mDotSize);
		lp.leftMargin = mDotSize / 2;
		lp.rightMargin = mDotSize / 2;
		mNavLayout.addView(dot, lp);
		updateNav(mViewPager.getCurrentItem());
	}

	/** 去掉所有页. */
	@Override
	public void removeAllViews() {
		// Pages and dots are cleared together so their counts stay equal. The pager and dot row
		// stay, since super.removeAllViews is never called.
		mListViews.clear();
		mAdapter.notifyDataSetChanged();
		mNavLayout.removeAllViews();
		mLastPosition = 0;
	}

	private void updateNav(int position) {
		// A new oval drawable is made for each dot on every call. The dot whose index equals
		// position gets the selected colour.
		for (int i = 0; i < mNavLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? 0xffffffff : 0x80888888);
			mNavLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	/** 页码圆点的水平位置，如 Gravity.CENTER_HORIZONTAL. */
	public void setNavHorizontalGravity(int horizontalGravity) {
		// Vertical centring is kept; only the horizontal part comes from the caller.
		mNavLayout.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);
	}

	/** 不显示页码圆点. */
	public void hideIndex() {
		mNavLayout.setVisibility(View.GONE);
	}

	public void setOnPageScrolledListener(AbOnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping before the view leaves the window leaves no turn pending on the Handler.
		stopPlay();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// A finger on the view pauses play. Up or cancel resumes it with a full PLAY_DELAY, so the
		// page doesn't turn right after release. The event still reaches the pager below.
		if (action == MotionEvent.ACTION_DOWN) {
			stopPlay();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startPlay();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startPlay() {
		if (!mPlaying) {
			mPlaying = true;
			mHandler.postDelayed(mPlayRunnable, PLAY_DELAY);
		}
	}

	private void stopPlay() {
		mPlaying = false;
		// Dropping the pending run means the next startPlay waits a full PLAY_DELAY.
		mHandler.removeCallbacks(mPlayRunnable);
	}

	/**
	 * 翻页监听。onScroll 的参数是当前（左边那一）页的位置；
	 * onScrollToLeft / onScrollToRight：换到了左边 / 右边的页；onScrollStoped：滑动停止。
	 */
	public interface AbOnScrollListener {
		public void onScroll(int currentIndex);

		public void onScrollStoped();

		public void onScrollToLeft();

		public void onScrollToRight();
	}
}
