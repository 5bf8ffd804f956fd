package com.hj.ibar.frament;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.hj.ibar.activity.WBaseAct;

/** 所有 Fragment 的基类，持有所在的 WBaseAct */
public class WBaseFra extends Fragment {
	public String TAG = null;
	public WBaseAct mAct;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (WBaseAct) activity;
		TAG = getClass().getSimpleName();
	}
}
