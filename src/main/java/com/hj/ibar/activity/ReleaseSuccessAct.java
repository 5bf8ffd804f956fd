/*
 * Shows the screen after a drinking game is published, reading game id, secret code and game type
 * from the intent extras. The title depends on two extras, and the code row appears only for type
 * 2. Three buttons post a shared text with the game's share link through the social share service;
 * a fourth opens the game's detail screen and closes this one.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.data.UrlData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 发布成功 / 分享酒局。私密酒局（type 2）显示暗号。
 * 从发布流程进来时（请求码 2007）无论怎样关闭都返回 RESULT_OK，发布的两个页面随之关闭。
 */
public class ReleaseSuccessAct extends WBaseAct implements View.OnClickListener {

	private int game_id;
	private int sign;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_release_success);
		// Set once up front instead of in each exit path, so the back key, the close button and
		// the detail button all leave the same result.
		setResult(RESULT_OK);

		Intent intent = getIntent();
		// Missing extras fall back to game id 0, code 0 and type 1, the non-private case.
		game_id = intent.getIntExtra("game_id", 0);
		sign = intent.getIntExtra("sign", 0);
		type = intent.getIntExtra("type", 1);
		String myFriendsDetailAct = intent.getStringExtra("MyFriendsDetailAct");

		TextView tv_title = (TextView) findViewById(R.id.release_success_title);
		// show_text=false hides the title outright; otherwise a MyFriendsDetailAct extra equal to
		// that same text selects the invite wording.
		if (!intent.getBooleanExtra("show_text", true)) {
			tv_title.setVisibility(View.GONE);
		} else if ("MyFriendsDetailAct".equals(myFriendsDetailAct)) {
			tv_title.setText(R.string.tip_release_success_invite_title);
		} else {
			tv_title.setText(R.string.tip_release_success_title);
		}

		View anhao_ll = findViewById(R.id.release_anhao_ll);
		if (2 == type) {
			((TextView) findViewById(R.id.release_anhao_number)).setText(sign + "");
			anhao_ll.setVisibility(View.VISIBLE);
		} else {
			anhao_ll.setVisibility(View.GONE);
		}

		findViewById(R.id.release_success_close_button).setOnClickListener(this);
		findViewById(R.id.release_success_weixin_button).setOnClickListener(this);
		findViewById(R.id.release_success_weixin_friend_button).setOnClickListener(this);
		findViewById(R.id.release_success_sina_button).setOnClickListener(this);
		findViewById(R.id.release_success_ibar_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_success_close_button:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.release_success_weixin_button:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.release_success_weixin_friend_button:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.release_success_sina_button:
			share(SHARE_MEDIA.SINA);
			break;
		case R.id.release_success_ibar_button: // 去看看这个酒局
			startActivity(new Intent(this, BarGameDetailAct.class).putExtra("bar_game_id", game_id));
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		default:
			break;
		}
	}

	private void share(SHARE_MEDIA platform) {
		// Example: game 15 of type 2 with code 4321 shares the host's game/share?game_id=15 link
		// followed by the code 4321.
		String text = "我发起了一个酒局，快来一起喝一杯！" + UrlData.URL_HOST
				+ "game/share?game_id=" + game_id;
		if (2 == type) {
			text = text + " 暗号：" + sign;
		}
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent(text);
		mController.postShare(this, platform, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Result code 200 is reported as a completed share; every other code shows the
				// failure toast.
				if (eCode == 200) {
					showToast(R.string.share_completed);
				} else {
					showToast(R.string.share_failed);
				}
			}
		});
	}
}
