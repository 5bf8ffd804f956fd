/*
 * Shows a two-page swipeable help slideshow of images loaded straight from drawable resources. The
 * page indicator stays visible, and the scroll listener methods are empty, so swiping is the only
 * interaction.
 */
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
		AbSlidingPlayView playView = (AbSlidingPlayView) findViewById(R.id.help_img);

		ImageView playImage1 = new ImageView(this);
		playImage1.setScaleType(ImageView.ScaleType.FIT_XY);
		playImage1.setImageResource(R.drawable.help_bar);
		playView.addView(playImage1);

		ImageView playImage2 = new ImageView(this);
		playImage2.setScaleType(ImageView.ScaleType.FIT_XY);
		playImage2.setImageResource(R.drawable.help_share);
		playView.addView(playImage2);

		// Registers this activity, but each callback below is empty, so scrolling has no further
		// effect.
		playView.setOnPageScrolledListener(this);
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
