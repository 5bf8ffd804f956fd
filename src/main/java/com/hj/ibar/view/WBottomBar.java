/*
 * Builds a bottom navigation row where each Item is an image button that swaps between a normal
 * and a checked drawable and can carry a small text badge. addItemToNavigationView gives each item
 * its child position as id, weights items equally and checks the first one. Taps and setSelected
 * only forward the id and item to the NavigationListener. The highlight moves only when
 * changeSelect is called, which unchecks the remembered checkedItem and checks the new one.
 */
package com.hj.ibar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 底部切换导示条
 *
 */
public class WBottomBar extends LinearLayout{

	private Item checkedItem;//当前选中项
	
	private NavigationListener navigationListener;
	public WBottomBar(Context context) {
		super(context);
		setPadding(0, 8, 0, 8);
		setOrientation(LinearLayout.HORIZONTAL);
		
	}
	/**
	 * 导示条选项点击监听
	 *
	 */
	public interface NavigationListener{
		public void navigationClick(int id,Item item);
	}
	/**
	 * 设置导示条选项点击监听器
	 * @param ls
	 */
	public void setNavigationListener(NavigationListener ls){
		this.navigationListener=ls;
	}
	/**
	 * 设置默认选项被点击
	 * @param index
	 */
	public void setSelected(int index){
		// Ignores out-of-range indexes and calls made before a listener is set; otherwise it
		// reports the item just as a tap would and leaves the highlight to the listener.
		if (index<getChildCount()&&null!=navigationListener) {
			navigationListener.navigationClick(((Item)getChildAt(index)).getId(),(Item) getChildAt(index));
		}
	}
	/**
	 * 改变选择项,取消上一个选中项
	 * @param item
	 */
	public void changeSelect(Item item){
		// checkedItem is set only by the first addItemToNavigationView, so at least one item must
		// exist before this is called.
		checkedItem.setCheck(false);
		checkedItem = item;
		checkedItem.setCheck(true);

	}
	/**
	 * 添加Item
	 * @param bgNormalResId
	 * @param bgCheckedResId
	 */
	public void addItemToNavigationView(int bgNormalResId,int bgCheckedResId){
		Item item = new Item(getContext());
		item.setButtonBackground(bgNormalResId, bgCheckedResId);
		// The id is the position the item is about to take, so ids run 0, 1, 2 in add order and
		// match the getChildAt indexes used by setSelected, setTip and removeTip.
		item.setId(getChildCount());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		addView(item,lp);
		if (1==getChildCount()) {
			// setButtonBackground has to run before setCheck, because setCheck reads the stored
			// resource ids.
			item.setCheck(true);
			checkedItem = item;
		}else {
			item.setCheck(false);
		}
		item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null!=navigationListener) {
					navigationListener.navigationClick(((Item)v).getId(),(Item) v);
				}
			}
		});
	}
	/**
	 * 设置底部导示项提示
	 * @param index
	 * @param resId
	 * @param tipText
	 */
	public void setTip(int index,int resId,String tipText){
		Item item = (Item)getChildAt(index);
		item.setTip(tipText,resId);
	}
	/**
	 * 移除底部导示项提示
	 * @param index
	 */
	public void removeTip(int index){
		Item item = (Item)getChildAt(index);
		item.removeTip();
	}
	public class Item extends RelativeLayout{
		private ImageView iv_button;
		private TextView tv_tip;
		private int bgNormalResId;
		private int bgCheckedResId;
		
		public  void setButtonBackground(int bgNormalResId,int bgCheckedResId){
			
			this.bgNormalResId = bgNormalResId;
			this.bgCheckedResId = bgCheckedResId;
		}
		public Item(Context context) {
			super(context);
			iv_button = new ImageView(getContext());
			// The fixed id gives the tip badge a target for its RelativeLayout alignment rules
			// inside this Item.
			iv_button.setId(101);
			iv_button.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams lp_button = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp_button.addRule(CENTER_HORIZONTAL);
			addView(iv_button,lp_button);
		}
		public void setTip(String tipText,int resId){
			// The tip is built only once. Later calls set its text and background and show it.
			if (null==tv_tip) {
				tv_tip = new TextView(getContext());
				tv_tip.setBackgroundResource(resId);
				tv_tip.setText(tipText);
				tv_tip.setGravity(Gravity.CENTER);
				tv_tip.setTextColor(Color.WHITE);
				// A 30 px square badge pinned to the button's top-right corner, inset 5 px on each
				// of those sides.
				LayoutParams lp_tip = new LayoutParams(30, 30);
				lp_tip.topMargin=5;
				lp_tip.rightMargin=5;
				lp_tip.addRule(ALIGN_TOP,iv_button.getId());
				lp_tip.addRule(ALIGN_RIGHT,iv_button.getId());
				addView(tv_tip,lp_tip);
			}else {
				tv_tip.setBackgroundResource(resId);
				tv_tip.setText(tipText);
				tv_tip.setVisibility(View.VISIBLE);
			}
		}
		public void removeTip(){
			if (null!=tv_tip) {
				// Hidden rather than removed, so the next setTip reuses this view.
				tv_tip.setVisibility(View.GONE);
			}
		}
		public void setCheck(boolean isCheck){
			if (isCheck) {
				iv_button.setImageResource(bgCheckedResId);
			}else {
				iv_button.setImageResource(bgNormalResId);
				
			}
		}
		
	}
}
