/*
 * Shows the user's paged notification list, opens a matching screen for each tapped entry, and
 * lets the user clear every message after a confirmation dialog. Each resume reloads page 1 from
 * the server, and each pause asks the server to mark messages read. Pull-down resets to page 1 and
 * pull-up adds the next page until total_page is reached. All three requests post the client id
 * and parse a NormalRes envelope: code "200" means success, and otherwise type "1" shows a toast,
 * "-1" shows a tip dialog, and anything else is only logged.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.MessageAdp;
import com.hj.ibar.bean.MessageBean;
import com.hj.ibar.bean.res.MessageList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;

import java.util.ArrayList;

/**
 * Acts as its own listener for the title-bar buttons and for both pull-to-refresh gestures, so the
 * callbacks below all share the page and list fields declared further down.
 */
public class MessageAct extends WBaseAct implements OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithT(R.layout.act_message);
		setMainViewBackground(R.color.bg_regist_color);

		// A "PushReceiver" extra marks an activity opened from a push; both back paths then start
		// LoadingAct so the user does not leave the app with nothing underneath.
		if (getIntent().getStringExtra("PushReceiver") != null)
			pushReceiver = getIntent().getStringExtra("PushReceiver");

		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setRightButton(R.drawable.message_delete, this);
		titleBar.setTitleText("消息管理", 20, Color.WHITE);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.message_PullToRefreshView);
		lv_message = (ListView) mAbPullToRefreshView
				.findViewById(R.id.listView);
		lv_message.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 always opens MessageBAct, whatever data the adapter holds at that
				// position; other rows are routed by the message's biz_type.
				if (position == 0) {
					startActivity(new Intent(MessageAct.this,
							MessageBAct.class));
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
				} else {
					MessageBean message = (MessageBean) adapter.getItem(position);
					switch (message.getBiz_type()) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 7:
					case 8:
						// Types 1–4, 7 and 8 open the game detail screen and types 5 and 6 open
						// the message board; both pass biz_id as "bar_game_id".
						startActivity(new Intent(MessageAct.this,
								BarGameDetailAct.class).putExtra("bar_game_id",
								message.getBiz_id()));
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_null);
						break;
					case 5:
					case 6:
						startActivity(new Intent(MessageAct.this,
								MessageBoardAct.class).putExtra("bar_game_id",
								message.getBiz_id()));
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_null);
						break;
					// Any other type shows the message's image in a centred dialog; the downloader
					// is set to 360×360 with loading and error placeholders before display is
					// called.
					default:
						mAbImageDownloader.setWidth(360);
						mAbImageDownloader.setHeight(360);
						mAbImageDownloader
								.setLoadingImage(R.drawable.bar_game_img_loading);
						mAbImageDownloader
								.setErrorImage(R.drawable.bar_game_img_load_error);
						mAbImageDownloader
								.setNoImage(R.drawable.bar_game_img_load_error);
						ImageView imageView = new ImageView(MessageAct.this);
						imageView
								.setScaleType(ImageView.ScaleType.FIT_XY);
						mAbImageDownloader.display(imageView,
								message.getBiz_img_url());
						showDialogArMn(imageView, true, Gravity.CENTER);
						break;
					}
				}
			}
		});
		// 设置可下拉刷新
		mAbPullToRefreshView.setOnHeaderRefreshListener(MessageAct.this);
		// 设置可上拉刷新
		mAbPullToRefreshView.setOnFooterLoadListener(MessageAct.this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The adapter is created here but attached to the list only when page 1 data arrives, so
		// the list stays empty until the first successful load.
		adapter = new MessageAdp(this);
	}

	/**
	 * Reloading from page 1 on every resume means returning from a detail screen always shows a
	 * fresh first page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		getMessageList(page);
	}

	/**
	 * Sends read_type "1" each time the screen loses focus; the reply is checked only to surface
	 * errors.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		markMessagesRead();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// title bar left (back) button
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			// finish() comes first, then LoadingAct is started only for push-opened instances,
			// with the exit slide animation applied after both.
			if (pushReceiver != null && pushReceiver.equals("PushReceiver"))
				startActivity(new Intent(MessageAct.this, LoadingAct.class));
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		// title bar right (delete) button
		case WTitleBar.RIGHT_BUTTON_ID:
			// The confirm dialog calls cleanMessageList only from its OK button; both buttons
			// close the dialog first.
			View dialogView = getLayoutInflater().inflate(R.layout.view_ask_dialog,
					null);
			TextView askTitle = (TextView) dialogView.findViewById(R.id.ask_title);
			askTitle.setText("清空消息列表将无法还原");
			Button btOK = (Button) dialogView.findViewById(R.id.ask_ok);
			btOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
					cleanMessageList();
				}
			});
			Button btCancel = (Button) dialogView.findViewById(R.id.ask_cancel);
			btCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
				}
			});
			showDialog(dialogView);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with total_page 3 and page 2, page becomes 3 and is fetched; a later pull with
		// page 3 only stops the footer and shows the end tip. total_page is 0 until a load
		// succeeds, so pulling before then fetches nothing.
		if (page < total_page) {
			page += 1;
			getMessageList(page);
		} else {
			mAbPullToRefreshView.onFooterLoadFinish();
			showToast(R.string.tip_bar_game_end);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		getMessageList(page);
	}

	private ListView lv_message;
	private MessageAdp adapter;
	private AbPullToRefreshView mAbPullToRefreshView;

	private String pushReceiver;
	private MessageList messageList;
	/**
	 * total_page comes from the latest successful list response; page is the last page requested,
	 * and count is the number of unread messages seen since the last page-1 load.
	 */
	private int total_page;
	private int page = 1;
	private int count = 0;

	/**
	 * The page parameter shadows the field; the callbacks test this argument, so a page-1 reply
	 * always replaces the list even if the field has changed in the meantime.
	 */
	private void getMessageList(final int page) {
		String url = "http://client.api.example//message/notification/listV_1_5_0";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("page", page + "");
		params.put("page_size", LData.PAGE_SIZE + "");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFinish() {
				closeProgressBar();
				// Both the header and footer indicators are stopped whichever gesture started the
				// request, and on failure too.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content, NormalRes.class);
				// A null notification_list leaves the adapter and unread count unchanged, though
				// total_page and the invite count are still updated.
				if (res.getCode().equals("200")) {
					messageList = JSON.parseObject(res.getContent(), MessageList.class);
					total_page = messageList.getTotal_page();
					adapter.setGame_invite_messsion_count(messageList
							.getGame_invite_messsion_count());
					ArrayList<MessageBean> list = messageList.getNotification_list();
					if (list != null) {
						if (1 == page) {
							// Page 1 resets the unread count and replaces the adapter's rows;
							// later pages append, so counts add up, e.g. 2 unread on page 1 plus 1
							// on page 2 gives 3.
							count = 0;
							adapter.initList(list);
							lv_message.setAdapter(adapter);
						} else
							adapter.addList(list);

						// count unread messages
						for (MessageBean m : list)
							if (m.getStatus() == 0)
								count++;
						// Sets the app-wide message flag when any unread message is found; this
						// code never sets it back.
						if (count > 0 && LData.APP_INIT != null)
							LData.APP_INIT.setIs_message("1");
					}
				} else if (res.getType().equals("1"))
					showToast(res.getMessage());
				else if (res.getType().equals("-1"))
					showTipDialog(res.getMessage(), R.string.bt_tip);
				else
					WLog.d(TAG, "msg:" + res.getMessage());
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}
		});
	}

	private void markMessagesRead() {
		String url = "http://client.api.example//message/notification/readV_1_5_0";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("read_type", "1");
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content, NormalRes.class);
				// Success needs no handling here; only error envelopes are reported to the user.
				if (!res.getCode().equals("200")) {
					if (res.getType().equals("1"))
						showToast(res.getMessage());
					else if (res.getType().equals("-1"))
						showTipDialog(res.getMessage(), R.string.bt_tip);
					else
						WLog.d(TAG, "msg:" + res.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}
		});
	}

	/**
	 * Deletes every message on the server, then reloads from page 1 on success so the emptied list
	 * comes from the server reply.
	 */
	private void cleanMessageList() {
		String url = "http://client.api.example/message/notification/deleteAll";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		WLog.d(TAG, "req:" + params.toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes res = JSON.parseObject(content, NormalRes.class);
				if (res.getCode().equals("200")) {
					page = 1;
					getMessageList(page);
				} else if (res.getType().equals("1"))
					showToast(res.getMessage());
				else if (res.getType().equals("-1"))
					showTipDialog(res.getMessage(), R.string.bt_tip);
				else
					WLog.d(TAG, "msg:" + res.getMessage());
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts LoadingAct for push-opened instances before the default back handling runs, which
	 * lets the back key close this screen as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& pushReceiver != null
				&& pushReceiver.equals("PushReceiver"))
			startActivity(new Intent(MessageAct.this, LoadingAct.class));
		return super.onKeyDown(keyCode, event);
	}

}
