/*
 * Adapts a flat list of strings into a sectioned friend list with a pinned header. Each string in
 * mListItems is a key into map: a String value marks a section row, and a
 * GameFriendList.GameFriendListItem value marks a friend row. mListSectionPos holds the positions
 * of the section rows and decides view type, enabled state and pinned-header state. The
 * pinned-header methods find a row's section by looking up its upper-cased first letter among the
 * list strings. Scrolling forwards the first visible position to PinnedHeaderListView, and
 * filtering is handed to an inner class of the owning activity.
 */
package com.hj.ibar.view.listviewfileter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.MyFriendsAct;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.res.GameFriendList;
import com.hj.ibar.view.RoundImageView;
import com.hj.ibar.view.armn.MyTextView;
import com.hj.ibar.view.listviewfileter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class InviteFriendsAdp extends PinnedHeaderAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	/**
	 * Two layouts are used, so ListView keeps two recycle pools and only hands back a convertView
	 * of the same type.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	int mCurrentSectionPosition = 0;
	int mNextSectionPosition = 0;

	WBaseAct mAct;
	/**
	 * Avatar URLs gathered in getView, without duplicates, only while an
	 * InitDataTitleContentListener is set.
	 */
	private ArrayList<String> img_url = new ArrayList<String>();
	ArrayList<String> mListItems;
	ArrayList<Integer> mListSectionPos;
	LayoutInflater mLayoutInflater;
	public Map<String, Object> map=null;
	private onInitIconListener initIcon=null;
	private InitDataTitleContentListener initContent;

	public InviteFriendsAdp(WBaseAct act,
			ArrayList<String> listItems, ArrayList<Integer> listSectionPos,
			Map<String, Object> map) {
		super(act, listItems, listSectionPos, map);
		if (this.mListItems != null && this.mListSectionPos != null
				&& this.map != null) {
			mListItems.clear();
			mListSectionPos.clear();
			this.map.clear();
		}
		img_url.clear();
		this.mAct = act;
		this.mListItems = listItems;
		this.mListSectionPos = listSectionPos;
		this.map = map;
		System.out.println("map=====" + map);
		mLayoutInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	/**
	 * Returning false makes ListView ask isEnabled per row, so section rows cannot be clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (mListSectionPos.contains(position)) {
			return false;
		}
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListSectionPos.contains(position)) {
			return TYPE_SECTION;
		}
		return TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the string's hashCode, so two equal strings share an id.
		return mListItems.get(position).hashCode();
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
            switch (type) {
                case TYPE_ITEM:
	            convertView = mLayoutInflater.inflate(
							R.layout.act_invite_friends_item, null);
					break;
				case TYPE_SECTION:
					convertView = mLayoutInflater.inflate(
							R.layout.section_row_view, null);
					break;
			}
			// row_title is looked up in both layouts; for a section row the other lookups may find
			// nothing, and only textView is used for such rows.
			holder.textView = (MyTextView) convertView
					.findViewById(R.id.row_title);
			//2 简介
			holder.new_Friends_gram_Description = (TextView)convertView.findViewById(R.id.new_Friends_gram_Description);
			//3 性别
			holder.new_friends_sex=(ImageView)convertView.findViewById(R.id.new_friends_sex);
			holder.tv_add_result=(ImageView)convertView.findViewById(R.id.tv_add_result);
			holder.myFriends_item_newFriends=(RoundImageView)convertView.findViewById(R.id.myFriends_item_newFriends);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 分组标题行
		if (map.get(mListItems.get(position).toString()) instanceof String) {
			//添加ASCII 35 #
			if (map.get(mListItems.get(position).toString()).equals("#")) {
				holder.textView.setText("最近添加的好友");
			} else {
				holder.textView.setText(""+map.get(mListItems.get(position).toString()));
			}
		} else {
			GameFriendList.GameFriendListItem friend = (GameFriendList.GameFriendListItem) map
					.get(mListItems.get(position));
			if(friend==null){throw new RuntimeException("InviteFriendsAdp.java..line-->num:156.. 亲...集合获取数据失败了...");}
			// The marker is visible when the game invite id is non-empty (a null id also counts as
			// non-empty here); when it is "", the local invite id decides: non-null shows it, null
			// hides it.
			holder.tv_add_result.setVisibility("".equals(friend.getGame_invite_id())?View.INVISIBLE:View.VISIBLE);
			if("".equals(friend.getGame_invite_id())){
				holder.tv_add_result.setVisibility(friend.getGame_invite_id_loacal()!=null?View.VISIBLE:View.INVISIBLE);
			}
			//1 标题
			holder.textView.setText(""+friend.getName());
			//2 小简介
			holder.new_Friends_gram_Description.setText(""+friend.getDescription());
		    // 3 头像
			mAct.mAbImageDownloader.setType(1);
			mAct.mAbImageDownloader.setWidth(60);
			mAct.mAbImageDownloader.setHeight(60);
			mAct.mAbImageDownloader
					.setLoadingImage(R.drawable.new_friend_icon);
			mAct.mAbImageDownloader
					.setErrorImage(R.drawable.new_friend_icon);
			mAct.mAbImageDownloader.setNoImage(R.drawable.new_friend_icon);
			mAct.mAbImageDownloader.display(
					holder.myFriends_item_newFriends,friend.getImg_url());
			// An extra off-screen RoundImageView loads the same URL; its id is the row position
			// and it is stored as the title's tag.
			RoundImageView img = new RoundImageView(mAct);
			img.setId(position);
			holder.textView.removeTag();
			mAct.mAbImageDownloader.display(img,
					friend.getImg_url());
			
			holder.textView.setTag(img);
			// ""+null gives "null", so a null invite id also passes this check.
			if (initContent != null && friend.getImg_url()!=null && img_url.contains(friend.getImg_url()) == false 
				&& ! (""+friend.getGame_invite_id()).equals("")) {
				img_url.add(friend.getImg_url());// 装载图标地址
			}
			mAct.mAbImageDownloader.setType(0);
		
			//4 性别
			holder.new_friends_sex.setImageResource(1==friend.getSex()?R.drawable.sex_girls:R.drawable.sex_boys);
		}
		return convertView;
	}
	 
	public static class ViewHolder {
		public TextView new_Friends_gram_Description;
		public ImageView new_friends_sex;
		public MyTextView textView;
		public RoundImageView myFriends_item_newFriends;
		public ImageView tv_add_result;
	}

	
	@Override
	public int getPinnedHeaderState(int position) {
		// No header for an empty list, a negative position, or when the first visible row is
		// itself a section row.
		if (getCount() == 0 || position < 0
				|| mListSectionPos.indexOf(position) != -1) {
			return PINNED_HEADER_GONE;
		}

		mCurrentSectionPosition = getCurrentSectionPosition(position);
		mNextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);
		if (mNextSectionPosition != -1) {
			// Example: sections at 0 and 5, first visible row 4: current section is 0, next is 5,
			// and 4 == 5 - 1, so the header is pushed up by the coming section row.
			if (position == mNextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public int getCurrentSectionPosition(int position) {
		// Relies on each section row being stored as its single upper-case letter, so "alice"
		// gives "A" and indexOf finds the "A" row; with no such row the result is -1.
		String listChar = mListItems.get(position).toString()
				.substring(0, 1).toUpperCase(Locale.getDefault());
		return mListItems.indexOf(listChar);
	}

	@Override
	public int getNextSectionPosition(int currentSectionPosition) {
		int index = mListSectionPos.indexOf(currentSectionPosition);
		// For the last section the section itself is returned, so the pushed-up case in
		// getPinnedHeaderState cannot occur after it.
		return index + 1 < mListSectionPos.size() ? mListSectionPos
				.get(index + 1) : mListSectionPos.get(index);
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		// The header view must be a TextView; its text is copied from the matching section row.
		TextView header = (TextView) v;
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		header.setText(mListItems.get(mCurrentSectionPosition));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public Filter getFilter() {
		// mAct must be a MyFriendsAct, or this cast throws ClassCastException.
		return ((MyFriendsAct) mAct).new ListFilter();
	}
	public interface onInitIconListener{
		public void onAddIcon();
	} 

	public void setInitIcon(onInitIconListener initIcon) {
		this.initIcon = initIcon;
	}
	public  interface  InitDataTitleContentListener{
		public  void  onTitleContent(ImageView iv);
	}
	public InitDataTitleContentListener getInitContent() {
		return initContent;
	}

	public void setInitContent(InitDataTitleContentListener initContent) {
		this.initContent = initContent;
	}

}
