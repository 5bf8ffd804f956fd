/*
 * Shows a first-run guide as a three-page swipeable slideshow of full-screen images. Each image is
 * decoded from a raw resource stream by readBitMap and added as a page of the sliding view.
 * Tapping the last page opens MainAct and closes the guide, and onDestroy recycles the bitmap held
 * in the bmp field.
 */
package com.hj.ibar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hj.ibar.R;
import com.hj.ibar.view.slidingview.AbSlidingPlayView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 游客指南页
 * 
 */
public class GuideAct extends WBaseAct implements AbSlidingPlayView.AbOnScrollListener
{
	/**
	 * Reassigned for each page, so after onCreate it refers to the third decoded bitmap.
	 */
	private Bitmap bmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_guide);
		AbSlidingPlayView playView = (AbSlidingPlayView) findViewById(R.id.guide_img);

		ImageView playImage1 = new ImageView(this);
		playImage1.setScaleType(ImageView.ScaleType.FIT_XY);
		bmp = readBitMap(this, R.drawable.ibar_01);
		playImage1.setImageBitmap(bmp);
		playView.addView(playImage1);

		ImageView playImage2 = new ImageView(this);
		playImage2.setScaleType(ImageView.ScaleType.FIT_XY);
		bmp = readBitMap(this, R.drawable.ibar_02);
		playImage2.setImageBitmap(bmp);
		playView.addView(playImage2);
		
		ImageView playImage3 = new ImageView(this);
		playImage3.setScaleType(ImageView.ScaleType.FIT_XY);
		bmp = readBitMap(this, R.drawable.ibar_03);
		playImage3.setImageBitmap(bmp);
		playView.addView(playImage3);

		// Hides the page indicator, so the only way forward is swiping through the pages and
		// tapping the last one.
		playView.hideIndex();
		playView.setOnPageScrolledListener(this);
		
		playImage3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(GuideAct.this, MainAct.class));
				// Finishing here removes the guide from the back stack, so pressing back in
				// MainAct does not return to it.
				GuideAct.this.finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});
	}
	
	/**
	 * The four scroll callbacks are empty and exist only to satisfy the listener interface.
	 */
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

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The isRecycled check avoids recycling the same bitmap twice.
		if (!bmp.isRecycled())
		{
			bmp.recycle();
			System.gc();
		}
	}
	
	/**
	 * 读取大图片
	 */
	private Bitmap readBitMap(Context context, int resId)
	{
		// Decodes from the raw resource stream instead of the drawable cache; the result is null
		// if the data cannot be decoded, and the stream is closed in finally with close errors
		// ignored.
		InputStream is = context.getResources().openRawResource(resId);
		try
		{
			return BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
