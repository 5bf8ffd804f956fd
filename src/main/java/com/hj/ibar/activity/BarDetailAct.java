/*
 * Shows one bar's details, fetched from the server using the "bar_id" extra. onCreate builds the
 * title bar and shows a guide dialog on the first visit only. onResume fetches the detail again on
 * every return to the foreground. Each fetch clears and rebuilds the image slider and the activity
 * list. A successful response stores barDetail, which the click handlers then read. Shopping,
 * creating a game and signing up need a non-null LData.CLIENT_ID; without one, the user is sent to
 * the login screen. Shopping first loads the goods list into LData.shoppingBean and only then
 * opens ChooseProductAct.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.ActivityBean;
import com.hj.ibar.bean.res.BarDetail;
import com.hj.ibar.bean.res.BarImageBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.ShoppingBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbDateUtil;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.RoundImageView;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.slidingview.AbSlidingPlayView;

import java.util.ArrayList;

public class BarDetailAct extends WBaseAct implements OnClickListener {
	/**
	 * Comes from the launching intent; it is 0 when the extra is absent.
	 */
	private int bar_id;
	/**
	 * Stays null until the first successful fetch, and each reload replaces it.
	 */
	private BarDetail barDetail;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent info = getIntent();
		bar_id = info.getIntExtra("bar_id", 0);
		
		setViewWithT(R.layout.act_bar_detail);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar tb = getTitleBar();
		tb.setBackgroundResource(R.drawable.img_title_bg);
		tb.setTitleText(R.string.tip_bar_title, 20, Color.WHITE);
		tb.setLeftButton(R.drawable.bt_back, this);
	
		// show the guide image only on first visit
		SharedPreferences guide_info=getSharedPreferences("guide_info", 0);
		// A value of 0 means the guide has not been shown yet. Setting it to 1 right after showing
		// the dialog keeps it from appearing on later visits.
		int bar=guide_info.getInt("bar", 0);
		if(bar==0){
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.guide_choose_product);
			showDialogWithCancel(iv, Gravity.CENTER);
			Editor edit=guide_info.edit();
			edit.putInt("bar", 1);
			// commit() writes the flag synchronously, so it is stored before the screen goes on.
			edit.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return, for example from login. A user who has
		// just logged in therefore gets a request that includes client_id.
		getBarDetail(bar_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// left title bar button
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.bar_detail_shopping_button:
			if(LData.CLIENT_ID!=null){
				// The buttons get this listener only after a successful fetch, so barDetail is set
				// by the time any of these branches runs.
				this.getInit(barDetail.getBar().getId());
			}else{
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			break;
		case R.id.bar_detail_create_game_button:
			if(LData.CLIENT_ID!=null){
				Intent info = new Intent(this, ReleaseBarGameAAct.class);
				info.putExtra("flag", "1");
				info.putExtra("bar_id", barDetail.getBar().getId());
				info.putExtra("bar_name", barDetail.getBar().getName());
				startActivity(info);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}else{
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			break;
		case R.id.bar_detail_sign_up_button:
			if(LData.CLIENT_ID!=null){
				Intent info = new Intent(this, ChooseBarGameAct.class);
				info.putExtra("bar_id", barDetail.getBar().getId());
				info.putExtra("bar_name", barDetail.getBar().getName());
				startActivity(info);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}else{
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			break;
		case R.id.bar_detail_contact_button:
			// ACTION_DIAL opens the dialer with the number filled in but places no call.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+barDetail.getBar().getPhone()));
			startActivity(intent);
			break;
		}
	}
	
	private void getBarDetail(final int bar_id) {
		String url = "http://client.service.example/bar/detail";
		AbRequestParams params = new AbRequestParams();
		// Sent as a decimal string, so bar id 42 becomes "42".
		params.put("bar_id", bar_id + "");
		// client_id is added only when logged in, so anonymous users can still view a bar.
		if(LData.CLIENT_ID!=null){
			params.put("client_id", LData.CLIENT_ID);
		}
		WLog.d(TAG, "req:" + params.toString());
		// The progress bar is shown in onStart and closed in onFinish.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				// The reply is an envelope holding code, type, message and content. content is
				// itself a JSON string, which is parsed a second time into BarDetail.
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// The status code is compared as the string "200".
				if (base.getCode().equals("200")) {
					barDetail = JSON.parseObject(
							base.getContent(),
							BarDetail.class);
					
					AbSlidingPlayView iv_img = (AbSlidingPlayView)findViewById(R.id.bar_detail_img);
					iv_img.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					// Clears the old slides first, so repeated resumes do not pile up duplicate
					// images.
					iv_img.removeAllViews();
					ArrayList<BarImageBean> img_list=barDetail.getBar_image_list();
					ImageView mPlayImage;
			        // Each image gets a new FIT_XY ImageView that is added to the slider before
			        // loading starts. The downloader is set to LData.WIDTH by LData.HEIGHT for
			        // each image.
			        for (BarImageBean item:img_list) {
						mPlayImage = new ImageView(BarDetailAct.this);
						mPlayImage.setScaleType(ScaleType.FIT_XY);
						iv_img.addView(mPlayImage);
						mAbImageDownloader.setWidth(LData.WIDTH);
						mAbImageDownloader.setHeight(LData.HEIGHT);
						mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
						mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
						mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
						mAbImageDownloader.display(mPlayImage, item.getImg_url());
					}
			        
					RoundImageView riv_bar_logo = (RoundImageView)findViewById(R.id.bar_detail_bar_logo);
					// Switches the shared downloader to type 1 only for the logo and resets it to
					// 0 right after, so the activity images below load as type 0.
					mAbImageDownloader.setType(1);
					mAbImageDownloader.setWidth(116);
					mAbImageDownloader.setHeight(116);
					mAbImageDownloader.setLoadingImage(R.drawable.boy_icon_small);
					mAbImageDownloader.setErrorImage(R.drawable.boy_icon_small);
					mAbImageDownloader.setNoImage(R.drawable.boy_icon_small);
					mAbImageDownloader.display(riv_bar_logo, barDetail.getBar().getImg_logo());
					mAbImageDownloader.setType(0);
					
					TextView tv_bar_name = (TextView)findViewById(R.id.bar_detail_name);
					tv_bar_name.setText(barDetail.getBar().getName());
					// The name and the address both open BarLocationAct with the bar's latitude
					// and longitude.
					tv_bar_name.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent info=new Intent(BarDetailAct.this, BarLocationAct.class);
							info.putExtra("Latitude", barDetail.getBar().getLatitude());
							info.putExtra("Longitude", barDetail.getBar().getLongitude());
							startActivity(info);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
					
						}
					});
					
					TextView tv_bar_people = (TextView)findViewById(R.id.bar_detail_people);
					tv_bar_people.setText(barDetail.getBar().getOrder_people()+"");
					
					TextView tv_bar_style = (TextView)findViewById(R.id.bar_detail_style);
					tv_bar_style.setText(barDetail.getBar().getStyle_names());
					
					TextView tv_bar_address= (TextView)findViewById(R.id.bar_detail_address);
					tv_bar_address.setText(barDetail.getBar().getAddress());
					tv_bar_address.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent info=new Intent(BarDetailAct.this, BarLocationAct.class);
							info.putExtra("Latitude", barDetail.getBar().getLatitude());
							info.putExtra("Longitude", barDetail.getBar().getLongitude());
							startActivity(info);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
					
						}
					});
					TextView tv_bar_notice= (TextView)findViewById(R.id.bar_detail_notice);
					// The notice is hidden when it is null, empty, or exactly one space. Two
					// spaces still count as a notice and are shown.
					if(TextUtils.isEmpty(barDetail.getBar().getNotice())||barDetail.getBar().getNotice().equals(" ")){
						tv_bar_notice.setVisibility(View.GONE);
					}else{
						tv_bar_notice.setVisibility(View.VISIBLE);
						tv_bar_notice.setText(barDetail.getBar().getNotice());
					}
					
					ImageView bt_shopping = (ImageView)findViewById(R.id.bar_detail_shopping_button);
					// Listeners are attached only here, so taps made before the first successful
					// fetch do nothing.
					bt_shopping.setOnClickListener(BarDetailAct.this);
					
					ImageView bt_create_game = (ImageView)findViewById(R.id.bar_detail_create_game_button);
					bt_create_game.setOnClickListener(BarDetailAct.this);
					
					ImageView bt_sign_up = (ImageView)findViewById(R.id.bar_detail_sign_up_button);
					bt_sign_up.setOnClickListener(BarDetailAct.this);
					
					ImageView bt_contact = (ImageView)findViewById(R.id.bar_detail_contact_button);
					bt_contact.setOnClickListener(BarDetailAct.this);
					
					LinearLayout l_activity_list = (LinearLayout)findViewById(R.id.bar_detail_activity_list);
					// Clears the entries from the previous load before adding the current ones.
					l_activity_list.removeAllViews();
					ArrayList<ActivityBean> activity_list=barDetail.getBar_activity_list();
					// item is final so that the row's click listener can capture it.
					for (final ActivityBean item:activity_list) {
						View rootView = getLayoutInflater().inflate(R.layout.view_activity_list_item,  l_activity_list, false);
						ImageView iv_activity_img = (ImageView)rootView.findViewById(R.id.bar_detail_activity_icon);
						mAbImageDownloader.setWidth(170);
						mAbImageDownloader.setHeight(170);
						mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
						mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
						mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
						mAbImageDownloader.display(iv_activity_img, item.getImg_url());
						TextView tv_activity_name = (TextView)rootView.findViewById(R.id.bar_detail_activity_name);
						tv_activity_name.setText(item.getTitle());
						TextView tv_activity_time = (TextView)rootView.findViewById(R.id.bar_detail_activity_time);
						// Formats the begin time as, for example, "2020.01.05 21:30".
						tv_activity_time.setText(AbDateUtil.getStringByFormat(item.getBegin_time(), "yyyy.MM.dd HH:mm"));
						TextView tv_activity_detail = (TextView)rootView.findViewById(R.id.bar_detail_activity_detail);
						tv_activity_detail.setText("活动详情："+item.getDescription());
						l_activity_list.addView(rootView);
						rootView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent info=new Intent(BarDetailAct.this, ActivityDetailAct.class);
								info.putExtra("activity_name", item.getTitle());
								// Passes the same formatted strings that the row shows, so the
								// detail screen matches the list.
								info.putExtra("activity_time", AbDateUtil.getStringByFormat(item.getBegin_time(), "yyyy.MM.dd HH:mm"));
								info.putExtra("activity_detail", "活动详情："+item.getDescription());
								info.putExtra("activity_img_url", item.getImg_url());
								startActivity(info);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
							
							}
						});
					}
					// An empty list gets one gray placeholder line instead of rows.
					if(activity_list.size()==0){
						TextView tv_null = new TextView(BarDetailAct.this);
						tv_null.setText(R.string.tip_bar_activity_null);
						tv_null.setTextColor(Color.GRAY);
						tv_null.setTextSize(16);
						tv_null.setPadding(20, 20, 20, 20);
						tv_null.setGravity(Gravity.CENTER_VERTICAL);
						l_activity_list.addView(tv_null,new LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
					}
				} else {
					// Type "1" gives a toast and type "-1" gives a dialog; any other type is only
					// logged.
					if (base.getType().equals("1")) {
						showToast(base.getMessage());
					}else if(base.getType().equals("-1")){
						showTipDialog(base.getMessage(), R.string.bt_tip);
					} else {
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// A network failure is only logged; the user sees the progress bar close with no
				// message.
				WLog.d(TAG, "statusCode:"+statusCode+"content:" + content);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
	
	/**
	 * Callers reach this only when LData.CLIENT_ID is non-null, because that value is sent without
	 * a check.
	 */
	private void getInit(final int barId) {
		String url="http://client.service.example/bar/goods/list/other";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id",LData.CLIENT_ID);
		params.put("bar_id", barId+"");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// Stored in the shared static field before ChooseProductAct is started, so the
					// goods list is ready when that screen opens.
					LData.shoppingBean = JSON.parseObject(base.getContent(), ShoppingBean.class);
					startActivity(new Intent(BarDetailAct.this,ChooseProductAct.class).putExtra("bar_id", barId));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
				} else {
					if (base.getType().equals("1")) {
						showToast(base.getMessage());
					}else if(base.getType().equals("-1")){
						showTipDialog(base.getMessage(), R.string.bt_tip);
					}else {
						// Any other type is only logged and shown to no one.
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "statusCode:"+statusCode+"content:" + content);
			}

			@Override
			public void onFinish() {
				// Closes the progress bar that onStart opened.
				closeProgressBar();
			}
		});
	}
}
