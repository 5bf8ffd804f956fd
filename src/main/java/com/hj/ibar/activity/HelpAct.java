package com.hj.ibar.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.hj.ibar.R;
import com.hj.ibar.view.slidingview.AbSlidingPlayView;

/**
 * 帮助
 * 
 */
public class HelpAct extends WBaseAct implements AbSlidingPlayView.AbOnScrollListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_help);
		AbSlidingPlayView iv_img = (AbSlidingPlayView) findViewById(R.id.help_img);

		ImageView mPlayImage1 = new ImageView(this);
		mPlayImage1.setScaleType(ImageView.ScaleType.FIT_XY);
		mPlayImage1.setImageResource(R.drawable.help_bar);
		iv_img.addView(mPlayImage1);

		ImageView mPlayImage2 = new ImageView(this);
		mPlayImage2.setScaleType(ImageView.ScaleType.FIT_XY);
		mPlayImage2.setImageResource(R.drawable.help_share);
		iv_img.addView(mPlayImage2);

		iv_img.setOnPageScrolledListener(this);
	}
	
	@Override
	public void onScroll(int currentIndex)
	{
	}

	@Override
	public void onScrollStoped()
	{
	}

	@Override
	public void onScrollToLeft()
	{
	}

	@Override
	public void onScrollToRight()
	{
	}
}
