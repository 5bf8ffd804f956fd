/*
 * Shows a paged list of game invitation notifications fetched from the server, where a header pull
 * reloads page 1 and a footer pull loads the next page while more pages remain. Tapping an item
 * routes by its biz_type to a game detail screen, a message board screen or an image dialog. The
 * adapter reports taps on an item's operation, and status 3 triggers a join request that flips the
 * item to status 4 on success. The title's right button confirms, then posts a delete request and
 * reloads page 1. Each onPause posts a request that marks the invitations read.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.MessageBAdp;
import com.hj.ibar.adapter.MessageBAdp.onOperationStatusListener;
import com.hj.ibar.bean.MessageBean;
import com.hj.ibar.bean.res.MessageList;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;

/**
 * 活动邀请
 */
public class MessageBAct extends WBaseAct implements OnClickListener,
		OnHeaderRefreshListener, OnFooterLoadListener
{

	private ListView lv_message;
	private MessageBAdp adapter;
	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * Holds the latest parsed response; only its total page count and notification list are read.
	 */
	protected MessageList messageList;
	/**
	 * Last page requested: starts at 1, grows by one per footer load, and is reset to 1 by header
	 * refresh and after clearing.
	 */
	private int page = 1;
	/**
	 * total_page comes from the latest successful response; count tallies unread items (status 0)
	 * over all pages loaded since the last page-1 load.
	 */
	protected int total_page, count;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setViewWithT(R.layout.act_message_b);
		setMainViewBackground(R.color.bg_regist_color);

		WTitleBar titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		// Both title buttons share this activity as listener, and onClick tells them apart by
		// WTitleBar's button ids.
		titleBar.setRightButton(R.drawable.message_delete, this);
		titleBar.setTitleText("酒局邀请", 20, Color.WHITE);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.message_PullToRefreshView);
		lv_message = (ListView) mAbPullToRefreshView
				.findViewById(R.id.listView_b);
		// 设置监听器
		lv_message.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 消息列表item监听
				MessageBean message = (MessageBean) adapter.getItem(position);

				// The biz_type picks the target screen: 1–4, 7 and 8 open the game detail, 5 and 6
				// open the message board, and both pass biz_id under the same "bar_game_id" key.
				switch (message.getBiz_type())
				{
				case 1:
				case 2:
				case 3:
				case 4:
				case 7:
				case 8:
					Intent it = new Intent(MessageBAct.this,
							BarGameDetailAct.class);
					it.putExtra("bar_game_id", message.getBiz_id());
					startActivity(it);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
					break;
				case 5:
				case 6:
					Intent i = new Intent(MessageBAct.this,
							MessageBoardAct.class);
					i.putExtra("bar_game_id", message.getBiz_id());
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
					break;
				// Any other biz_type shows the item's image; the shared downloader's size and
				// placeholder images are set again on each tap before display.
				default:// 查看图片
					mAbImageDownloader.setWidth(360);
					mAbImageDownloader.setHeight(360);
					mAbImageDownloader
							.setLoadingImage(R.drawable.bar_game_img_loading);
					mAbImageDownloader
							.setErrorImage(R.drawable.bar_game_img_load_error);
					mAbImageDownloader
							.setNoImage(R.drawable.bar_game_img_load_error);

					ImageView img = new ImageView(MessageBAct.this);
					img.setScaleType(ScaleType.FIT_XY);
					mAbImageDownloader.display(img, message.getBiz_img_url());
					showDialogArMn(img, true, Gravity.CENTER);

					break;
				}

			}
		});
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The adapter exists before the first request, but it is attached to the list view only
		// when a page-1 response succeeds.
		adapter = new MessageBAdp(this);

		// Runs asynchronously, so the list stays empty until the response arrives.
		getMessageList(page);
		adapter.setOperationStatusListener(new onOperationStatusListener()
		{

			@Override
			public void onOperationStatus(ArrayList<MessageBean> list,
					int position)
			{
				// Only operation status 3 sends a join request; taps reported with any other
				// status do nothing.
				if (list.get(position).getOperation_status() == 3)
				{
					MessageBean message = list.get(position);
					signUp(message.getGame_id(), list, position);
				}

			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs on every pause, including when another screen opens on top, so opening a detail
		// screen also marks the list read.
		markMessagesRead();
	}

	/**
	 * Posts the page number and page size; a page-1 result replaces the adapter's items and
	 * re-attaches the adapter, while later pages are appended. The page number is captured as a
	 * parameter, so the response is handled as the page that was asked for, even if the field has
	 * changed since.
	 */
	private void getMessageList(final int pageNum)
	{
		// 获取消息列表
		final String url = "http://server.example//message/notification/game/invite/list";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("page", pageNum + "");
		params.put("page_size", LData.PAGE_SIZE + "");

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// Only code "200" updates the list; otherwise type "1" shows a toast, type "-1"
				// shows a tip dialog and anything else is only logged.
				if (base.getCode().equals("200"))
				{
					messageList = JSON.parseObject(base.getContent(), MessageList.class);
					total_page = messageList.getTotal_page();
					ArrayList<MessageBean> list = messageList.getNotification_list();
					// A null list leaves the adapter and the unread count unchanged, though
					// total_page has already been updated.
					if (list != null)
					{
						if (1 == pageNum)
						{
							// Reset only on page 1 so unread counts add up across appended pages:
							// 2 unread on page 1 and 1 on page 2 give 3.
							count = 0;
							adapter.initList(list);
							lv_message.setAdapter(adapter);

						}
						else
						{
							adapter.addList(list);
						}
						for (MessageBean messageBean : list)
						{
							if (messageBean.getStatus() == 0)
							{
								count++;
							}
						}
						// Sets the app-wide message flag to "1" when any unread item is seen;
						// nothing here sets it back.
						if (count > 0 && LData.APP_INIT != null)
						{
							LData.APP_INIT.setIs_message("1");
						}

					}

				}
				else if (base.getType().equals("1"))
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
				// Both header and footer animations are ended on every finish, success or failure,
				// since either pull may have started the request.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{// 加载更多
		// With page 2 and total_page 3 this requests page 3; at page 3 it shows the end toast
		// instead. Before the first response total_page is 0, so a footer pull then reports the
		// end.
		if (page < total_page)
		{
			page++;
			getMessageList(page);
		}
		else
		{
			// No request is sent on this path, so no onFinish will stop the footer animation; it
			// has to be stopped here.
			mAbPullToRefreshView.onFooterLoadFinish();
			showToast(R.string.tip_bar_game_end);
		}

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{// header刷新
		// Resetting the counter here means later footer loads continue from page 2.
		page = 1;
		getMessageList(page);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case WTitleBar.LEFT_BUTTON_ID:// 返回
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case WTitleBar.RIGHT_BUTTON_ID:// 清空消息列表
			// Builds a confirmation dialog; OK closes it before the clearing request starts, and
			// Cancel only closes it.
			View view = getLayoutInflater().inflate(R.layout.view_ask_dialog,
					null);

			TextView tv_title = (TextView) view.findViewById(R.id.ask_title);
			TextView tv_heading = (TextView) view.findViewById(R.id.tv_title);
			tv_heading.setVisibility(View.VISIBLE);
			tv_title.setText("清空消息列表将无法还原");
			Button bt_ok = (Button) view.findViewById(R.id.ask_ok);
			bt_ok.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					closeDialog();
					cleanMessageList();
				}
			});
			Button bt_cancel = (Button) view.findViewById(R.id.ask_cancel);
			bt_cancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					closeDialog();
				}
			});
			showDialog(view);
			break;
		}

	}

	/**
	 * Sends read_type "2" for this client; success needs no action, and onStart/onFinish are
	 * empty, so no progress bar appears while the screen pauses.
	 */
	private void markMessagesRead()
	{
		// 修改消息列表状态
		final String url = "http://server.example//message/notification/readV_1_5_0";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("read_type", "2");

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200"))
				{}
				else if (base.getType().equals("1"))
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

			@Override
			public void onStart()
			{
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
			}
		});
	}

	/**
	 * Posts a delete request for this client; on success it reloads page 1, whose response
	 * replaces the adapter's items.
	 */
	private void cleanMessageList()
	{
		// 清空消息列表
		final String url = "http://server.example/message/notification/deleteAll";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				// Resetting page to 1 also restarts footer paging from the reloaded first page.
				if (base.getCode().equals("200"))
				{
					page = 1;
					getMessageList(page);
				}
				else if (base.getType().equals("1"))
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

	/**
	 * Sends a join request for game_id; the list and position are captured so the response updates
	 * the same item the adapter reported.
	 */
	public void signUp(String game_id, final ArrayList<MessageBean> list,
			final int position)
	{
		final String url = "http://server.example/game/user/join";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("game_id", game_id);

		WLog.d(TAG, "req:" + params.toString());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				WLog.d(TAG, "res:" + content);
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200"))
				{
					// The status is changed locally to 4 and the adapter redrawn, instead of
					// fetching the list again.
					list.get(position).setOperation_status(4);
					adapter.notifyDataSetChanged();
				}
				else if (base.getType().equals("1"))
				{
					showToast(base.getMessage());
				}
				else if (base.getType().equals("-1"))
				{
					showTipDialog(base.getMessage(), R.string.bt_tip);
					WLog.d(TAG, "msg:" + base.getMessage());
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

}
