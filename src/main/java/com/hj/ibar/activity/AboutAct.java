/*
 * Shows an about screen with a styled title bar and a back button. The version name of the
 * installed package is read from the package manager and displayed as "Android v" plus that name.
 * The back button finishes the screen with a slide-out exit transition.
 */
package com.hj.ibar.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.view.WTitleBar;

public class AboutAct extends WBaseAct implements OnClickListener {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_about);
		setMainViewBackground(R.color.bg_regist_color);
		WTitleBar tb = getTitleBar();
		tb.setBackgroundResource(R.drawable.img_title_bg);
		tb.setLeftButton(R.drawable.bt_back, this);
		tb.setTitleText("关于", 20, Color.WHITE);
		TextView tv_version = (TextView)findViewById(R.id.about_version);
		PackageInfo pi;
		try {
			// Flag 0 asks for no optional package details, since only versionName is needed. If
			// the lookup throws, the version view keeps whatever text the layout gives it.
			pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String vn=pi.versionName;
			tv_version.setText("Android v"+vn);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// left title bar button
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			// Must come right after finish() so this transition replaces the default exit
			// animation.
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		}
	}



}
