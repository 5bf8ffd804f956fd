/*
 * Shows the details of one bar activity from four string extras: name, time, description and image
 * URL. BarDetailAct fills these extras in and starts this screen. The shared title bar is hidden
 * because the layout supplies its own back image. The picture loads through the base activity's
 * image downloader at 170 by 170, with loading and error placeholders.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.ibar.R;

public class ActivityDetailAct extends WBaseAct implements OnClickListener {
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent info=getIntent();
		// A missing extra comes back as null; nothing here checks for it.
		String activity_name=info.getStringExtra("activity_name");
		String activity_time=info.getStringExtra("activity_time");
		String activity_detail=info.getStringExtra("activity_detail");
		String activity_img_url=info.getStringExtra("activity_img_url");
		
		setViewWithT(R.layout.act_activity_detail);
		hideTitleBar();
		
		ImageView bt_back = (ImageView)findViewById(R.id.activity_detail_back);
		bt_back.setOnClickListener(this);
		
		TextView tv_name = (TextView)findViewById(R.id.activity_detail_info_name);
		TextView tv_time = (TextView)findViewById(R.id.activity_detail_info_time);
		TextView tv_detail = (TextView)findViewById(R.id.activity_detail_info_distription);
		
		tv_name.setText(activity_name);
		tv_time.setText(activity_time);
		tv_detail.setText(activity_detail);
		
		ImageView iv_activity_img = (ImageView)findViewById(R.id.activity_detail_img);
		// The downloader is shared with the rest of the activity, so its size and placeholders are
		// set right before each display call.
		mAbImageDownloader.setWidth(170);
		mAbImageDownloader.setHeight(170);
		mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		mAbImageDownloader.display(iv_activity_img, activity_img_url);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_detail_back:
			finish();
			// Replaces the default exit animation with a slide out to the right.
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		}
	}

}
