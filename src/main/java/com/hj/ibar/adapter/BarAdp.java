/*
 * Adapter that turns a list of BarBean items into view_bar_item rows, each showing an image, a
 * name, a distance and an order-people count. initList sets the list and addList appends to it and
 * refreshes the view. getView borrows the owning WBaseAct's image downloader, so the activity's
 * onCreate must have run first.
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
import com.hj.ibar.bean.BarBean;
import com.hj.ibar.data.LData;

import java.util.ArrayList;

public class BarAdp extends BaseAdapter {
    private WBaseAct mAct = null;
    /**
     * Null until initList is called. Before then, getCount and addList would throw a
     * NullPointerException.
     */
    private ArrayList<BarBean> list;

    public BarAdp(WBaseAct act) {
        mAct = act;
    }

    public void initList(ArrayList<BarBean> list) {
        // Keeps the caller's list itself, not a copy, and does not notify the view.
        this.list = list;
    }

    public void addList(ArrayList<BarBean> list) {
        // Appends in order and keeps duplicates.
        for (BarBean item : list) {
            this.list.add(item);
        }
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep old content, so every field is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                          .inflate(R.layout.view_bar_item, parent, false);
        }
        BarBean item = list.get(position);
        ImageView iv_bar = (ImageView)convertView.findViewById(R.id.bar_img);
        // The downloader is shared with the activity, so its size and placeholder images are set
        // again for each row before display.
        mAct.mAbImageDownloader.setWidth(LData.WIDTH);
        mAct.mAbImageDownloader.setHeight(LData.HEIGHT);
        mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
        mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);   
        mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);   
        mAct.mAbImageDownloader.display(iv_bar, item.getImg_url());
        TextView tv_name = (TextView)convertView.findViewById(R.id.bar_name);
        tv_name.setText(item.getName());
        
        TextView tv_distance = (TextView)convertView.findViewById(R.id.bar_distence);
        // The text is the prefix followed by whatever getDistance returns.
        tv_distance.setText("距您 " + item.getDistance());
        TextView tv_people = (TextView)convertView.findViewById(R.id.bar_people);
        // Appending "" makes the value a String, so setText treats it as text. A bare int would be
        // read as a string resource id.
        tv_people.setText(item.getOrder_people() + "");
        
        return convertView;
    }
}
