/*
 * Binds a list of bar game entries to rows of an Android list and turns row taps into server
 * requests. getView fills each row from a BarGameBean and sets the main action button's label from
 * the item's operation_status. The click handler then chooses an action by reading that label
 * back. Each request posts through the host activity's HTTP helper and shows the progress bar
 * while it runs. On a "200" code the handler changes the bean, and sometimes the adapter's list,
 * then calls notifyDataSetChanged so the rows are rebound from the updated data.
 */
package com.hj.ibar.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.activity.BarGameDetailAct;
import com.hj.ibar.activity.ChooseProductAct;
import com.hj.ibar.activity.LoginMainAct;
import com.hj.ibar.activity.ReleaseSuccessAct;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.ShoppingBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbDateUtil;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.utils.image.AbImageDownloader;
import com.hj.ibar.view.RoundImageView;

import java.util.ArrayList;

/**
 * List adapter for bar game rows; it owns no list of its own and works on the one handed to
 * initList.
 */
public class BarGameAdp extends BaseAdapter {
	/**
	 * Host activity used to inflate dialogs, start screens, show the progress bar and toasts, and
	 * post requests through its mAbHttpUtil.
	 */
	private WBaseAct mAct = null;
	/**
	 * Set only by initList; getCount, getItem, getView, addList and delete all assume it is
	 * non-null.
	 */
	private ArrayList<BarGameBean> list;
	/**
	 * Notified from delete when a successful delete leaves the list empty; may be null.
	 */
	private OnBarGameItemListener listener;

	public BarGameAdp(WBaseAct act, OnBarGameItemListener listener) {
		mAct = act;
		this.listener = listener;
	}

	/**
	 * Keeps the caller's list by reference and does not notify, so the caller must refresh the
	 * view itself; later addList and delete calls change the caller's list too.
	 */
	public void initList(ArrayList<BarGameBean> list) {
		this.list = list;
	}

	/**
	 * Appends each bean in order to the list given to initList, then refreshes once after all are
	 * added.
	 */
	public void addList(ArrayList<BarGameBean> list) {
		for (BarGameBean bean : list) {
			this.list.add(bean);
		}

		notifyDataSetChanged();
	}

