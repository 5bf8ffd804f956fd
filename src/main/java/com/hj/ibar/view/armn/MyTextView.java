package com.hj.ibar.view.armn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以清掉 tag 的 TextView。
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 清掉 setTag 放的对象. */
	public void removeTag() {
		setTag(null);
	}
}
