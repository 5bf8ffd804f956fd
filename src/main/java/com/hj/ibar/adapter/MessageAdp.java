/*
 * Feeds a ListView of messages, with one fixed header row placed ahead of the MessageBean rows.
 * initList stores the caller's list itself, and addList appends to that same list and then
 * redraws. getCount, getItem and getView all shift positions by one, so position 0 is the header
 * and position n maps to list element n-1. Images load through the activity's shared
 * mAbImageDownloader, whose size and placeholder settings are set again before each display call.
 */
package com.hj.ibar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.MessageBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbDateUtil;
import com.hj.ibar.view.RoundImageView;

import java.util.ArrayList;

public class MessageAdp extends BaseAdapter {
	private WBaseAct mAct = null;
	private ArrayList<MessageBean> list;
	public MessageAdp(WBaseAct act) {
		mAct = act;
	}
	/**
	 * Badge count for the header row; only values above zero make the badge visible. Setting it
	 * does not call notifyDataSetChanged, so the header shows a new value only when it is next
	 * bound.
	 */
	private int game_invite_messsion_count;
	public int getGame_invite_messsion_count() {
		return game_invite_messsion_count;
	}

	public void setGame_invite_messsion_count(int game_invite_messsion_count) {
		this.game_invite_messsion_count = game_invite_messsion_count;
	}
	/**
	 * Keeps the caller's list rather than a copy. list stays null until this runs, so getCount and
	 * addList depend on it running first.
	 */
	public void initList(ArrayList<MessageBean> list) {
		this.list = list;
	}
	public void addList(ArrayList<MessageBean> list){		
		for (MessageBean messageBean : list) {
			this.list.add(messageBean);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// One extra slot for the header: an empty list still gives a count of 1, and three
		// messages give 4.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and has no bean, so it returns null; position 3 maps to list
		// index 2.
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
			return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// The header is inflated fresh on every bind and never reuses convertView.
		if (position == 0) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_myfriends_item_head, parent, false);
			RoundImageView img = (RoundImageView)convertView.findViewById(R.id.myFriends_item_newFriends);
			TextView myFriends_item_newFriends_count = (TextView) convertView.findViewById(R.id.myFriends_item_newFriends_count);
			if (getGame_invite_messsion_count()>0) {
				  myFriends_item_newFriends_count.setVisibility(View.VISIBLE);
				  myFriends_item_newFriends_count.setText(getGame_invite_messsion_count() + "");
			} else {
				  myFriends_item_newFriends_count.setVisibility(View.INVISIBLE);	
			}
			TextView new_Friends = (TextView)convertView.findViewById(R.id.new_Friends);
			new_Friends.setText("酒局邀请");
			img.setBackground(mAct.getResources().getDrawable(R.drawable.msg_bar_game));
			ImageView msg_line = (ImageView)convertView.findViewById(R.id.msg_line);
			msg_line.setVisibility(View.VISIBLE);
			// Tagging the header lets the item branch recognise header views, because item views
			// are never tagged.
			convertView.setTag(position);
		} else {
			// A tagged convertView is a recycled header, whose layout lacks the item views, so a
			// new item layout is inflated instead of reusing it.
			if (convertView == null || convertView.getTag() != null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_item,parent, false);
			}
			MessageBean item = list.get(position-1);
			RoundImageView iv_icon = (RoundImageView) convertView.findViewById(R.id.message_item_icon);
			// The downloader is shared, and the business image below leaves it at 90, so the
			// avatar size and placeholders are set again on every bind.
			mAct.mAbImageDownloader.setWidth(LData.WIDTH);
			mAct.mAbImageDownloader.setHeight(LData.HEIGHT);
			mAct.mAbImageDownloader.setLoadingImage(R.drawable.join_people_icon_boy);
			mAct.mAbImageDownloader.setErrorImage(R.drawable.join_people_icon_boy);
			mAct.mAbImageDownloader.setNoImage(R.drawable.join_people_icon_boy);
			mAct.mAbImageDownloader.display(iv_icon, item.getUser_img_url());								
			//标题
			TextView tv_title = (TextView) convertView.findViewById(R.id.message_item_name);
			tv_title.setText(item.getUser_name());			
			//详细
			TextView tv_detail = (TextView)convertView.findViewById(R.id.message_item_detail);
			tv_detail.setText(item.getContent());				
			//时间
			TextView tv_time = (TextView) convertView.findViewById(R.id.message_item_time);
			tv_time.setText(AbDateUtil.getStringByFormat(item.getCreate_time(), "yyyy.MM.dd HH:mm"));
			//是否已读
			ImageView iv_read = (ImageView)convertView.findViewById(R.id.message_item_read);
			// Status 0 shows the read indicator and any other value hides it; the biz-type check
			// below can hide it again.
			if (item.getStatus() == 0) {
				iv_read.setVisibility(View.VISIBLE);
			}else {
				iv_read.setVisibility(View.GONE);
			}	
			//业务图片
			ImageView user_praise = (ImageView) convertView.findViewById(R.id.user_praise);
			// An empty URL hides the slot with INVISIBLE, which keeps its space in the row; a null
			// URL still goes to the downloader.
			if (!"".equals(item.getBiz_img_url())) {
				mAct.mAbImageDownloader.setWidth(90);
				mAct.mAbImageDownloader.setHeight(90);
				mAct.mAbImageDownloader.setLoadingImage(R.drawable.join_people_icon_boy);
				mAct.mAbImageDownloader.setErrorImage(R.drawable.join_people_icon_boy);
				mAct.mAbImageDownloader.setNoImage(R.drawable.join_people_icon_boy);
				mAct.mAbImageDownloader.display(user_praise, item.getBiz_img_url());	
				user_praise.setVisibility(View.VISIBLE);
			} else {
				user_praise.setVisibility(View.INVISIBLE);
			}
			//酒局
			TextView bar_game_master = (TextView) convertView.findViewById(R.id.bar_game_master);
			// Biz types 2, 3 and 5 show the extra label and force the read indicator off,
			// overriding the status check above, so this check must stay after it.
			if (item.getBiz_type() == 2 || item.getBiz_type() == 3 || item.getBiz_type() == 5) {
				bar_game_master.setVisibility(View.VISIBLE);
				iv_read.setVisibility(View.GONE);
			} else {
				bar_game_master.setVisibility(View.INVISIBLE);
			}
			
		}
		return  convertView;
	}
}
