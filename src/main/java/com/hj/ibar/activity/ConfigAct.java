/*
 * Builds the settings screen, which shows a push-notification switch, links to the help, feedback
 * and about screens, a cache prompt, a version check, and a button that logs in or out depending
 * on whether LData.CLIENT_ID is set. Toggling the switch posts the new push state to the server
 * through modifyMessageSwitch. The update row calls checkUpdate, which posts the installed
 * versionName and, if the reply reports an upgrade, opens showUpdateAsk so the user can queue the
 * APK with the system DownloadManager. Every request shows the base activity's progress bar in
 * onStart and hides it in onFinish.
 */
package com.hj.ibar.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

/**
 * 设置
 * 
 */
public class ConfigAct extends WBaseAct implements View.OnClickListener
{
	/**
	 * Reflects the server-side push flag: checked means push is on, which this screen encodes as
	 * 0.
	 */
	private CheckBox cb_message_switch;
	private TextView logout;
	private int push_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, so the switch starts checked unless the caller passes a
		// non-zero value.
		push_status = getIntent().getIntExtra("push_status", 0);
		
		setViewWithT(R.layout.act_config);
		setMainViewBackground(R.color.bg_regist_color);

		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setTitleText("设置", 20, Color.WHITE);
		
		View bt_about = findViewById(R.id.config_about);
		bt_about.setOnClickListener(this);

		cb_message_switch = (CheckBox) findViewById(R.id.config_message_switch);
		// Only 0 counts as enabled; any other value, such as 1 or 2, leaves the box unchecked.
		if(push_status == 0)
		{
			cb_message_switch.setChecked(true);
		}
		else
		{
			cb_message_switch.setChecked(false);
		}
		
