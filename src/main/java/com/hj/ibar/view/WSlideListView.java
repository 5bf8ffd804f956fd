/*
 * Extends ListView so a row can be dragged left to a fixed offset, OPEN_DISTANCE, where it stays
 * until a later press closes it. dispatchTouchEvent sees every event first. On DOWN it picks the
 * row under the finger and closes a different, previously touched row. On MOVE it flags a mainly
 * horizontal drag in isSlide. onTouchEvent then scrolls that row while the drag lasts, and on UP
 * starts a Scroller that computeScroll applies frame by frame to settle the row.
 */
package com.hj.ibar.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Scroller;

import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;

public class WSlideListView extends ListView {

	private final static int OPEN_DISTANCE = LData.WIDTH>720?300:200;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int downX;
	private int downY;
	private RemoveListener mRemoveListener;
	private int mTouchSlop;
	private int slidePosition;
	private View itemView;
	private View lastItemView;
	private boolean isSlide = false;
	private RemoveDirection removeDirection = RemoveDirection.NULL;
	private int moveDistance = 0;

	public enum RemoveDirection {
		RIGHT, LEFT, NULL
	}

	private int screenWidth;

	public WSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	public WSlideListView(Context context) {
		this(context, null);
	}

	public WSlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	public void setRemoveListener(RemoveListener removeListener) {
		this.mRemoveListener = removeListener;
	}

	public interface RemoveListener {
		public void removeItem(RemoveDirection direction, int position);
	}
	/**
	 * 显示删除小图标
	 * @param position
	 */
	public void showDelbutton(int position){
		
		// Acts on the row last touched in dispatchTouchEvent, shifting it relative to its current
		// scroll offset.
		itemView.scrollBy(OPEN_DISTANCE, 0);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			addVelocityTracker(ev);

            // A press that arrives while the settle animation is running is passed on without
            // changing the tracked row.
            if (!scroller.isFinished()) { 
                return super.dispatchTouchEvent(ev);
            }

			downX = (int) ev.getX();
			downY = (int) ev.getY();
			WLog.d(getClass().getName(), "click x:" + downX + " - click y:"+ downY);
			slidePosition = pointToPosition(downX, downY);
			if (slidePosition == INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			// Children are found by their offset from the first visible position. That child
			// index, not the adapter position, is what the tag stores.
			int index = slidePosition - getFirstVisiblePosition();
			itemView = getChildAt(index);

			if (itemView != null) {
				itemView.setFocusable(false);
				
				if (null == lastItemView) {
					lastItemView = itemView;
					lastItemView.setTag(index);
				} else {
					if(Integer.parseInt(lastItemView.getTag().toString()) != index){
						
						WLog.d(getClass().getName(), "点击了不同的item");
						
						lastItemView.scrollTo(0, 0);
						
						lastItemView = itemView;
						
						lastItemView.setTag(index);
					}else{
						
						WLog.d(getClass().getName(), "点击了相同的item");
						
						// A repeat press on the same row scrolls it back to zero, unless the press
						// lands in the rightmost 150 px of the list.
						if(downX<getWidth()-150){
							itemView.scrollTo(0, 0);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			recycleVelocityTracker();
			
			Rect r = new Rect();
			if(itemView!=null){
				itemView.getDrawingRect(r);
				if (!isSlide && r.contains((int) ev.getX(), (int) ev.getY())) {
					itemView.scrollTo(0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A slide needs horizontal travel beyond the touch slop while vertical travel stays
			// within it. Once set, isSlide stays true until UP reaches onTouchEvent.
			if (Math.abs(ev.getX() - downX) > mTouchSlop
					&& Math.abs(ev.getY() - downY) < mTouchSlop) {
				isSlide = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Smoothly scrolls the touched item left until it is offset by OPEN_DISTANCE.
	 */
	private void scrollLeft() {

		// With OPEN_DISTANCE 200 and scrollX 120, the row animates 80 px over 300 ms. If a drag
		// overshot to 220, delta is -20 and the row animates back.
		int delta = OPEN_DISTANCE - itemView.getScrollX();
		// 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item
		scroller.startScroll(itemView.getScrollX(), 0, delta, 0, 300);
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isSlide || slidePosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		// Stops parent views from intercepting the rest of the gesture while the row is being
		// dragged.
		requestDisallowInterceptTouchEvent(true);

		int action = ev.getAction();
		int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			
			// downX is reset after each applied step, so deltaX is incremental; positive means a
			// move to the left. A single step can overshoot OPEN_DISTANCE, and scrollLeft corrects
			// it on UP.
			int deltaX = downX - x;
			
			// Only leftward steps count. The drag stops once either the accumulated distance or
			// the row's scroll offset reaches OPEN_DISTANCE.
			if (itemView != null && deltaX > 0 && moveDistance < OPEN_DISTANCE
					&& itemView.getScrollX() < OPEN_DISTANCE) {
				moveDistance = moveDistance + deltaX;
				downX = x;
				removeDirection = RemoveDirection.LEFT;
				itemView.scrollBy(deltaX, 0);
			}
			
			// Returning without calling super keeps the list itself from scrolling during the
			// drag.
			return true;
		case MotionEvent.ACTION_UP:
			if (RemoveDirection.LEFT == removeDirection) {
				// Only a drag that moved left settles the row open. The counters are then reset
				// for the next gesture.
				scrollLeft();
				removeDirection = RemoveDirection.NULL;
				moveDistance = 0;
			}
			recycleVelocityTracker();
			isSlide = false;
			break;
		case MotionEvent.ACTION_DOWN:
			addVelocityTracker(ev);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (itemView == null) {
            return; 
        }
		// Runs while the list draws. Each frame copies the scroller's position into the row, and
		// postInvalidate requests another frame until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate(); 

			scroller.isFinished();
		}
	}

	/**
	 * The tracker is created on DOWN and recycled on UP, so each one lasts for a single gesture.
	 */
	private void addVelocityTracker(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000); 
		return (int) velocityTracker.getXVelocity();
	}
}