	/**
	 * Does nothing when initList has not been called yet; otherwise empties the shared list and
	 * refreshes.
	 */
	public void clearList() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Row count is the size of the list given to initList, which must have been called before
		// the adapter is attached.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when delete removes an earlier row.
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView tv_user_name, tv_people, tv_bar_game_name, tv_bar_game_time, bar_game_distance,
				tv_bar_game_address, bt_share, bt_all;
		RoundImageView iv_user_icon;
		ImageView iv_pay_type, iv_bar_game, bar_gamelist_private;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated against the parent without attaching it, and its views are
		// looked up once; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_bar_game_item,
					parent, false);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.bar_game_user_name);
			holder.iv_pay_type = (ImageView) convertView
					.findViewById(R.id.bar_game_pay_type);
			holder.iv_user_icon = (RoundImageView) convertView
					.findViewById(R.id.bar_game_user_icon);
			holder.tv_people = (TextView) convertView
					.findViewById(R.id.bar_game_people);
			holder.iv_bar_game = (ImageView) convertView
					.findViewById(R.id.bar_game_img);
			holder.tv_bar_game_time = (TextView) convertView
					.findViewById(R.id.bar_game_time);
			holder.tv_bar_game_name = (TextView) convertView
					.findViewById(R.id.bar_game_name);
			holder.tv_bar_game_address = (TextView) convertView
					.findViewById(R.id.bar_game_address);
			holder.bar_game_distance = (TextView) convertView
					.findViewById(R.id.bar_game_distance);
			holder.bt_share = (TextView) convertView
					.findViewById(R.id.bar_game_share_button);
			holder.bt_all = (TextView) convertView
					.findViewById(R.id.bar_game_all_button);
			holder.bar_gamelist_private = (ImageView) convertView
					.findViewById(R.id.bar_gamelist_private);
			// The holder must be stored before the row is reused, because the else branch casts
			// getTag back to a ViewHolder.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every listener below is created again on each bind and captures this item, so a recycled
		// row acts on the item it was last bound to.
		final BarGameBean item = list.get(position);

		holder.tv_user_name.setText(item.getUser_name());
		// pay_way 1 selects one pay icon; every other value, including 0, falls back to the second
		// one.
		if (1 == item.getPay_way()) {
			holder.iv_pay_type.setImageResource(R.drawable.bar_game_pay_myself);
		} else {
			holder.iv_pay_type.setImageResource(R.drawable.bar_game_pay_aa);
		}
		//用户头像
		AbImageDownloader iconDownloader = new AbImageDownloader(
				((WBaseAct) mAct).getApplicationContext());
		iconDownloader.setType(1);
		// The avatar is loaded at 90 by 90, and one placeholder drawable covers the loading, error
		// and no-URL states.
		iconDownloader.setWidth(90);
		iconDownloader.setHeight(90);
		iconDownloader.setLoadingImage(R.drawable.boy_icon_small);
		iconDownloader.setErrorImage(R.drawable.boy_icon_small);
		iconDownloader.setNoImage(R.drawable.boy_icon_small);
		iconDownloader.display(holder.iv_user_icon, item.getUser_img_url());
		
		// Shows joined and total as "joined/total"; for example, 3 joined of 10 gives "3/10".
		holder.tv_people.setText(new StringBuilder(String.valueOf(item
				.getJoin_people())).append("/").append(item.getPeople())
				.toString());
		// The bean keeps references to this row's people text and action button so the request
		// callbacks can update them directly.
		item.setTv_people(holder.tv_people);
		item.setBt_all(holder.bt_all);
		
		// Tapping the game image opens the detail screen with the game id and a slide-in
		// animation.
		holder.iv_bar_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAct.startActivity(new Intent(mAct, BarGameDetailAct.class)
						.putExtra("bar_game_id", item.getId()));
				mAct.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_null);
			}
		});
		
		// Uses the app-wide LData width and height; a missing or failed image both show the
		// load-error drawable.
		AbImageDownloader imgDownloader = new AbImageDownloader(
				((WBaseAct) mAct).getApplicationContext());
		imgDownloader.setType(1);
		imgDownloader.setWidth(LData.WIDTH);
		imgDownloader.setHeight(LData.HEIGHT);
		imgDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		imgDownloader
				.setErrorImage(R.drawable.bar_game_img_load_error);
		imgDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		imgDownloader.display(holder.iv_bar_game, item.getImg_url());

		// Formats begin_time with AbDateUtil; for example, a start at 20:05 on a given day shows
		// as year.month.day 20:05.
		holder.tv_bar_game_time
				.setText(AbDateUtil.getStringByFormat(item.getBegin_time(),
						"yyyy.MM.dd HH:mm"));
		holder.tv_bar_game_name.setText(item.getTitle());
		// Names longer than 5 characters are cut to their first half plus "..."; an 8-character
		// name shows its first 4 characters and "...". The inner check holds whenever the outer
		// one does, since the length is then at least 6.
		if (item.getBar_name().length() > 5) {
			if (item.getBar_name().length() / 2 > 0) {
				holder.tv_bar_game_address.setText(new StringBuilder(String
						.valueOf(item.getBar_name().substring(
								0,
								item.getBar_name().length() / 2))).append("...")
						.toString());
			}
		} else {
			holder.tv_bar_game_address.setText(item.getBar_name());
		}
		holder.bar_game_distance.setText(item.getDistance());

		// Stores the game type on the private-marker view as its tag.
		holder.bar_gamelist_private.setTag(item.getType());

		// The click handler needs a final reference to read the button's label at click time.
		final ViewHolder clickHolder = holder;
		// Dispatches on the label text, not on operation_status, so this branch must stay in step
		// with the label mapping further down. The label is read when the click happens, which is
		// why attaching the listener before the label is set still works.
		holder.bt_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickHolder.bt_all.getText().equals("报名")) {
					// Signing up needs a client id; without one the login screen opens instead.
					if (LData.CLIENT_ID != null) {
						signUp(item);
					} else {					
						mAct.startActivity(new Intent(mAct, LoginMainAct.class));
						mAct.overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_null);
					}

				} else if (clickHolder.bt_all.getText().equals("已报名")) {
					unSignUp(item);

				} else if (clickHolder.bt_all.getText().equals("删除")) {
					showDeleteAsk(item);

				} else if (clickHolder.bt_all.getText().equals("点酒")) {
					getInit(item.getBar_id());

				} else if (clickHolder.bt_all.getText().equals("已完成")) {
					// finished games take no action

				} else if (clickHolder.bt_all.getText().equals("接受")) {
					accept(item);

				} else if (clickHolder.bt_all.getText().equals("已接受")) {
					unAccept(item);

				}
			}
		});
		// Sharing opens the release screen for this game with show_text false, or the login screen
		// when no client id is set.
		holder.bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LData.CLIENT_ID != null) {
					mAct.startActivity(new Intent(mAct, ReleaseSuccessAct.class)
							.putExtra("game_id", item.getId()).putExtra(
									"show_text", false));
					mAct.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
				} else {
					mAct.startActivity(new Intent(mAct, LoginMainAct.class));
					mAct.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
				}
			}
		});

		// Maps each status to a label and background: 1 to 7 in order are sign-up, signed-up,
		// delete, order-drinks, finished, accept and accepted. Statuses 2, 5 and 7 use the pressed
		// background. Any other status sets neither the label nor the background.
		if (item.getOperation_status().equals("1")) {
			holder.bt_all.setText("报名");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg);
		} else if (item.getOperation_status().equals("2")) {
			holder.bt_all.setText("已报名");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg_pressed);
		} else if (item.getOperation_status().equals("3")) {
			holder.bt_all.setText("删除");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg);
		} else if (item.getOperation_status().equals("4")) {
			holder.bt_all.setText("点酒");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg);
		} else if (item.getOperation_status().equals("5")) {
			holder.bt_all.setText("已完成");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg_pressed);
		} else if (item.getOperation_status().equals("6")) {//接受
			holder.bt_all.setText("接受");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg);
		} else if (item.getOperation_status().equals("7")) {
			holder.bt_all.setText("已接受");
			holder.bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg_pressed);
		}

		// Only type 2 shows the private marker; GONE in every other case keeps recycled rows from
		// showing it.
		if (item.getType() == 2) {
			holder.bar_gamelist_private.setVisibility(View.VISIBLE);
		} else {
			holder.bar_gamelist_private.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Lets the host react when deleting the last game leaves the adapter empty.
	 */
	public interface OnBarGameItemListener {
		public void onBarGameNull();
	}

	/**
	 * Asks to confirm a delete. When nobody has joined, it deletes at once without a message;
	 * otherwise it opens a second dialog to choose a message for the people who joined.
	 */
	private void showDeleteAsk(final BarGameBean item) {
		View view = mAct.getLayoutInflater().inflate(R.layout.view_ask_dialog,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.ask_title);
		tv_title.setText(R.string.tip_delete_ask_title_2);

		Button bt_ok = (Button) view.findViewById(R.id.ask_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first dialog is closed before the next step, so only one of the host's
				// dialogs is open at a time.
				if (item.getJoin_people() > 0) {
					mAct.closeDialog();
					showDeleteAskWithMessage(item);
				} else {
					mAct.closeDialog();
					delete(item.getId(), null, item);
				}
			}
		});

		Button bt_cancel = (Button) view.findViewById(R.id.ask_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAct.closeDialog();
			}
		});

		mAct.showDialog(view);
	}

	/**
	 * Offers three preset reply buttons. Whichever one is tapped sends its own label as the delete
	 * message.
	 */
	private void showDeleteAskWithMessage(final BarGameBean item) {
		View view = mAct.getLayoutInflater().inflate(
				R.layout.view_delete_ask_message, null);

		Button bt_1 = (Button) view.findViewById(R.id.delete_ask_1);
		bt_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAct.closeDialog();
				Button b = (Button) v;
				// The message comes from the button's displayed text, so changing those labels
				// changes what is sent to the server.
				delete(item.getId(), b.getText().toString(), item);
			}
		});

		Button bt_2 = (Button) view.findViewById(R.id.delete_ask_2);
		bt_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAct.closeDialog();
				Button b = (Button) v;
				delete(item.getId(), b.getText().toString(), item);
			}
		});

		Button bt_3 = (Button) view.findViewById(R.id.delete_ask_3);
		bt_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAct.closeDialog();
				Button b = (Button) v;
				delete(item.getId(), b.getText().toString(), item);
			}
		});

		Button bt_cancel = (Button) view.findViewById(R.id.delete_ask_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAct.closeDialog();
			}
		});

		mAct.showDialog(view);
	}

	/**
	 * Posts a join request for this game. On a "200" code it marks the item as signed up (status
	 * 2) and raises its joined count by one.
	 */
	private void signUp(final BarGameBean item) {
		String url = "https://client.app-server.example/game/user/join";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		// The game id is sent as its decimal string form.
		params.put("game_id", new StringBuilder(String.valueOf(item.getId())).toString());
		WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				((WBaseAct) mAct).showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(((WBaseAct) mAct).TAG, "res:" + content);

				// A "200" code means success. Otherwise type "1" shows the message as a toast,
				// type "-1" shows it in a tip dialog, and any other type is only logged.
				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					item.setOperation_status("2");

					// Updates the stored row views at once; the later notifyDataSetChanged rebinds
					// the same values from the bean.
					TextView bt_all = item.getBt_all();
					bt_all.setText("已报名");
					bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg_pressed);

					// The text uses the count plus one before the field is updated; for example,
					// 3/10 becomes 4/10.
					TextView tv_people = item.getTv_people();
					tv_people.setText(new StringBuilder(String
							.valueOf(item.getJoin_people() + 1))
							.append("/").append(item.getPeople()).toString());
					// The count is raised after the text is built, so the two steps must stay in
					// this order or the count would be added twice.
					item.setJoin_people(item.getJoin_people() + 1);
					// Rebinding relies on the updated operation_status and join_people, since
					// getView rebuilds both the label and the count from them.
					notifyDataSetChanged();
				} else if (base.getType().equals("1")) {
					((WBaseAct) mAct).showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					((WBaseAct) mAct).showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(((WBaseAct) mAct).TAG, "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
				((WBaseAct) mAct).closeProgressBar();
			}
		});
	}

	/**
	 * Uses the same join request as signUp, but on success it moves the invite from status 6 to
	 * accepted (7) and raises the joined count by one.
	 */
	private void accept(final BarGameBean item) {
		String url = "https://client.app-server.example/game/user/join";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("game_id", new StringBuilder(String.valueOf(item.getId()))
				.toString());
		WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				((WBaseAct) mAct).showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(((WBaseAct) mAct).TAG, "res:" + content);

				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// Status 7 maps back to the accepted label in getView, which the click handler
					// then routes to unAccept.
					item.setOperation_status("7");

					TextView bt_all = item.getBt_all();
					bt_all.setText("已接受");
					bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg_pressed);

					TextView tv_people = item.getTv_people();
					tv_people.setText(new StringBuilder(String
							.valueOf(item.getJoin_people() + 1))
							.append("/").append(item.getPeople()).toString());
					item.setJoin_people(item.getJoin_people() + 1);
					notifyDataSetChanged();
				} else if (base.getType().equals("1")) {
					((WBaseAct) mAct).showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					((WBaseAct) mAct).showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(((WBaseAct) mAct).TAG, "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
				((WBaseAct) mAct).closeProgressBar();
			}
		});
	}

	/**
	 * Posts a cancel request. On success it returns the item to sign-up (status 1) and lowers the
	 * joined count by one; for example, 4/10 becomes 3/10.
	 */
	private void unSignUp(final BarGameBean item) {
		String url = "https://client.app-server.example/game/user/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("game_id", new StringBuilder(String.valueOf(item.getId()))
				.toString());
		WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				((WBaseAct) mAct).showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(((WBaseAct) mAct).TAG, "res:" + content);

				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// Status 1 maps back to the sign-up label in getView, which the click handler
					// routes to signUp.
					item.setOperation_status("1");

					TextView bt_all = item.getBt_all();
					bt_all.setText("报名");
					bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg);

					TextView tv_people = item.getTv_people();
					tv_people.setText(new StringBuilder(String
							.valueOf(item.getJoin_people() - 1))
							.append("/").append(item.getPeople()).toString());
					item.setJoin_people(item.getJoin_people() - 1);
					notifyDataSetChanged();
				} else if (base.getType().equals("1")) {
					((WBaseAct) mAct).showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					((WBaseAct) mAct).showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(((WBaseAct) mAct).TAG, "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
				((WBaseAct) mAct).closeProgressBar();
			}
		});
	}

	/**
	 * Uses the same cancel request as unSignUp, but returns the invite to accept (status 6) and
	 * lowers the joined count by one.
	 */
	private void unAccept(final BarGameBean item) {
		String url = "https://client.app-server.example/game/user/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("game_id", new StringBuilder(String.valueOf(item.getId()))
				.toString());
		WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				((WBaseAct) mAct).showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(((WBaseAct) mAct).TAG, "res:" + content);

				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// Status 6 maps back to the accept label in getView, which the click handler
					// routes to accept.
					item.setOperation_status("6");

					TextView bt_all = item.getBt_all();
					bt_all.setText("接受");
					bt_all.setBackgroundResource(R.drawable.bt_game_invitate_bg);

					TextView tv_people = item.getTv_people();
					tv_people.setText(new StringBuilder(String
							.valueOf(item.getJoin_people() - 1))
							.append("/").append(item.getPeople()).toString());
					item.setJoin_people(item.getJoin_people() - 1);
					notifyDataSetChanged();
				} else if (base.getType().equals("1")) {
					((WBaseAct) mAct).showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					((WBaseAct) mAct).showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(((WBaseAct) mAct).TAG, "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
				((WBaseAct) mAct).closeProgressBar();
			}
		});
	}

	/**
	 * Cancels the whole game on the server. The game id comes in separately from the item that is
	 * removed from the list on success.
	 */
	private void delete(final int game_id, String msg, final BarGameBean item) {
		String url = "https://client.app-server.example/game/cancel";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("game_id", new StringBuilder(String.valueOf(game_id))
				.toString());
		// With a null message, as when nobody has joined, no message field is sent at all.
		if (msg != null) {
			params.put("message", msg);
		}

		WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				((WBaseAct) mAct).showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(((WBaseAct) mAct).TAG, "res:" + content);

				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// Removes the item by List.remove(Object), which relies on BarGameBean's
					// equals, then refreshes the rows.
					list.remove(item);
					notifyDataSetChanged();

					// Fires only when this delete leaves the list empty and a listener was given.
					if (listener != null && list.size() == 0) {
						listener.onBarGameNull();
					}
				} else if (base.getType().equals("1")) {
					((WBaseAct) mAct).showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					((WBaseAct) mAct).showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(((WBaseAct) mAct).TAG, "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
				((WBaseAct) mAct).closeProgressBar();
			}
		});
	}

	/**
	 * Fetches the goods list for the game's bar and opens the product chooser only when the server
	 * returns code "200".
	 */
	private void getInit(final int barId) {
		String url = "https://client.app-server.example/bar/goods/list/other";
		AbRequestParams params = new AbRequestParams();
		params.put("client_id", LData.CLIENT_ID);
		params.put("bar_id", new StringBuilder(String.valueOf(barId))
				.toString());
		WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());
		mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				((WBaseAct) mAct).showProgressBar();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(((WBaseAct) mAct).TAG, "res:" + content);

				NormalRes base = JSON.parseObject(content, NormalRes.class);
				if (base.getCode().equals("200")) {
					// The parsed goods are stored in the static LData.shoppingBean before the
					// chooser starts; only bar_id goes in the Intent.
					LData.shoppingBean = JSON.parseObject(base.getContent(),
							ShoppingBean.class);

					// Starting the chooser after the goods are stored keeps the same order as the
					// callback: parse and store first, then navigate.
					mAct.startActivity(new Intent(mAct, ChooseProductAct.class)
							.putExtra("bar_id", barId));
					mAct.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_null);
				} else if (base.getType().equals("1")) {
					((WBaseAct) mAct).showToast(base.getMessage());
				} else if (base.getType().equals("-1")) {
					((WBaseAct) mAct).showTipDialog(base.getMessage(),
							R.string.bt_tip);
				} else {
					WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(((WBaseAct) mAct).TAG, "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
				((WBaseAct) mAct).closeProgressBar();
			}
		});
	}
}
