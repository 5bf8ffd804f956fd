/*
 * Implements a pull-down category panel: a four-column GridView of KindItems above a text handle,
 * where the grid's layout height moves between 0 (collapsed) and max_height (expanded). Touches on
 * the handle pass through a GestureDetector with this view as its listener: onScroll resizes the
 * grid with the finger, a tap toggles it, and a release after dragging snaps it open or shut by
 * the sign of dy. While open, the view dims its background and disables the GridView and pull view
 * given to setDropListener; closing restores them. Picking a grid cell collapses the grid, moves
 * the checked flag from lastItem to the chosen KindItem and reports its id.
 */
package com.hj.ibar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.bean.KindItem;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.image.AbImageDownloader;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.util.ArrayList;

/**
 * 顶端下拉框
 * 
 *
 */
public class WDropView extends LinearLayout implements GestureDetector.OnGestureListener{
	private GridView gv;
	private TextView tv;
	private DropAdapter adp;
	private GestureDetector gd;
	/**
	 * Offset of the current drag from its down point, set by onScroll; positive means the finger
	 * moved down. It is read on release to choose open or closed.
	 */
	private int dy;
	private DropItemClickListener ls;
	private GridView lv_bar;
	/**
	 * The KindItem flagged as checked: the first one added, then each picked one.
	 */
	private KindItem lastItem;
	/**
	 * Stays 0 until initView reads it; onScroll clamps to it, and onSingleTapUp treats a height
	 * equal to it as open.
	 */
	private int max_height;//GridView最大高
	private AbPullToRefreshView pullView;
	/**
	 * 下拉选项点击
	 *
	 */
	public interface DropItemClickListener{
		public void OnDropItemClick(int id);
	}

