/*
 * Shows a recommendation web page inside a WebView under a styled title bar. The URL comes from
 * the shared LData.APP_INIT object. The back button finishes the screen with a slide-out
 * transition.
 */
package com.hj.ibar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.WTitleBar;

public class AppAct extends WBaseAct implements OnClickListener {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setViewWithT(R.layout.act_app);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar tb = getTitleBar();
		tb.setBackgroundResource(R.drawable.img_title_bg);
		tb.setLeftButton(R.drawable.bt_back, this);
		tb.setTitleText("应用推荐", 20, Color.WHITE);
		
		WebView wv = (WebView)findViewById(R.id.app_web);
		
		// LData.APP_INIT has to be filled before this screen opens, because its recommend URL is
		// read here without any check.
		wv.loadUrl(LData.APP_INIT.getRecommend_url());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// left title bar button
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		}
	}

}
