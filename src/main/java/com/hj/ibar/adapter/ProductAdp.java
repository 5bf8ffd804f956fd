/*
 * Binds product records to view_product_item rows showing picture, name, sale text and price. Taps
 * on each row's add button go to the listener given to the constructor. The list comes from
 * initList and grows through addList; getCount needs initList to have run.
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
import com.hj.ibar.bean.ProductBean;

import java.util.ArrayList;

public class ProductAdp extends BaseAdapter {
	private ArrayList<ProductBean> list;
	private WBaseAct mAct = null;

	public ProductAdp(WBaseAct act, ProductItemClickListener listener) {
		this.mAct = act;
		this.listener = listener;
	}

	public void initList(ArrayList<ProductBean> list) {
		this.list = list;
	}

	/**
	 * Appends in place to the list set by initList and refreshes once.
	 */
	public void addList(ArrayList<ProductBean> list) {
		for (ProductBean item : list) {
			this.list.add(item);
		}
		notifyDataSetChanged();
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

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_product_item, parent, false);
		}
		final ProductBean item = list.get(position);

		ImageView iv_bar = (ImageView) convertView
				.findViewById(R.id.product_item_img);
		// The activity's shared downloader is configured right before display so settings left by
		// another adapter do not apply; pictures are requested at 360 by 344.
		mAct.mAbImageDownloader.setWidth(360);
		mAct.mAbImageDownloader.setHeight(344);
		mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
		mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
		mAct.mAbImageDownloader.display(iv_bar, item.getImg_url());

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.product_item_name);
		tv_name.setText(item.getName());

		TextView tv_sale = (TextView) convertView
				.findViewById(R.id.product_item_sale);
		tv_sale.setText(item.getSale_description());

		TextView tv_price = (TextView) convertView
				.findViewById(R.id.product_item_price);
		// The price is concatenated as a double, so 28 with unit "bottle" reads "¥28.0/bottle".
		tv_price.setText("¥" + item.getPrice() + "/" + item.getUnit_name());

		ImageView bt_add = (ImageView) convertView
				.findViewById(R.id.product_item_add_button);
		// Reassigned on every bind so the captured item matches the current row. The listener
		// receives the bean itself, not its position.
		bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onProductItemAdd(item);
				}
			}
		});

		return convertView;
	}

	public interface ProductItemClickListener {
		public void onProductItemAdd(ProductBean item);
	}

	private ProductItemClickListener listener;
}
