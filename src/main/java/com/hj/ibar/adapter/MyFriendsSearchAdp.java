/*
 * Feeds a ListView of friend search results. Each row shows an avatar, name, description, sex icon
 * and an action button driven by the friend's follow status. Rows reuse their child views through
 * a ViewHolder kept as the view's tag. The button takes taps only for statuses 0 and 3, where a
 * tap reports the user id and row position to the ChangeStatusListener. initList stores the
 * caller's list itself, and addList appends to it and redraws.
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
import com.hj.ibar.bean.res.MyFriendsBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.RoundImageView;

import java.util.List;

public class MyFriendsSearchAdp extends BaseAdapter {
	private WBaseAct mAct = null;
	private List<MyFriendsBean.FriendList> list;
	public MyFriendsSearchAdp(WBaseAct act) {
		mAct = act;
	}
	
	/**
	 * Keeps the caller's list rather than a copy. list is null until this runs, so getCount and
	 * addList depend on it running first.
	 */
	public void initList(List<MyFriendsBean.FriendList> list) {
		this.list = list;
	}
	public void addList(List<MyFriendsBean.FriendList> list){		
		for (MyFriendsBean.FriendList friendList : list) {
			this.list.add(friendList);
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
		// Row ids are user ids, widened from int to long, not positions.
		return list.get(position).getUser_id();
	}
	
	/**
	 * Holds a row's child views so rebinding skips findViewById; one is created for each inflated
	 * row and stored as its tag.
	 */
	public class ViewHolder{
		RoundImageView myFriends_item_newFriends;
		TextView row_title;
		TextView new_Friends_gram_Description;
		TextView tv_add_result;
		ImageView new_friends_sex;
	}
	
	private ChangeStatusListener changeStatusListener;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_myfriends_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.myFriends_item_newFriends = (RoundImageView)convertView.findViewById(R.id.myFriends_item_newFriends);
			mHolder.row_title = (TextView)convertView.findViewById(R.id.row_title);
			mHolder.new_Friends_gram_Description = (TextView)convertView.findViewById(R.id.new_Friends_gram_Description);
			mHolder.tv_add_result = (TextView)convertView.findViewById(R.id.tv_add_result);
			// Set once at inflation, because no status branch changes the button's visibility.
			mHolder.tv_add_result.setVisibility(View.VISIBLE);
			mHolder.new_friends_sex = (ImageView)convertView.findViewById(R.id.new_friends_sex);
			//数据绑定到对象上
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		final MyFriendsBean.FriendList item = list.get(position);
		
		// The downloader belongs to the activity and other adapters resize it, so the size and
		// placeholders are set before each display.
		mAct.mAbImageDownloader.setWidth(LData.WIDTH);
		mAct.mAbImageDownloader.setHeight(LData.HEIGHT);
		mAct.mAbImageDownloader.setLoadingImage(R.drawable.new_friend_icon);
		mAct.mAbImageDownloader.setErrorImage(R.drawable.new_friend_icon);
		mAct.mAbImageDownloader.setNoImage(R.drawable.new_friend_icon);
		mAct.mAbImageDownloader.display(mHolder.myFriends_item_newFriends, item.getImg_url());
		// Appending an empty string turns a null name into the text "null" instead of failing.
		mHolder.row_title.setText(item.getName() + "");
		mHolder.new_Friends_gram_Description.setText(item.getDescription() + "");
		// Statuses outside 0 to 3 leave the button exactly as the recycled view last showed it.
		switch (item.getFollow_status()) {
			case 0:
				mHolder.tv_add_result.setText("添 加");
				mHolder.tv_add_result.setBackgroundResource(R.drawable.bg_add_friends);
				// setOnClickListener also makes a view clickable. Statuses 1 and 2 call
				// setClickable(false), which stops a listener left from an earlier bind of this
				// recycled view from getting taps.
				mHolder.tv_add_result.setClickable(true);
				mHolder.tv_add_result.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// 修改状态
						if (changeStatusListener != null) {
							// item and position are captured at bind time, so the callback names
							// the row this view showed when it was bound.
							changeStatusListener.changeStatusValToServer(item.getUser_id(), position);
						}
					}			
				});
				break;
			case 1:
				mHolder.tv_add_result.setText("已接受");
				mHolder.tv_add_result.setBackground(mAct.getResources().getDrawable(android.R.color.transparent));
				mHolder.tv_add_result.setClickable(false);
				break;
			case 2:
				mHolder.tv_add_result.setText("等待验证");
				mHolder.tv_add_result.setBackground(mAct.getResources().getDrawable(android.R.color.transparent));
				mHolder.tv_add_result.setClickable(false);
				break;
			case 3:
				mHolder.tv_add_result.setText("同意添加");
				mHolder.tv_add_result.setBackgroundResource(R.drawable.bg_add_friends);
				mHolder.tv_add_result.setClickable(true);
				mHolder.tv_add_result.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// 修改状态
						if (changeStatusListener != null) {
							changeStatusListener.changeStatusValToServer(item.getUser_id(),position);
						}
					}			
				});
				break;
		}
		/**
		 * 1：女 其他：男
		 */
		mHolder.new_friends_sex.setImageResource(1 == item.getSex() ? R.drawable.sex_girls : R.drawable.sex_boys);
		return convertView;
	}
	
	public ChangeStatusListener getChangeStatusListener() {
		return changeStatusListener;
	}

	public void setChangeStatusListener(ChangeStatusListener changeStatusListener) {
		this.changeStatusListener = changeStatusListener;
	}

	public interface ChangeStatusListener{
		public void changeStatusValToServer(int user_id,int position);
	}
}
