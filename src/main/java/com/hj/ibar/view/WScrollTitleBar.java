/*
 * Builds a horizontal tab strip of fixed 170x60 text items in a LinearLayout inside a
 * HorizontalScrollView. An ImageView highlight of the same size sits beneath the strip. Callers
 * set the text size, add items with addItem, and then call initSelectView, which attaches the
 * views and places the highlight according to the item count. Each item click either scrolls the
 * strip or animates the highlight, then updates lastSelect and reports the item's id to the
 * listener.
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

public class WScrollTitleBar extends RelativeLayout{
	
	private Context context;
	
	private HorizontalScrollView content;
	
	private LinearLayout title;
	
	private ImageView selectView;
	
	private View lastSelect;
	
	private final int ITEM_WIDTH = 170,ITEM_HEIGHT = 60;
	
	private int textSize = 20;
	
	private WScrollTitleBarListener listener;
	
	public void setWScrollTitleBarListener(WScrollTitleBarListener listener){
		this.listener = listener;
	}
	
	public WScrollTitleBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public WScrollTitleBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}
	
	private void init(){
		
		content = new HorizontalScrollView(context);

		content.setHorizontalScrollBarEnabled(false);
		
		content.setPadding(10, 0, 10, 0);
		
		// Consuming touches on the scroll view stops manual dragging, so the strip moves only
		// through the scrollTo calls in the click handler.
		content.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		selectView = new ImageView(context);
		selectView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void initSelectView(){
		
		// Clearing both containers first detaches title from content so it can be re-added, which
		// lets this method run more than once.
		removeAllViews();
		
		if(content!=null){
			content.removeAllViews();
		}
		
		RelativeLayout.LayoutParams lp_select = new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
		lp_select.addRule(CENTER_VERTICAL);
		// The highlight is added before content, so it is drawn beneath the item text.
		addView(selectView,lp_select);
		
		RelativeLayout.LayoutParams lp_title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_title.addRule(CENTER_VERTICAL);
		content.addView(title,lp_title);
		
		// With more than four items, the strip fills the width and scrolls. The two blank items
		// give room after the last real items so they can reach the centre. The 10 px margin
		// matches content's left padding.
		if(title.getChildCount()>4){
			RelativeLayout.LayoutParams lp_content = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp_content.addRule(CENTER_VERTICAL);
			addView(content,lp_content);
			addNullItem();
			addNullItem();
			RelativeLayout.LayoutParams lp = (LayoutParams) selectView.getLayoutParams();
			lp.leftMargin = 10;
			selectView.setLayoutParams(lp);
		}else{
			RelativeLayout.LayoutParams lp_content = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp_content.addRule(CENTER_IN_PARENT);
			addView(content,lp_content);
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			
			DisplayMetrics outMetrics = new DisplayMetrics();
		    
			wm.getDefaultDisplay().getMetrics(outMetrics);
			
			int screenWidth = outMetrics.widthPixels;
			
			RelativeLayout.LayoutParams lp = (LayoutParams) selectView.getLayoutParams();
			// Fewer items are centred, so the highlight starts under the first one: a 1080 px
			// screen with 3 items gives (1080 - 510) / 2 = 285.
			lp.leftMargin = (screenWidth-title.getChildCount()*ITEM_WIDTH)/2;
			selectView.setLayoutParams(lp);
		}
		
	}
	
	private void addNullItem(){
		
		if(title!=null){
			
			TextView tv_name = new TextView(context);
			tv_name.setText("");
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ITEM_WIDTH,ITEM_HEIGHT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			title.addView(tv_name,lp);
		}
	}
	
	public void addItem(String str,int id){
		
		if(title!=null){
			TextView tv_name = new TextView(context);
			tv_name.setText(str);
			tv_name.setGravity(Gravity.CENTER);
			tv_name.setTextSize(textSize);
			tv_name.setTextColor(Color.WHITE);
			Item item = new Item();
			item.setId(id);
			item.setName(str);
			tv_name.setTag(item);
			
			// The first item added starts as the selection, which matches where initSelectView
			// places the highlight.
			if(title.getChildCount() == 0){
				lastSelect = tv_name;
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ITEM_WIDTH,ITEM_HEIGHT);
			lp.gravity = Gravity.CENTER;
			title.addView(tv_name,lp);
			
			// The index is read after the item is added, so it equals the item's position in
			// title.
			item.setIndex(title.getChildCount()-1);
			
			tv_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Item item = (Item) v.getTag();
					
					// Items 0 to 3 need no scrolling: the strip returns to the start and the
					// highlight slides from the previous item's left edge to this one's. fillAfter
					// keeps the moved image in place.
					if(item.getIndex()<4){
						content.scrollTo(0,0);
						TranslateAnimation anim = new TranslateAnimation(lastSelect.getLeft(),v.getLeft(),v.getTop(),v.getTop());
						anim.setDuration(300);
						anim.setFillAfter(true);
						selectView.startAnimation(anim);
					}else{
						
						WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						
						DisplayMetrics outMetrics = new DisplayMetrics();
					    
						wm.getDefaultDisplay().getMetrics(outMetrics);
						
						int screenWidth = outMetrics.widthPixels;
						
						// Scrolls so the item's left edge lands in the centre slot. A 1080 px
						// screen and a 170 px highlight give a slot at 455, so an item at x 850
						// scrolls to 395.
						content.scrollTo(v.getLeft()-(screenWidth-selectView.getWidth())/2,0);
						
						// The highlight animates into the centre slot only when coming from one of
						// the first four items. Between later items it stays in the slot while the
						// strip scrolls beneath it.
						if(((Item) lastSelect.getTag()).getIndex() < 4){
							TranslateAnimation anim = new TranslateAnimation(v.getLeft(),(screenWidth-selectView.getWidth())/2,v.getTop(),v.getTop());
							anim.setDuration(300);
							anim.setFillAfter(true);
							selectView.startAnimation(anim);
						}
					}
					
					lastSelect = v;
					
					if(listener!=null){
						// The listener receives the id given to addItem, not the index.
						listener.onClickTitleBarItem(item.getId());
					}
				}
			});
		}
	}
	
	public View getLastSelect(){
		return lastSelect;
	}
	
	public void setSelectBackground(int resId){
		if(selectView!=null){
			selectView.setImageResource(resId);
		}
	}
	
	public void setItemTextSize(int size){
		textSize = size;
	}
	
	public class Item{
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
	
	public interface WScrollTitleBarListener{
		void onClickTitleBarItem(int id);
	}
}