		// The listener is attached after the initial setChecked call, so restoring the state does
		// not post a request; only a user toggle does.
		cb_message_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				//开启推送
				if(isChecked)
					modifyMessageSwitch(0);
				else
					modifyMessageSwitch(1);
			}
		});
		
		View help = findViewById(R.id.config_help);
		help.setOnClickListener(this);
		
		View clean_cache = findViewById(R.id.config_clean_cache);
		clean_cache.setOnClickListener(this);
		
		View feedback = findViewById(R.id.config_feedback);
		feedback.setOnClickListener(this);
		
		View update = findViewById(R.id.config_update);
		update.setOnClickListener(this);
		
		logout = (TextView) findViewById(R.id.config_logout);
		logout.setOnClickListener(this);
		
		TextView tv_update_tip = (TextView) findViewById(R.id.config_update_tip);
		// The tip comes from the app-init data already loaded; an empty upgrade version means no
		// newer build is known until checkUpdate runs.
		if(!LData.APP_INIT.getUpgrade_version().equals(""))
		{
			tv_update_tip.setText("有新版本 " + LData.APP_INIT.getUpgrade_version());
		}
		else
		{
			tv_update_tip.setText("已经是最新版本了 ");
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so returning from LoginMainAct after signing in switches the label
		// to logout without recreating the screen.
		if(LData.CLIENT_ID == null)
		{
			logout.setText("登录");
		}
		else
		{
			logout.setText("退出登录");
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.config_clean_cache:
			// Builds a yes/no prompt from the shared ask-dialog layout; both buttons dismiss it
			// through the base activity's closeDialog.
			View rootView = getLayoutInflater().inflate(R.layout.view_ask_dialog, null);
			TextView tv_title = (TextView) rootView.findViewById(R.id.ask_title);
			tv_title.setText("确定要清除缓存吗？");
			Button bt_ok = (Button) rootView.findViewById(R.id.ask_ok);
			bt_ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeDialog();
					showToast("清理成功");
				}
			});
			Button bt_cancel = (Button) rootView.findViewById(R.id.ask_cancel);
			bt_cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeDialog();
				}
			});
			showDialog(rootView);
			break;
		case R.id.config_help:
			startActivity(new Intent(this, HelpAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.config_feedback:
			startActivity(new Intent(this, FeedbackAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.config_update:
			checkUpdate();
			break;
		case R.id.config_about:
			startActivity(new Intent(this, AboutAct.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.config_logout:
			// A null CLIENT_ID means nobody is signed in, so the same row either opens the login
			// screen or performs the logout.
			if(LData.CLIENT_ID == null)
			{
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			else
			{
				// Clears both the in-memory id and the stored user_info entry; overwriting it with
				// an empty string rather than removing it keeps the key present.
				LData.CLIENT_ID = null;
				SharedPreferences userInfoPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
				SharedPreferences.Editor editor = userInfoPrefs.edit();
				editor.putString("user_info", "");
				editor.commit();
				// Updated here directly because the activity stays in the foreground and onResume
				// will not run.
				logout.setText("登录");
			}
			break;
		default:
			break;
		}
	}
	
	//修改推送通知
	private void modifyMessageSwitch(int push_status)
	{
		String url = "http://api.service-host.example/user/notification/switch";

		AbRequestParams params = new AbRequestParams();
		// Carries the current CLIENT_ID, which is null when the user is logged out.
		params.put("client_id", LData.CLIENT_ID);
		params.put("push_status", push_status + "");
		
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				//成功
				if (base.getCode().equals("200"))
				{
				}
				else
				{
					// For non-200 replies, type "1" shows a toast, type "-1" shows a tip dialog,
					// and any other type is only logged.
					if (base.getType().equals("1"))
					{
						showToast(base.getMessage());
					}
					else if (base.getType().equals("-1"))
					{
						showTipDialog(base.getMessage(), R.string.bt_tip);
					}
					else
					{
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			@Override
			public void onStart()
			{
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error)
			{
				// Transport failures are only logged; the switch is not rolled back to its
				// previous position.
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish()
			{
				closeProgressBar();
			}
		});
	}
	
	//检查更新
	private void checkUpdate()
	{
		String url = "https://api.service-host.example/user/version/check";

		// Stays an empty string if the package lookup throws, so the request is then sent with an
		// empty version.
		String vn = "";
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);  
			vn = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		AbRequestParams params = new AbRequestParams();
		params.put("version", vn);
		params.put("platform", "andriod");
		params.put("channel", "appstore");

		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				//成功
				if (base.getCode().equals("200"))
				{
					// The content field is a nested JSON string and is parsed once for each of the
					// four fields read from it.
					String description = JSON.parseObject(base.getContent()).getString("description");
					String downloadUrl = JSON.parseObject(base.getContent()).getString("downloadUrl");
					String version = JSON.parseObject(base.getContent()).getString("version");
					boolean isUpgrade = JSON.parseObject(base.getContent()).getBoolean("isUpgrade");
					// The same tip view set in onCreate is rewritten with the server's answer,
					// which overrides the value from the app-init data.
					TextView tv_update_tip = (TextView) ConfigAct.this.findViewById(R.id.config_update_tip);
					if(isUpgrade)
					{
						tv_update_tip.setText("有新版本 " + version);
						showUpdateAsk(description, downloadUrl, version);
					}
					else
					{
						tv_update_tip.setText("已经是最新版本了 ");
					}
				}
				else
				{
					if (base.getType().equals("1"))
					{
						showToast(base.getMessage());
					}
					else if (base.getType().equals("-1"))
					{
						showTipDialog(base.getMessage(), R.string.bt_tip);
					}
					else
					{
						WLog.d(TAG, "msg:" + base.getMessage());
					}
				}
			}

			@Override
			public void onStart()
			{
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error)
			{
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish()
			{
				closeProgressBar();
			}
		});
	}
	
	//显示更新提示窗口
	private void showUpdateAsk(String description, final String downloadUrl, String version)
	{
		// The dialog title combines the version and the description on two lines, for example
		// "最新新版本：2.1" followed by the release notes.
		View rootView = getLayoutInflater().inflate(R.layout.view_ask_dialog, null);
		TextView tv_title = (TextView) rootView.findViewById(R.id.ask_title);
		tv_title.setText("最新新版本：" + version + "\n" + description);
		Button bt_ok = (Button) rootView.findViewById(R.id.ask_ok);
		bt_ok.setText(R.string.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
				
				//使用DownloadManager下载
				DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);  
				// The URL comes from the server reply as-is; the download is saved in the public
				// Downloads folder as I_Bar.apk with the APK MIME type and is listed in the system
				// Downloads UI.
				Uri uri = Uri.parse(downloadUrl);  
				DownloadManager.Request request = new DownloadManager.Request(uri);  
				request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "I_Bar.apk");
				request.setDescription("I酒吧新版本下载");
				request.setMimeType("application/vnd.android.package-archive");
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);
				// enqueue returns at once with an id; the download itself runs inside the system
				// service, outside this activity.
				long downloadId = downloadManager.enqueue(request); 
				
				//把下载ID保存
				SharedPreferences downloadPrefs = ConfigAct.this.getSharedPreferences("downloadcomplete",MODE_PRIVATE);
				// The id is stored under the key spelled "refernece" in the "downloadcomplete"
				// preferences, so any reader has to use those exact names.
				downloadPrefs.edit().putLong("refernece", downloadId).commit();
			}
		});
		Button bt_cancel = (Button) rootView.findViewById(R.id.ask_cancel);
		bt_cancel.setText("取消");
		bt_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		showDialog(rootView);
	}
}
