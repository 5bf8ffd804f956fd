/*
 * Shows a Baidu map centred at zoom 20 on the bar's coordinates from the intent, marked with the
 * bar icon. It then starts location through the base class's init(this). Each fix delivered to
 * onReceiveLocation adds a "my location" marker and calls stopLocation. The map view's resume,
 * pause and destroy follow the activity's own.
 */
package com.hj.ibar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.hj.ibar.R;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.view.WTitleBar;

/**
 * @Description 酒吧位置
 */
public class BarLocationAct extends WBaseAct implements View.OnClickListener, BDLocationListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout containing the MapView is set, so the map SDK is ready when the
		// view is inflated.
		SDKInitializer.initialize(getApplicationContext());
		// 设置内容
		setViewWithT(R.layout.act_bar_location);
		setMainViewBackground(R.color.bg_regist_color);

		// 设置头部
		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setTitleText("酒吧位置", 20, Color.WHITE);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();

		// Missing extras default to 0.0, so a caller that passes no coordinates gets a map centred
		// on 0,0.
		double latitude = getIntent().getDoubleExtra("Latitude", 0.0);
		double longitude = getIntent().getDoubleExtra("Longitude", 0.0);

		// 将地图移动到酒吧位置
		LatLng point = new LatLng(latitude, longitude);
		MapStatusUpdate mu = MapStatusUpdateFactory.newLatLngZoom(point, 20.0f);
		mBaiduMap.setMapStatus(mu);

		// 在地图上显示酒吧位置
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_bar);
		// The marker uses the same point the camera was moved to, so it sits at the centre of the
		// first view.
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);

		// 开启定位功能
		init(this);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fires once location has started. The fix is logged before stopLocation is called.
		closeProgressBar();
		double myLatitude = location.getLatitude(); // 获取纬度信息
		double myLongitude = location.getLongitude(); // 获取经度信息
		WLog.d(TAG, "LATITUDE:" + myLatitude + " LONGITUDE:" + myLongitude);
		stopLocation();

		// 在地图上显示我的位置
		LatLng point = new LatLng(myLatitude, myLongitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_my);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's back button closes the screen and slides it out to the right, with no
		// entry animation for the screen below.
		case WTitleBar.LEFT_BUTTON_ID: // 标题栏左侧按钮
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		}
	}

}
