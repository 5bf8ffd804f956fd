/*
 * Builds a loading view whose only child is a horizontal LinearLayout that fills it and centers a
 * platform-default progress bar. Both constructors run the same setup, and the bar can be reached
 * through a getter.
 */
package com.hj.ibar.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AbLoadingView extends LinearLayout{

	private Context mContext;
	
	/** 底部View 加载前布局. */
	private LinearLayout loadingView;
	
	/** 进度条. */
	private ProgressBar loadingProgressBar;
	
	public AbLoadingView(Context context) {
		super(context);
		initView(context);
	}

	public AbLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		
		mContext = context;
		
		
		//底部View 加载前布局.
		loadingView = new LinearLayout(context);
		loadingView.setOrientation(LinearLayout.HORIZONTAL);
		loadingView.setGravity(Gravity.CENTER);
		
		// The null attribute set and android.R.attr.progressBarStyle give the platform's default
		// spinning progress bar.
		loadingProgressBar = new ProgressBar(context, null,android.R.attr.progressBarStyle);
		
			
		LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParamsWW.gravity = Gravity.CENTER;
		loadingView.addView(loadingProgressBar,layoutParamsWW);
		// The inner layout fills this view, so its center gravity places the spinner in the middle
		// of the whole area.
		LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(loadingView, layoutParamsFF);
		
	}
	
	public ProgressBar getLoadingProgressBar() {
		return loadingProgressBar;
	}

	/**
	 * Only the stored reference changes; the bar already added in initView stays in the layout.
	 */
	public void setLoadingProgressBar(ProgressBar loadingProgressBar) {
		this.loadingProgressBar = loadingProgressBar;
	}

}
