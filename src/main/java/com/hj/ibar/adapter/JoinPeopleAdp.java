/*
 * Lists the people signed up for a game, each row showing an avatar, a sex icon, a name, a
 * description and a status label. Tapping an avatar opens MyFriendsDetailAct with that person's
 * user id. The placeholder avatar and the sex icon depend on the sex field, and the status label
 * depends on game_user_id. Like the other list adapters, initList must run before addList.
 */
package com.hj.ibar.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.activity.MyFriendsDetailAct;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.res.JoinPeople.People;
import com.hj.ibar.view.RoundImageView;

import java.util.ArrayList;

/**
 * 报名参加人群适配器
 * 
 */
public class JoinPeopleAdp extends BaseAdapter {

    private ArrayList<People> list;
    private WBaseAct mAct = null;

    public JoinPeopleAdp(WBaseAct act) {
        mAct = act;
        
    }

    /**
     * Keeps the caller's list without refreshing the view.
     */
    public void initList(ArrayList<People> list) {
        this.list = list;
    }

    /**
     * 新增数据的时候调用
     * 
     * @param list
     */
    public void addList(ArrayList<People> list) {
        for (People item : list) {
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
        // Returns the person's user id rather than the People object.
        return list.get(position).getUser_id();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_join_people, parent,
                    false);
        }
        final People item = list.get(position);
        RoundImageView iv_img = (RoundImageView) convertView.findViewById(R.id.join_people_icon);
        mAct.mAbImageDownloader.setWidth(80);
        mAct.mAbImageDownloader.setHeight(80);
        // A new listener is set on each bind so that it captures the item for this position, not
        // the one a recycled row showed before.
        iv_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mAct, MyFriendsDetailAct.class);
				// The id is passed as a string extra named user_id.
				intent.putExtra("user_id", item.getUser_id()+"");
				mAct.startActivity(intent);
			}
		});
        ImageView iv_sex=(ImageView) convertView.findViewById(R.id.join_people_sex);
        // A sex of 0 selects the boy placeholders and icon, and any other value selects the girl
        // ones. The placeholders are set before the display calls below so those calls use them.
        if (item.getSex()==0) {
        	mAct.mAbImageDownloader.setLoadingImage(R.drawable.join_people_icon_boy);
            mAct.mAbImageDownloader.setErrorImage(R.drawable.join_people_icon_boy);
            mAct.mAbImageDownloader.setNoImage(R.drawable.join_people_icon_boy);
            iv_sex.setImageResource(R.drawable.join_people_sex_boy);
		}else {
			mAct.mAbImageDownloader.setLoadingImage(R.drawable.join_people_icon_gril);
            mAct.mAbImageDownloader.setErrorImage(R.drawable.join_people_icon_gril);
            mAct.mAbImageDownloader.setNoImage(R.drawable.join_people_icon_gril);
            iv_sex.setImageResource(R.drawable.join_people_sex_gril);
		}
        // display may run twice when both URLs are present. The img_url call comes last, so it is
        // requested after the user image. When both URLs are null, the view is still passed to the
        // downloader with a null URL.
        if (item.getUser_img_url()==null && item.getImg_url()==null) {
        	mAct.mAbImageDownloader.display(iv_img, null);
		}
        if (item.getUser_img_url()!=null) {
        	mAct.mAbImageDownloader.display(iv_img, item.getUser_img_url());
		}
        if (item.getImg_url()!=null) {
        	mAct.mAbImageDownloader.display(iv_img, item.getImg_url());
		}
        TextView tv_name = (TextView) convertView.findViewById(R.id.join_people_name);
        tv_name.setText(item.getUser_name());
        TextView tv_description = (TextView) convertView.findViewById(R.id.join_people_dicription);
        tv_description.setText(item.getDescription());
        TextView status_tv=(TextView) convertView.findViewById(R.id.status_tv);
        TextView status_tv1=(TextView) convertView.findViewById(R.id.status_tv1);
        // The literal text "null" and the empty string both mean no game user and show status_tv1.
        // Any other value shows status_tv. When the field is null, neither label's visibility is
        // changed.
        if (item.getGame_user_id()!=null) {
			if (item.getGame_user_id().equals("null")) {
				status_tv.setVisibility(View.GONE);
				status_tv1.setVisibility(View.VISIBLE);
			}else if (item.getGame_user_id().equals("")) {
				status_tv.setVisibility(View.GONE);
				status_tv1.setVisibility(View.VISIBLE);
			}else {
				status_tv1.setVisibility(View.GONE);
				status_tv.setVisibility(View.VISIBLE);
			}
		}
        return convertView;
    }

}
