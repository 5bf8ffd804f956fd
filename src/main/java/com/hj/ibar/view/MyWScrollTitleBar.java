/*
 * Builds a title strip whose text items sit in a LinearLayout inside a HorizontalScrollView, with
 * an ImageView marker layered in this RelativeLayout that slides under the tapped item. Callers
 * add items with addItem and then call initSelectView, which counts them to choose between a
 * centred row (three or fewer) and a left-aligned scrolling row padded with two blank cells. Each
 * item's tag is an Item holding its id and child index. The click handler reads that index,
 * scrolls and animates the marker, updates lastSelect, and reports the id to the listener.
 */
package com.hj.ibar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义滑动导示条
 */
public class MyWScrollTitleBar extends RelativeLayout{
	private HorizontalScrollView content;
	/**
	 * Pixel size shared by the marker, every item and every blank cell, so marker offsets are
	 * multiples of it.
	 */
	private final int ITEM_WIDTH=200;
	private final int ITEM_HEIGHT=60;
	/**
	 * Item view the marker last moved to: the first added item at first, then each tapped one;
	 * null until addItem runs.
	 */
	private View lastSelect;
	private ImageView selectView;
	private Context context;
	private LinearLayout title;
	private WScrollTitleBarListener listener;
	/**
	 * Read when addItem builds a TextView, so setItemTextSize affects only items added afterwards.
	 */
	private int textSize=20;
	
	public MyWScrollTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public MyWScrollTitleBar(Context context) {
		super(context);
		this.context=context;
		init();
	}
	/**
	 * 顶端滚动导示图监听
	 */
	public interface WScrollTitleBarListener{
		public void onClickTitleBarItem(int id);
	}
	/**
	 * 设置顶端滚动导示图监听器
	 * @param listener
	 */
	public void setWScrollTitleBarListener( WScrollTitleBarListener listener){
		this.listener=listener;
	}
	private void init(){
		content = new HorizontalScrollView(context);
		content.setHorizontalScrollBarEnabled(false);
		content.setPadding(10, 0, 10, 0);
		// 屏蔽手动滑动
		content.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the event keeps the scroll view's own drag handling from running, so
				// its position changes only through the scrollTo calls in the item click handler.
				return true;
			}
		});
		
		selectView = new ImageView(context);
		selectView.setScaleType(ImageView.ScaleType.FIT_XY);
		title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		
	}
	/**
	 * 完成View 初始化
	 */
	public void initSelectView(){
		// Clearing both containers lets title be attached to content again on a repeat call.
		removeAllViews();
		if (null!=content) {
			content.removeAllViews();
		}
		LayoutParams lp_select = new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
		lp_select.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(selectView,lp_select);
		LayoutParams lp_title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_title.addRule(CENTER_VERTICAL);
		content.addView(title,lp_title);
		
		// With more than three items the marker's left margin of 10 matches the scroll view's 10
		// px left padding, putting it under the first cell.
		if (title.getChildCount()>3) {
			LayoutParams lp_content = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			lp_content.addRule(CENTER_VERTICAL);
			addView(content,lp_content);
			
			// Two blank cells after the real items extend the scroll range so later items can be
			// scrolled toward the centre.
			addNullItem();
			addNullItem();
			
			LayoutParams lp = (LayoutParams)selectView.getLayoutParams();
			lp.leftMargin=10;
			selectView.setLayoutParams(lp);
		}else {
			LayoutParams lp_content = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp_content.addRule(CENTER_IN_PARENT);
			addView(content,lp_content);
			
			
			WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			
			int screenWidth = outMetrics.widthPixels;
			
			LayoutParams lp = (LayoutParams)selectView.getLayoutParams();
			// Worked example: screen 1080 with three items gives (1080 - 600) / 2 = 240, which is
			// where the centred row (620 wide with padding, starting at 230) begins its first
			// item.
			lp.leftMargin=(screenWidth-ITEM_WIDTH*title.getChildCount())/2;
			selectView.setLayoutParams(lp);
		}
		
		
		
	}
	/**
	 * 添加填充Item
	 */
	private void addNullItem(){
		
			if (null!=title) {
				TextView tv_name = new TextView(context);
				tv_name.setText("");
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ITEM_WIDTH,ITEM_HEIGHT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				title.addView(tv_name, lp);
			}
	
		
	}
	/**
	 * 添加导示条选项
	 * @param str
	 * @param id
	 */
	public void addItem(String str,int id){
		
		if (null!=title) {
			TextView tv_name = new TextView(context);
			tv_name.setText(str);
			tv_name.setGravity(Gravity.CENTER);
			tv_name.setTextSize(textSize);
			tv_name.setTextColor(Color.WHITE);
			
			Item item = new Item();
			item.setId(id);
			item.setName(str);
			tv_name.setTag(item);
			// The first item added is the initial selection, so the first tap animates from its
			// left edge.
			if (title.getChildCount()==0) {
				lastSelect = tv_name;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ITEM_WIDTH,ITEM_HEIGHT);
			lp.gravity = Gravity.CENTER;
			title.addView(tv_name, lp);
			item.setIndex(title.getChildCount()-1);
			tv_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Item item = (Item) v.getTag();
					
					
					
					// For the first three items, the scroll resets and the marker slides between
					// the two items' left edges in title coordinates, e.g. 0 to 400 for item 2.
					if (item.getIndex()<3) {
						content.scrollTo(0, 0);
						TranslateAnimation anim = new TranslateAnimation(lastSelect
								.getLeft(), v.getLeft(), v.getTop(), v.getTop());
						anim.setDuration(300);
						anim.setFillAfter(true);
						selectView.startAnimation(anim);
					}else {
						WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics outMetrics = new DisplayMetrics();
						wm.getDefaultDisplay().getMetrics(outMetrics);
						int screenWidth = outMetrics.widthPixels;
						// Puts the item's left edge where the centred marker sits, e.g. screen
						// 1080, marker 200 wide, item at left 800 gives scrollTo(800 - 440) = 360.
						content.scrollTo(v.getLeft()-(screenWidth-selectView.getWidth())/2, 0);
						// The marker moves to the centre when the last item was not scrolled. It
						// stays there afterwards because setFillAfter keeps the end position.
						if (((Item) lastSelect.getTag()).getIndex()<3) {
							TranslateAnimation anim = new TranslateAnimation(v.getLeft(), (screenWidth-selectView.getWidth())/2, v.getTop(), v.getTop());
							anim.setDuration(300);
							anim.setFillAfter(true);
							selectView.startAnimation(anim);
						}
						
					}
					// Updated before the listener runs, so getLastSelect inside the callback
					// already returns the tapped view.
					lastSelect = v;
					if (null!=listener) {
						listener.onClickTitleBarItem(item.getId());
					}
				}
			});
			
		}
		
	}
	
	/**
	 * 获取当前选中Item
	 */
	public View getLastSelect() {
		return lastSelect;
	}
	
	/**
	 * 设置选项标记
	 * @param resId
	 */
	public void setSelectBackground(int resId){
		if (null!=selectView) {
			selectView.setImageResource(resId);
		}
	}
	/**
	 * 设置选项文字大小
	 * @param size
	 */
	public void setItemTextSize(int size){
		textSize=size;
	}
	
	public class Item {
		private int id;
		private String name;
		private int index;
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}

	
}
