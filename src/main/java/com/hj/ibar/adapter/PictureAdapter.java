/*
 * Shows album pictures as square thumbnails, each about half of a width handed in by the caller.
 * initList sets the images and width, and addList appends more. getView recycles rows through a
 * ViewHolder kept in each view's tag.
 */
package com.hj.ibar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.res.UserAlbumBean;

import java.util.List;

public class PictureAdapter extends BaseAdapter { // 相册主页Adapter
	private List<UserAlbumBean.UserAlbumInfo> images;
	private String[] titles;
	private int width;
	private WBaseAct mAct = null;

	public PictureAdapter(WBaseAct act) {
		this.mAct = act;
	}

	/**
	 * Stores the list reference and the width used to size cells, without refreshing the view.
	 */
	public void initList(List<UserAlbumBean.UserAlbumInfo> images, int width, String... titles) {
		this.width = width;
		this.titles = titles;
		this.images = images;
	}

	/**
	 * A null batch is ignored. Otherwise the items go into the list set by initList, which must
	 * already exist.
	 */
	public void addList(List<UserAlbumBean.UserAlbumInfo> imgs) {
		if (imgs != null && imgs.size() >= 0) {
			for (UserAlbumBean.UserAlbumInfo info : imgs) {
				images.add(info);
			}
			notifyDataSetChanged();
		}
	}

	public List<UserAlbumBean.UserAlbumInfo> getList() {
		return this.images;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mAct, R.layout.picture_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This cast holds only while the image's parent in picture_item is a LinearLayout. Each
		// side is width / 2 - 10, so a width of 720 gives 350-pixel squares, and the downloader is
		// asked for the same size.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
		lParams.width = width / 2 - 10;
		lParams.height = width / 2 - 10;
		
		viewHolder.image.setLayoutParams(lParams);
		
		mAct.mAbImageDownloader.setWidth(width/2 - 10);
		mAct.mAbImageDownloader.setHeight(width/2 - 10);
		mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		// Thumbnails load the 208-by-208 image URL, not the full image.
		mAct.mAbImageDownloader.display(viewHolder.image, images.get(position).img_url_208_208);
		
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
