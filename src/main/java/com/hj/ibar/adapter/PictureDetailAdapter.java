/*
 * Supplies screen-sized album images to a Gallery, building a new ImageView for every position.
 * Its list comes from initList and shrinks through removeList; getCount needs initList to have
 * run.
 */
package com.hj.ibar.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.hj.ibar.R;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.res.UserAlbumBean;

import java.util.List;

public class PictureDetailAdapter extends BaseAdapter {

	private List<UserAlbumBean.UserAlbumInfo> userAlbumInfoList = null;
	private WBaseAct mAct;
	 
	
	public PictureDetailAdapter(WBaseAct mAct){
		this.mAct=mAct;
	} 
	
	public void initList(List<UserAlbumBean.UserAlbumInfo> userAlbumInfoList){
		this.userAlbumInfoList=userAlbumInfoList;
	}
	
	/**
	 * Positions at or past the end are ignored. A valid one is removed from the shared list and
	 * the gallery is refreshed.
	 */
	public void removeList(int position){
		if(position<userAlbumInfoList.size()){
			userAlbumInfoList.remove(position);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return userAlbumInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the album entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		// convertView is never reused, so each call builds a fresh ImageView.
		ImageView imageView = new ImageView(mAct);
		DisplayMetrics outMetrics = new DisplayMetrics();
		mAct.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		// Type 2 applies only to this display and is reset to 1 before returning, so other users
		// of the shared downloader keep type 1. The size follows the screen: a 1080-by-1920
		// display asks for 1074 by 1900.
		mAct.mAbImageDownloader.setType(2);
		mAct.mAbImageDownloader.setWidth(outMetrics.widthPixels-6);
		mAct.mAbImageDownloader.setHeight(outMetrics.heightPixels-20);
		
		System.out.println("outMetrics.widthPixels - 6");
		System.out.println(outMetrics.heightPixels); 		
		System.out.println(outMetrics.widthPixels - 6);
		
		mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);		
		mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.display(imageView, userAlbumInfoList.get(position).getImg_url());
		
		// The image fills its gallery cell, and FIT_CENTER scales it inside while keeping its
		// proportions.
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		mAct.mAbImageDownloader.setType(1);
		return imageView;
	}
}
