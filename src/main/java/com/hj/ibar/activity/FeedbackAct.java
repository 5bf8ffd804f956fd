/*
 * Lets the user type feedback and send it from the title bar's save button. onClick checks that
 * the text is not empty, then feedback posts it with the current CLIENT_ID. The response handler
 * reports the result and closes the screen.
 */
package com.hj.ibar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;

/**
 * 反馈
 * 
 */
public class FeedbackAct extends WBaseAct implements View.OnClickListener
{
	private EditText et_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setViewWithT(R.layout.act_feedback);
		setMainViewBackground(R.color.bg_regist_color);

		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButtonWithText(R.string.bt_save, this);
		titleBar.setTitleText("反馈", 20, Color.WHITE);

		et_content = (EditText) findViewById(R.id.feedback_content);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The left button simply closes the screen, and anything typed is discarded.
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case WTitleBar.RIGHT_BUTTON_ID:
			String content = et_content.getText().toString();
			// TextUtils.isEmpty rejects null or zero-length text only, so text made only of spaces
			// is still sent.
			if(!TextUtils.isEmpty(content))
			{
				feedback(content);
			}
			else
			{
				showToast("请输入返回内容");
			}	
			break;
		default:
			break;
		}
	}
	
	//反馈
	private void feedback(String content)
	{
		String url = "http://api.service-host.example/user/suggest";

		AbRequestParams params = new AbRequestParams();
		// CLIENT_ID is sent as it is, which is null when no user is logged in.
		params.put("client_id", LData.CLIENT_ID);
		params.put("content", content);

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
					showToast("反馈成功");
				}
				else
				{
					// Error replies follow the same routing as elsewhere: type "1" shows a toast,
					// type "-1" shows a tip dialog, and anything else is logged.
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
				// Runs after both success and error replies, so a rejected submission still closes
				// the screen.
				FeedbackAct.this.finish();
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
				// A transport failure only logs and does not finish, so the typed text stays on
				// screen for another try.
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish()
			{
				closeProgressBar();
			}
		});
	}
}
