/*
 * Binds order records to view_order_item rows. The host sets the list with initList, can append
 * with addList or empty it with clearList, and gets button taps through the listener passed to the
 * constructor. Each getView rewrites the whole row: name, date and time, a logo from the
 * activity's shared image downloader, up to three goods lines, status, price and waiter. It then
 * shows only the buttons that fit the status and rewires them to this row's order id.
 */
package com.hj.ibar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.OrderBean;
import com.hj.ibar.utils.AbDateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderAdp extends BaseAdapter {
	/**
	 * Set only by initList, while getCount and getItem read it directly, so initList must run
	 * before the adapter is attached.
	 */
	private ArrayList<OrderBean> list;
	private WBaseAct mAct = null;

	public OrderAdp(WBaseAct act, OrderListPayListener listener) {
		this.mAct = act;
		this.listener = listener;
	}

	/**
	 * Keeps the caller's list reference and does not call notifyDataSetChanged, so the host must
	 * attach or refresh the adapter afterwards.
	 */
	public void initList(ArrayList<OrderBean> list) {
		this.list = list;
	}

	/**
	 * Appends to the list set by initList and refreshes once for the whole batch.
	 */
	public void addList(ArrayList<OrderBean> list) {
		for (OrderBean item : list) {
			this.list.add(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does nothing while no list is set. Otherwise it empties the shared list in place, so the
	 * caller's list is emptied too.
	 */
	public void clearList() {
		if (this.list != null) {
			this.list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row still holds the previous order's texts and visibilities, which is why
		// every field below is rewritten or reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_order_item, parent, false);
		}
		final OrderBean item = list.get(position);

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.order_item_id);
		tv_name.setText(item.getBar_name());

		TextView tv_date = (TextView) convertView
				.findViewById(R.id.order_item_date);
		tv_date.setText(AbDateUtil.getStringByFormat(item.getCreate_time(),
				"yyyy.MM.dd"));

		TextView tv_time = (TextView) convertView
				.findViewById(R.id.order_item_hour);
		tv_time.setText(AbDateUtil.getStringByFormat(item.getCreate_time(),
				"HH:mm"));

		ImageView iv_bar = (ImageView) convertView
				.findViewById(R.id.order_item_img);
		// The downloader belongs to the activity and other adapters change its settings, so size
		// and placeholders are set again just before each display; logos are requested at 170 by
		// 170.
		mAct.mAbImageDownloader.setWidth(170);
		mAct.mAbImageDownloader.setHeight(170);
		mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.display(iv_bar, item.getImg_logo());

		View product1 = convertView.findViewById(R.id.order_item_product_1);
		View product2 = convertView.findViewById(R.id.order_item_product_2);
		View product3 = convertView.findViewById(R.id.order_item_product_3);
		// All goods slots are hidden first so a recycled row does not keep slots from an order
		// with more goods.
		product1.setVisibility(View.GONE);
		product2.setVisibility(View.GONE);
		product3.setVisibility(View.GONE);

		ArrayList<OrderBean.GoodBean> goods = item.getGoods_list();
		TextView tv_good_name;
		TextView tv_num ;
		if (goods != null) {
			for (int i = 0; i < goods.size(); i++) {
				OrderBean.GoodBean goodItem = goods.get(i);
				// Only indexes 0 to 2 have slots, so a fourth or later good is not shown. A
				// quantity of 2 reads "x2".
				switch (i) {
				case 0:
					tv_good_name = (TextView) convertView
							.findViewById(R.id.order_item_product_1_name);
					tv_good_name.setText(goodItem.getName());
					tv_num = (TextView) convertView
							.findViewById(R.id.order_item_product_1_num);
					tv_num.setText("x" + goodItem.getNumber());
					product1.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_good_name = (TextView) convertView
							.findViewById(R.id.order_item_product_2_name);
					tv_good_name.setText(goodItem.getName());
					tv_num = (TextView) convertView
							.findViewById(R.id.order_item_product_2_num);
					tv_num.setText("x" + goodItem.getNumber());
					product2.setVisibility(View.VISIBLE);
					break;
				case 2:
					tv_good_name = (TextView) convertView
							.findViewById(R.id.order_item_product_3_name);
					tv_good_name.setText(goodItem.getName());
					tv_num = (TextView) convertView
							.findViewById(R.id.order_item_product_3_num);
					tv_num.setText("x" + goodItem.getNumber());
					product3.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		TextView tv_status = (TextView) convertView
				.findViewById(R.id.order_item_state);
		// Codes 0 to 4 map to awaiting payment, awaiting delivery, completed, cancelled and in
		// delivery; other codes set no text.
		switch (item.getStatus()) {
		case 0:
			tv_status.setText("待付款");
			break;
		case 1:
			tv_status.setText("待送酒");
			break;
		case 2:
			tv_status.setText("已完成");
			break;
		case 3:
			tv_status.setText("已取消");
			break;
		case 4:
			tv_status.setText("配送中");
			break;
		default:
			break;
		}

		TextView tv_price = (TextView) convertView
				.findViewById(R.id.order_item_count);
		// Always two decimals: 5 shows "5.00" and 0.5 shows "0.50".
		tv_price.setText("" + new DecimalFormat("#0.00").format(item.getPrice()));

		//服务员
		TextView tv_service = (TextView) convertView.findViewById(R.id.order_item_service);
		tv_service.setText(item.getWaiter_name()+"");
		TextView tv_service_label=(TextView)convertView.findViewById(R.id.service);

		TextView bt_pay = (TextView) convertView
				.findViewById(R.id.order_item_pay_button);
		TextView bt_call = (TextView) convertView
				.findViewById(R.id.order_item_call_button);
		TextView bt_cancel_pay = (TextView) convertView
				.findViewById(R.id.order_item_cancel_pay_button);
		TextView bt_cancel_order = (TextView) convertView
				.findViewById(R.id.order_item_cancel_order_button);

		// Every button is hidden and the waiter line shown first, so the switch below only turns
		// on what differs for each status.
		bt_pay.setVisibility(View.GONE);
		bt_call.setVisibility(View.GONE);
		bt_cancel_pay.setVisibility(View.GONE);
		bt_cancel_order.setVisibility(View.GONE);
		tv_service.setVisibility(View.VISIBLE);
		tv_service_label.setVisibility(View.VISIBLE);
		
		// Status 0 offers pay and cancel-payment, and status 1 offers call and cancel-order. In
		// both cases the waiter line goes INVISIBLE, which keeps its space, so the row height
		// stays the same.
		switch (item.getStatus()) {
		case 0:
			bt_pay.setVisibility(View.VISIBLE);
			bt_cancel_pay.setVisibility(View.VISIBLE);
			tv_service.setVisibility(View.INVISIBLE);
			tv_service_label.setVisibility(View.INVISIBLE);
			break;
		case 1:
			bt_call.setVisibility(View.VISIBLE);
			bt_cancel_order.setVisibility(View.VISIBLE);
			tv_service.setVisibility(View.INVISIBLE);
			tv_service_label.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		// The handlers are reassigned on every bind so they capture this row's item. Each one does
		// nothing when no listener was given.
		bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnItemCallListener(item.getOrder_id());
				}
			}
		});
		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnItemPayListener(item.getOrder_id());
				}
			}
		});
		bt_cancel_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnItemCancelPayListener(item.getOrder_id());
				}
			}
		});
		bt_cancel_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnItemCancelListener(item.getOrder_id());
				}
			}
		});

		return convertView;
	}

	/**
	 * The host implements these; each callback receives the order id of the tapped row.
	 */
	public interface OrderListPayListener {
		public void OnItemCallListener(int order_id);
		public void OnItemCancelPayListener(int order_id);

		public void OnItemPayListener(int order_id);

		public void OnItemCancelListener(int order_id);
	}

	private OrderListPayListener listener;
}
