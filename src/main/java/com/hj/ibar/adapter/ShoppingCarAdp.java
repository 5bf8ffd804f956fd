/*
 * Shows shopping-cart lines and lets the user change quantities, edit or delete them in place. The
 * quantity buttons change the bean and this row's own texts directly, then report each price
 * change to the listener. This lets the host keep a running total without a full refresh. The
 * isEdit flag swaps the plus and minus buttons for an edit button on every row. A delete tells the
 * listener, then removes the line from the shared list.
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
import com.hj.ibar.bean.ShoppingCarBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShoppingCarAdp extends BaseAdapter {
	private ArrayList<ShoppingCarBean> list;
	private WBaseAct mAct = null;
	/**
	 * Read only in getView. setEdit does not refresh, so the host must call notifyDataSetChanged
	 * after changing it.
	 */
	private boolean isEdit = false;

	public ShoppingCarAdp(WBaseAct act, OnShoppingCarItemListener listener) {
		this.mAct = act;
		this.listener = listener;
	}

	public void initList(ArrayList<ShoppingCarBean> list) {
		this.list = list;
	}

	/**
	 * Needs initList to have set a list, since it appends to that list in place.
	 */
	public void addList(ArrayList<ShoppingCarBean> list) {
		for (ShoppingCarBean item : list) {
			this.list.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_shopping_car_item, parent, false);
		}
		// A recycled row may still carry a scroll offset from its previous use, so it is scrolled
		// back to the origin before binding.
		convertView.scrollTo(0, 0);
		final ShoppingCarBean item = list.get(position);
		ImageView iv_bar = (ImageView) convertView
				.findViewById(R.id.product_img);
		mAct.mAbImageDownloader.setWidth(200);
		mAct.mAbImageDownloader.setHeight(250);
		mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.display(iv_bar, item.getImg_url());

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.product_name);
		tv_name.setText(item.getName());

		// 单价
		TextView tv_price = (TextView) convertView
				.findViewById(R.id.product_price);
		tv_price.setText("单价：" + item.getPrice() + "/" + item.getUnit_name());

		// 优惠信息
		TextView tv_save = (TextView) convertView
				.findViewById(R.id.product_save);
		tv_save.setText("优惠：" + item.getSale_description());

		final TextView tv_count = (TextView) convertView
				.findViewById(R.id.product_count);
		tv_count.setText(item.getNumber() + "");

		final TextView tv_all_price = (TextView) convertView
				.findViewById(R.id.product_price_count);
		// The subtotal is unit price times quantity with two decimals: price 12.5 and quantity 3
		// show "37.50".
		tv_all_price.setText(new DecimalFormat("#0.00").format(item.getPrice()
				* item.getNumber()));

		final TextView tv_cut = (TextView) convertView
				.findViewById(R.id.product_cut_button);
		// 自己定义的商品数量控制
		tv_cut.setEnabled(false);
		// Minus is enabled only above one, so the quantity cannot be lowered below 1 from this
		// row.
		if (item.getNumber() > 1) {
			tv_cut.setEnabled(true);
		}
		// Decrements the bean, redraws subtotal and count, and reports the negative unit price.
		// From 3 at 12.5 it shows 2 and "25.00", reports -12.5, and disables itself once the count
		// reaches 1.
		tv_cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = item.getNumber();
				item.setNumber(--num);
				tv_all_price.setText(new DecimalFormat("#0.00").format(item
						.getPrice() * item.getNumber()));
				tv_count.setText(item.getNumber() + "");
				// 加减购物车的商品数量改变
				if (listener != null) {
					listener.onProductCountChangedListener(-item.getPrice());
				}
				if (1 == num) {
					tv_cut.setEnabled(false);
				}
			}
		});

		// 自己定义的商品数量控制
		TextView tv_add = (TextView) convertView
				.findViewById(R.id.product_add_button);
		
		// Increments the bean and reports the positive unit price. It then re-enables minus, since
		// the count is now at least 2.
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = item.getNumber();
				item.setNumber(++num);
				tv_all_price.setText(new DecimalFormat("#0.00").format(item
						.getPrice() * item.getNumber()));
				tv_count.setText(item.getNumber() + "");
				// 加减购物车的商品数量改变
				if (listener != null) {
					listener.onProductCountChangedListener(item.getPrice());
				}
				tv_cut.setEnabled(true);
			}
		});

		// 编辑
		final TextView tv_edit = (TextView) convertView
				.findViewById(R.id.product_edit_button);
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEditShoppingCartListItem(position);
				}
			}
		});

		// 删除
		final TextView tv_del = (TextView) convertView
				.findViewById(R.id.product_del_button);
		// The listener sees the bean before it leaves the list, and removal uses the position
		// captured at bind time. If items remain, the list refreshes. If the last one goes, no
		// refresh happens; onShoppingCartListNull is called instead, leaving the empty state to
		// the host.
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShoppingCarBean bean = list.get(position);
				if (listener != null) {
					listener.onDeleteShoppingCartListItem(bean);
				}
				list.remove(position);
				if (list.size() > 0) {
					notifyDataSetChanged();
				} else {
					if (listener != null) {
						listener.onShoppingCartListNull();
					}
				}
			}
		});

		// Edit mode shows only the edit button; normal mode shows plus and minus instead.
		if (isEdit) {
			tv_edit.setVisibility(View.VISIBLE);
			tv_add.setVisibility(View.GONE);
			tv_cut.setVisibility(View.GONE);
		} else {
			tv_edit.setVisibility(View.GONE);
			tv_add.setVisibility(View.VISIBLE);
			tv_cut.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public interface OnShoppingCarItemListener {
		public void onProductCountChangedListener(double changePrice);

		public void onShoppingCartListNull(); // 购物车商品全没了

		public void onDeleteShoppingCartListItem(ShoppingCarBean bean);

		public void onEditShoppingCartListItem(int position);
	}

	private OnShoppingCarItemListener listener;

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
