/*
 * Hosts a four-tab bottom bar and swaps a new fragment into the content area for each tab,
 * starting on tab 1. Tabs 2 and 3 need a client id in LData; without one they open the login entry
 * screen instead of switching. A RESULT_OK from the screen started for tab 2 shows the cart using
 * the Item saved at the click. Photo-related results are forwarded to the last MySelfFra created.
 * Back must be pressed twice within two seconds to exit the process.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.frament.BarFra;
import com.hj.ibar.frament.BarGameFra;
import com.hj.ibar.frament.MySelfFra;
import com.hj.ibar.frament.ShoppingCartFra;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.view.WBottomBar;
import com.hj.ibar.view.WBottomBar.Item;
import com.hj.ibar.view.WBottomBar.NavigationListener;

public class MainAct extends WBaseAct implements NavigationListener {

	private WBottomBar bottomBar;
	private Item item;
	private MySelfFra mySelfFra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithTLB();
		setMainViewBackground(R.color.bg_regist_color);

		bottomBar = getBottomBar();
		bottomBar.setNavigationListener(this);

		bottomBar.addItemToNavigationView(R.drawable.bt_youju_normal, R.drawable.bt_youju_checked);
		bottomBar.addItemToNavigationView(R.drawable.bt_jiuba_normal, R.drawable.bt_jiuba_checked);
		bottomBar.addItemToNavigationView(R.drawable.bt_jiudan_normal, R.drawable.bt_jiudan_checked);
		bottomBar.addItemToNavigationView(R.drawable.bt_wode_normal, R.drawable.bt_wode_checked);

		bottomBar.setSelected(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// updateMessageTip reads APP_INIT without a null check, so this guard must stay.
		if (LData.APP_INIT != null) {
			updateMessageTip();
		}
	}

	public void updateMessageTip() {
		if (LData.APP_INIT.getIs_message() != null && LData.APP_INIT.getIs_message().equals("1")) {
			// Index 3 is the fourth tab. An is_message of "1" shows the tip image; anything else,
			// including null, removes it.
			bottomBar.setTip(3, R.drawable.img_message_tip, "");
		} else {
			bottomBar.removeTip(3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2008：从购物车进入登录后返回
		if (LData.ACT_TO_LoginMainAct == requestCode && RESULT_OK == resultCode) {
			// item is the one stored by the tab-2 click that opened login, so the cart tab ends up
			// highlighted.
			getSupportFragmentManager().beginTransaction().replace(getContent().getId(), new ShoppingCartFra()).commit();
			bottomBar.changeSelect(item);
		} else if (LData.CAMERA_WITH_DATA == requestCode || LData.PHOTO_PICKED_WITH_DATA == requestCode || LData.CAMERA_CROP_DATA == requestCode) {
			// mySelfFra is the instance made on the latest tab-3 switch and stays null until that
			// tab has been shown once.
			mySelfFra.onActivityResult(requestCode, resultCode, data);
		}
	}

	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: mExitTime starts at 0, so the first press at time t shows the toast and
			// sets mExitTime to t. A second press at t+1500 finds a gap of 1500, which is not over
			// 2000, and exits; a press at t+2500 only repeats the toast.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}

		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			WLog.d(TAG, "您按了菜单键");
			return true;
		}

		else if (keyCode == KeyEvent.KEYCODE_HOME) {
			WLog.d(TAG, "您按了HOME键");
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void navigationClick(int value, Item item) {
		WLog.i(TAG, "导航栏点击了：" + value);
		// The clicked item is kept so onActivityResult can select it after a login started from
		// tab 2.
		this.item = item;
		switch (value) {
		case 0:
			// Each switch builds a new fragment, so going back to a tab does not keep its earlier
			// state.
			getSupportFragmentManager().beginTransaction().replace(getContent().getId(), new BarGameFra()).commit();
			bottomBar.changeSelect(item);
			break;
		case 1:
			getSupportFragmentManager().beginTransaction().replace(getContent().getId(), new BarFra()).commit();
			bottomBar.changeSelect(item);
			break;
		case 2:
			if (LData.CLIENT_ID != null) {
				getSupportFragmentManager().beginTransaction().replace(getContent().getId(), new ShoppingCartFra()).commit();
				bottomBar.changeSelect(item);
			} else {
				startActivityForResult(new Intent(this, LoginMainAct.class), LData.ACT_TO_LoginMainAct);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			break;
		case 3:
			if (LData.CLIENT_ID != null) {
				getSupportFragmentManager().beginTransaction().replace(getContent().getId(), mySelfFra = new MySelfFra()).commit();
				bottomBar.changeSelect(item);
			} else {
				// This starts without a request code, so logging in from here does not switch to
				// this tab; the user has to tap it again.
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			break;
		}
	}

}
