/*
 * Feeds a ListView of messages, one MessageBean per row with no header row. initList stores the
 * caller's list itself, and addList appends to it before redrawing. Each bind sets up the
 * activity's shared mAbImageDownloader for the avatar, then again at 60 for the business image.
 * The action label's text, background and click handling follow the item's operation status. Only
 * status 3 wires a click, which hands the whole list and the row position to the listener
 * registered through setOperationStatusListener.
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

public class MessageBAdp extends BaseAdapter {
	private WBaseAct mAct = null;
	private ArrayList<MessageBean> list;
	
	public MessageBAdp(WBaseAct act) {
		mAct = act;
	}
	
	/**
	 * Keeps the caller's list rather than a copy. list is null until this runs, so getCount and
	 * addList depend on it running first.
	 */
	public void initList(ArrayList<MessageBean> list) {
		this.list = list;
	}
	
	/**
	 * Appends into the list given to initList, so the caller's list grows as well, then redraws.
	 */
	public void addList(ArrayList<MessageBean> list){		
		for (MessageBean messageBean : list) {
			this.list.add(messageBean);
		}
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// Only one layout is used here, so any non-null convertView is rebound without further
		// checks.
		if (convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_b_item,parent, false);
		}
			final MessageBean item = list.get(position);
			RoundImageView iv_icon = (RoundImageView) convertView.findViewById(R.id.message_item_icon);
			// Avatar settings are set again on each bind because the business image below leaves
			// the shared downloader at 60.
			mAct.mAbImageDownloader.setWidth(LData.WIDTH);
			mAct.mAbImageDownloader.setHeight(LData.HEIGHT);
			mAct.mAbImageDownloader.setLoadingImage(R.drawable.join_people_icon_boy);
			mAct.mAbImageDownloader.setErrorImage(R.drawable.join_people_icon_boy);
			mAct.mAbImageDownloader.setNoImage(R.drawable.join_people_icon_boy);
			mAct.mAbImageDownloader.display(iv_icon, item.getUser_img_url());								
			//标题
			TextView tv_title = (TextView) convertView.findViewById(R.id.message_item_name);
			tv_title.setText(item.getUser_name());	
			//接受邀请
			final TextView agree_join_bargrame = (TextView)convertView.findViewById(R.id.agree_join_bargrame);
			// 复用的视图不保留上一条的点击事件
			agree_join_bargrame.setOnClickListener(null);
			// Statuses 1, 2 and 4 show a fixed label on the status background, and 3 shows the
			// accept action. Any other value leaves the label and background from the view's
			// previous bind.
			switch (item.getOperation_status()) {
				case 1:
					agree_join_bargrame.setText("已失效");
					agree_join_bargrame.setBackground(mAct.getResources().getDrawable(R.drawable.tv_operation_status_bg));
					break;
				case 2:
					agree_join_bargrame.setText("已结束");
					agree_join_bargrame.setBackground(mAct.getResources().getDrawable(R.drawable.tv_operation_status_bg));
					break;
				case 3:
					agree_join_bargrame.setText("接受邀请");
					agree_join_bargrame.setBackground(mAct.getResources().getDrawable(R.drawable.myself_follewstatus_start_bg));
					// The listener reads the field at click time, so a listener set after binding
					// still receives the tap. position is the final parameter captured for this
					// row.
					agree_join_bargrame.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							if (operationStatusListener != null) {
								// Passes the adapter's own backing list, so the receiver sees the
								// same objects this adapter draws.
								operationStatusListener.onOperationStatus(list, position);
							}
						}
					});
					break;
				case 4:
					agree_join_bargrame.setText("已接受");
					agree_join_bargrame.setBackground(mAct.getResources().getDrawable(R.drawable.tv_operation_status_bg));
					break;
			}
			//详细
			TextView tv_detail = (TextView)convertView.findViewById(R.id.message_item_detail);
			tv_detail.setText(item.getContent());				
			//时间
			TextView tv_time = (TextView) convertView.findViewById(R.id.message_item_time);
			tv_time.setText(AbDateUtil.getStringByFormat(item.getCreate_time(), "yyyy.MM.dd HH:mm"));
			//是否已读
			TextView tv_sign = (TextView)convertView.findViewById(R.id.message_item_read);
			// Only an empty sign hides the marker. A null sign shows it, because "".equals(null)
			// is false.
			if (item == null || "".equals(item.getGame_sign())) {
				tv_sign.setVisibility(View.GONE);
			} else {
				tv_sign.setVisibility(View.VISIBLE);
			}	
			//业务图片
			ImageView user_praise = (ImageView) convertView.findViewById(R.id.user_praise);
			
			// Only an empty string hides the business image; a null URL is still passed to the
			// downloader.
			if (!"".equals(item.getBiz_img_url())) {
				mAct.mAbImageDownloader.setWidth(60);
				mAct.mAbImageDownloader.setHeight(60);
				mAct.mAbImageDownloader.setLoadingImage(R.drawable.join_people_icon_boy);
				mAct.mAbImageDownloader.setErrorImage(R.drawable.join_people_icon_boy);
				mAct.mAbImageDownloader.setNoImage(R.drawable.join_people_icon_boy);
				mAct.mAbImageDownloader.display(user_praise, item.getBiz_img_url());	
				user_praise.setVisibility(View.VISIBLE);
			} else {
				user_praise.setVisibility(View.INVISIBLE);
			}
			//酒局局长
			TextView bar_game_master = (TextView) convertView.findViewById(R.id.bar_game_master);
			// LData.USER_ID is compared as text on every bind (it is null after a push in a new
			// process). This runs after the sign check, so for the user's own item
			// the sign is hidden.
			if ((item.getUser_id() + "").equals(LData.USER_ID)) {
				bar_game_master.setVisibility(View.VISIBLE);
				tv_sign.setVisibility(View.GONE);
			} else {
				bar_game_master.setVisibility(View.INVISIBLE);
			}
		return  convertView;
	}

	/**
	 * Null until it is set; until then, taps on status-3 rows do nothing.
	 */
	private onOperationStatusListener operationStatusListener;
	public onOperationStatusListener getOperationStatusListener() {
		return operationStatusListener;
	}

	public void setOperationStatusListener(onOperationStatusListener operationStatusListener) {
		this.operationStatusListener = operationStatusListener;
	}
	/**
	 * Receives the adapter's backing list and the tapped row's position. The position indexes that
	 * list directly, since this adapter has no header.
	 */
	public interface onOperationStatusListener {
		public void onOperationStatus(ArrayList<MessageBean> list,int position);
	}
}
