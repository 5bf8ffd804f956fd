/*
 * Lists bars, each row showing a logo, a name and an order count. Every row reuses the activity's
 * shared mAbImageDownloader and resets its size and placeholder images before each display.
 * initList only stores the caller's list, while addList appends to it and refreshes, so initList
 * must come first.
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

import java.util.ArrayList;

/**
 * 选择酒吧列表适配器
 * 
 */
public class ChooseBarAdp extends BaseAdapter {

    private ArrayList<BarBean> list;
    private WBaseAct mAct = null;

    public ChooseBarAdp(WBaseAct act) {
        mAct = act;
    }

    /**
     * Keeps the caller's list without calling notifyDataSetChanged.
     */
    public void initList(ArrayList<BarBean> list) {
        this.list = list;
    }

    /**
     * 新增数据的时候调用
     * 
     * @param list
     */
    public void addList(ArrayList<BarBean> list) {
        for (BarBean item : list) {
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
        // Rows are recycled without a holder, so the child views are looked up again on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_choose_bar_list_item, parent,
                    false);
        }
        BarBean item = list.get(position);
        ImageView iv_bar = (ImageView) convertView.findViewById(R.id.choose_bar_icon);
        // The downloader is shared with the rest of the activity, so its 170x170 size and
        // placeholders are set again before every display.
        mAct.mAbImageDownloader.setWidth(170);
        mAct.mAbImageDownloader.setHeight(170);
        mAct.mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
        mAct.mAbImageDownloader.setErrorImage(R.drawable.bar_game_img_load_error);
        mAct.mAbImageDownloader.setNoImage(R.drawable.bar_game_img_load_error);
        mAct.mAbImageDownloader.display(iv_bar, item.getImg_logo());
        TextView tv_name = (TextView) convertView.findViewById(R.id.choose_bar_name);

        tv_name.setText(item.getName());
        TextView tv_people = (TextView) convertView.findViewById(R.id.choose_bar_people);
        // Appending "" passes a string to setText. An int would be read as a string resource id.
        tv_people.setText(item.getOrder_people()+"");
        return convertView;
    }

}