	public WDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public WDropView(Context context) {
		super(context);
		init();
	}
	/**
	 * 初始化
	 */
	public void init(){
		setOrientation(LinearLayout.VERTICAL);
		gv = new GridView(getContext());
		gv.setPadding(52, 34, 52, 0);
		adp = new DropAdapter();
		gv.setAdapter(adp);
		gv.setBackgroundColor(Color.WHITE);
		gv.setNumColumns(4);
		gv.setVerticalSpacing(30);
		gv.setHorizontalSpacing(30);
		addView(gv);

		tv = new TextView(getContext());
		tv.setTextColor(Color.rgb(18, 18, 18));
		tv.setTextSize(14f);
		tv.setPadding(0, 26, 0, 24);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setBackgroundColor(Color.WHITE);
		tv.setText("酒品分类");
		// setBounds is needed because setCompoundDrawables draws the drawable at its own bounds.
		Drawable d = getResources().getDrawable(R.drawable.kind_list_tip_down);
		d.setBounds(0, 0, 64, 14);
		
		tv.setCompoundDrawables(null, null, null, d);
		addView(tv,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		gd = new GestureDetector(this.getContext(), this);
		
		
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector returns false on the release after a drag, since onFling returns
				// false, so the snap below runs only on that ACTION_UP.
				boolean res =gd.onTouchEvent(event);
				if (!res) {
					ViewGroup.LayoutParams lp = gv.getLayoutParams();
					
					
					if(event.getAction()==MotionEvent.ACTION_UP){
						// Snaps by drag direction, not by how far the grid is open: dy = 15 with
						// max_height 400 still sets height 400.
						if (dy>0) {//下滑
							WLog.i(getClass().getName(), "down");
							lp.height = max_height;
							// Dims this view and disables the outside grid and the pull view's
							// refresh and load-more while the panel is open.
							setBackgroundColor(Color.argb(40, 0, 0, 0));
							lv_bar.setEnabled(false);
							pullView.setPullRefreshEnable(false);
							pullView.setLoadMoreEnable(false);
							tv.setText("");
							Drawable d = getResources().getDrawable(R.drawable.kind_list_tip_up);
							d.setBounds(0, 0, 60, 14);
							tv.setCompoundDrawables(null, null, null, d);
						}else {
							WLog.i(getClass().getName(), "up");
							lp.height = 0;
							setBackgroundColor(Color.argb(0, 0, 0, 0));
							lv_bar.setEnabled(true);
							pullView.setPullRefreshEnable(true);
							pullView.setLoadMoreEnable(true);
							tv.setText("酒品分类");
							Drawable d = getResources().getDrawable(R.drawable.kind_list_tip_down);
							d.setBounds(0, 0, 60, 14);
							tv.setCompoundDrawables(null, null, null, d);
						}
					}
					
					// The new height takes effect only once the params are applied again.
					gv.setLayoutParams(lp);
				}
				return true;
			}
		});
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ViewGroup.LayoutParams lp = gv.getLayoutParams();
				lp.height = 0;
				gv.setLayoutParams(lp);
				// lastItem is non-null here because the first addItem sets it; the flags and
				// lastItem move only when a listener is set.
				if (null!=ls) {
					
					lastItem.setIs_check(false);
					KindItem item = (KindItem) adp.getItem(position);
					item.setIs_check(true);
					lastItem = item;
					ls.OnDropItemClick(item.getId());
				}
			}
		});
		
	}
	/**
	 * 设置下拉选项点击器
	 * @param ls
	 * @param lv_bar 底部信息选择导示条
	 * @param pullView 内容列表
	 */
	public void setDropListener(DropItemClickListener ls,GridView lv_bar,AbPullToRefreshView pullView){
		this.ls = ls;
		this.lv_bar = lv_bar;
		this.pullView = pullView;
	}
	/**
	 * 添加Item
	 * @param item
	 */
	public void addItem(KindItem item){
		adp.addItem(item);
		// The first item added after construction or removeAllItem becomes checked and lastItem.
		if (adp.getCount()==1) {
			item.setIs_check(true);
			lastItem=item;
		}
	}
	/**
	 * 移除所有Item
	 */
	public void removeAllItem(){
		if (null!=adp && null!=adp.list) {
			adp.list.clear();
			adp.notifyDataSetChanged();
		}
	}
	/**
	 * 初始化显示控制参数
	 */
	public void initView(){
		// max_height is read only once, from the grid's measured height. Calling this before the
		// grid is measured leaves it 0. setDropListener must come first because lv_bar and pullView
		// are used here.
		if (0==max_height) {
			max_height = gv.getMeasuredHeight();
			WLog.i(getClass().getName(), "max_height:"+max_height);
		}
		// Leaves the panel collapsed, the handle text and down arrow restored and the outside
		// widgets enabled, the same state a closing snap produces.
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		lp.height = 0;
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		lv_bar.setEnabled(true);
		pullView.setPullRefreshEnable(true);
		pullView.setLoadMoreEnable(true);
		tv.setText("酒品分类");
		Drawable d = getResources().getDrawable(R.drawable.kind_list_tip_down);
		d.setBounds(0, 0, 60, 14);
		tv.setCompoundDrawables(null, null, null, d);
		gv.setLayoutParams(lp);
	}
	/**
	 * 获取第一项的ID
	 */
	public int getDefaultId(){
		// Reads position 0, so at least one item must have been added; ArrayList.get throws
		// IndexOutOfBoundsException on an empty list.
		return ((KindItem)adp.getItem(0)).getId();
	}
	private class DropAdapter extends BaseAdapter {
		private ArrayList<KindItem> list = new ArrayList<KindItem>();
		private AbImageDownloader mAbImageDownloader = null;
		
		public DropAdapter() {
			mAbImageDownloader = new AbImageDownloader(getContext());
			mAbImageDownloader.setType(2);
		}
		public void addItem(KindItem item){
			if (null!=list) {
				list.add(item);
			}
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			KindItem item = list.get(position);
			
			ViewHolder mHolder;
			// Builds a cell only when no recycled view is offered and caches its image and text
			// views in a ViewHolder tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				LinearLayout ll = new LinearLayout(getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				convertView=ll;
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ll.addView(iv);
				mHolder.mImageView = iv;
				TextView tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(13f);
				tv.setPadding(0, 12, 0, 12);
				ll.addView(tv);
				mHolder.mTextView = tv;
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}


			
			// 设置下载图片的参数
			
			mAbImageDownloader.setWidth(120);
			// A single downloader serves every cell, and its settings are set again on each call
			// before display.
			mAbImageDownloader.setHeight(120);
			mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
			mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
			mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
			
			// A checked item uses its alternate image URL and a blue label, and others use the
			// normal URL and dark text; the flag is read at draw time.
			if (item.isIs_check()) {
				WLog.d(getClass().getName(), "url_dj:"+item.getImg_url_dj());
				mAbImageDownloader.display(mHolder.mImageView, item.getImg_url_dj());
				
				mHolder.mTextView.setTextColor(Color.rgb(1, 162, 255));
				mHolder.mTextView.setText(item.getName());
			}else {
				mAbImageDownloader.display(mHolder.mImageView, item.getImg_url());
				
				mHolder.mTextView.setTextColor(Color.rgb(18, 18, 18));
				mHolder.mTextView.setText(item.getName());
			}
			
			
			
			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView mTextView;
		}

	}


	@Override
	public void onShowPress(MotionEvent e) {
		WLog.i(getClass().getName(), "onShowPress-----"+getActionName(e.getAction()));
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		WLog.i(getClass().getName(), "onSingleTapUp-----"+getActionName(e.getAction()));
		
		
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		
		
		
		// Only an exactly full height closes the grid; a collapsed or partly dragged grid opens
		// fully.
		if (max_height==lp.height) {
			lp.height = 0;
			setBackgroundColor(Color.argb(0, 0, 0, 0));
			lv_bar.setEnabled(true);
			pullView.setPullRefreshEnable(true);
			pullView.setLoadMoreEnable(true);
			tv.setText("酒品分类");
			Drawable d = getResources().getDrawable(R.drawable.kind_list_tip_down);
			d.setBounds(0, 0, 60, 14);
			tv.setCompoundDrawables(null, null, null, d);
		}else {
			lp.height = max_height;
			setBackgroundColor(Color.argb(40, 0, 0, 0));
			lv_bar.setEnabled(false);
			pullView.setPullRefreshEnable(false);
			pullView.setLoadMoreEnable(false);
			tv.setText("");
			Drawable d = getResources().getDrawable(R.drawable.kind_list_tip_up);
			d.setBounds(0, 0, 60, 14);
			tv.setCompoundDrawables(null, null, null, d);
		}
		
		
		gv.setLayoutParams(lp);
		return true;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		WLog.i(getClass().getName(), "onScroll-----"+"e2"+getActionName(e2.getAction())+",("+e1.getX()+","+e1.getY()+") ,("+e2.getX()+","+e2.getY()+"),("+distanceX+","+distanceY+")");
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		
		// dy keeps the whole offset from the down point for the snap on release. The height
		// follows only the move since the last event, step, downward positive.
		dy = (int) (e2.getY() - e1.getY());
		int step = (int) -distanceY;
		
		
		
		// Clamps the height to 0..max_height, e.g. with max_height 400, height 380 plus step 30
		// stops at 400 and height 20 plus step -30 stops at 0.
		if (step>0) {
			if (lp.height+step<=max_height) {
				lp.height += step;
			}else {
				lp.height = max_height;
			}
			
		}else {
			if (lp.height+step>0) {
				lp.height += step;
			}else {
				lp.height = 0;
			}
			
		}
		
		
		gv.setLayoutParams(lp);
		//是否继续传递 
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		WLog.i(getClass().getName(), "onLongPress-----"+getActionName(e.getAction()));
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		WLog.i(getClass().getName(), "onFling-----"+"e2"+getActionName(e2.getAction())+",("+e1.getX()+","+e1.getY()+") ,("+e2.getX()+","+e2.getY()+")");
		// Returning false leaves a fling's release unconsumed, so the handle's listener still
		// snaps on ACTION_UP.
		return false;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		WLog.i(getClass().getName(), "onDown-----"+getActionName(e.getAction()));
		// Returning true marks the down event handled, so the handle's listener skips its snap
		// code for it.
		return true;
	}
	/**
	 * 将常用事件常量值转换为名称
	 * 
	 * @param action
	 * @return
	 */
	private String getActionName(int action) {
		// Stays empty for any other action; the result is used only in log text.
		String name = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			name = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_MOVE:
			name = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_UP:
			name = "ACTION_UP";
			break;
		}
		return name;
	}
}
