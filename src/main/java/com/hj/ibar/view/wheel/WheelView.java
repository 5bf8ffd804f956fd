/*
 * Custom View that draws adapter items as text rows centred on a highlight band and changes the
 * current item by drag or fling. Drags call doScroll directly. Flings start a Scroller, which
 * scrollRunnable polls through the Handler every 16 ms. doScroll adds to scrollingOffset and moves
 * currentItem through setCurrentItem for each whole row crossed, which notifies change listeners.
 * When motion ends, justify animates the leftover offset to the nearest row, and scroll listeners
 * hear once when a scroll run starts and once when it finishes.
 */
package com.hj.ibar.view.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.hj.ibar.R;

/**
 * 滚轮选择器：竖直排列 adapter 的各项，中间一条（wheel_val）是当前值。
 * 手指拖动或甩动滚动，停下后对齐到最近的一项。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 对齐动画时长. */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private String label;

	private Paint itemPaint;
	private Paint valuePaint;
	private int itemHeight;
	private Drawable centerDrawable;
	private Drawable bgDrawable;

	/** 当前项离中间的偏移（像素），向下为正. */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling, so start and finish notifications
	 * fire once per run.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set while a justify animation runs, so scrollRunnable finishes afterwards instead of
	 * justifying again.
	 */
	private boolean justifying;
	/**
	 * Scroller Y at the previous poll. It is reset to 0 before each fling or justify, since both
	 * start at 0, so each delta is relative.
	 */
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Handler animationHandler = new Handler();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xff999999);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xff222222);
		setTextSize((int) (18 * context.getResources().getDisplayMetrics().scaledDensity));
		bgDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a fling or justify stops it and keeps the current offset for the
				// new drag.
				if (isScrollingPerformed) {
					scroller.forceFinished(true);
					animationHandler.removeCallbacks(scrollRunnable);
					justifying = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so it is negated to make
				// downward motion positive, like scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling has no Y bounds; on a non-cyclic wheel doScroll stops the scroller at
				// an end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				startScrolling();
				animationHandler.removeCallbacks(scrollRunnable);
				animationHandler.post(scrollRunnable);
				return true;
			}
		});
	}

	/** 推动 Scroller：甩动结束后对齐，对齐结束后通知滚动结束. */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// While the scroller moves, poll again in 16 ms. After a fling, a leftover offset is
			// justified once; after a justify, or with no offset, the run ends and listeners are
			// told.
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, 16);
			} else if (!justifying && scrollingOffset != 0) {
				justify();
			} else {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is reset so the new items aren't drawn half-scrolled. currentItem is kept, so
		// callers reposition it if the count shrank.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** 值后面的文字，如“年”. */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** 字号（像素），行高随之改变. */
	public void setTextSize(int textSize) {
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		// Row height is 1.8 times the text size, truncated: 57 px text gives 102 px rows.
		itemHeight = (int) (textSize * 1.8f);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Cyclic wheels wrap negatives too: with 12 items, -1 becomes (-1 % 12 + 12) % 12 =
			// 11. Other wheels clamp to 0..count-1.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Cleared even when the index is unchanged; doScroll restores the remainder after this
		// call.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (adapter != null) {
			// Width is estimated per character as the longest item plus the label plus 2 spare
			// characters, times the width of "0"; 4-digit years with a one-character label give 7.
			int len = adapter.getMaximumLength() + (label == null ? 0 : label.length()) + 2;
			width = Math.max(width, (int) (valuePaint.measureText("0") * len));
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		bgDrawable.setBounds(0, 0, w, h);
		bgDrawable.draw(canvas);
		int center = h / 2;
		centerDrawable.setBounds(0, center - itemHeight / 2, w, center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Baseline that centres the text vertically on the middle row, from the font's ascent and
		// descent.
		float baseline = center - (fm.ascent + fm.descent) / 2;
		// One extra row is drawn above and below the visible ones, so rows sliding in during a
		// scroll already show; with 5 visible rows, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text != null) {
				// The middle row uses the value paint only while it is less than half a row from
				// centre.
				canvas.drawText(text, w / 2f, baseline + i * itemHeight + scrollingOffset,
						(i == 0 && Math.abs(scrollingOffset) < itemHeight / 2) ? valuePaint : itemPaint);
			}
		}
	}

	private String getTextItem(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		// A non-cyclic wheel returns null beyond its ends, so those rows are left blank.
		if (isCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		String item = adapter.getItem(index);
		return label == null ? item : item + label;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// An up that the detector doesn't consume, such as the end of a slow drag, snaps to the
		// nearest row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** 滚动 delta 像素（向下为正），跨过整行时换当前项. */
	private void doScroll(int delta) {
		int itemsCount = adapter.getItemsCount();
		if (itemsCount == 0) {
			return;
		}
		scrollingOffset += delta;
		// Whole rows crossed, truncated toward zero: with 100 px rows an offset of 250 moves pos
		// to currentItem - 2 and leaves 50 px.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		boolean atEdge = false;
		if (isCyclic) {
			pos = (pos % itemsCount + itemsCount) % itemsCount;
		} else if (pos <= 0) {
			count = currentItem;
			pos = 0;
			atEdge = true;
		} else if (pos >= itemsCount - 1) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
			atEdge = true;
		}
		// setCurrentItem zeroes scrollingOffset, so the offset is saved and the part left over
		// from whole rows is put back.
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - count * itemHeight;
		// 不循环时不能越过第一项和最后一项
		if (atEdge && ((pos == 0 && scrollingOffset > 0) || (pos == itemsCount - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 对齐到最近的一项. */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int needed = -scrollingOffset;
		// Under half a row the offset returns to this item. Over half it goes on to the
		// neighbouring row: with 100 px rows an offset of 70 needs 30 more, and doScroll then
		// moves currentItem by one.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			needed = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, needed, JUSTIFY_DURATION);
		// Removing before posting keeps a single poll loop on the Handler.
		animationHandler.removeCallbacks(scrollRunnable);
		animationHandler.post(scrollRunnable);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
