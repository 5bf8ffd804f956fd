package com.hj.ibar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hj.ibar.R;

/**
 * 圆形图片：图片居中裁剪成圆。
 * border_thickness 大于 0 时外面画两圈边：外圈 border_outside_color，内圈 border_inside_color。
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBuffer;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int d = Math.min(getWidth(), getHeight());
		if (drawable == null || d == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = d / 2f;
		if (mBorderThickness > 0) {
			mPaint.setShader(null);
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness, mPaint);
			radius -= 2 * mBorderThickness;
		}
		int size = (int) (radius * 2);
		if (size <= 0) {
			return;
		}

		// 把图片居中裁剪画到一张正方形的图上，再用它画圆
		if (mBuffer == null || mBuffer.getWidth() != size) {
			mBuffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} else {
			mBuffer.eraseColor(0);
		}
		int iw = drawable.getIntrinsicWidth();
		int ih = drawable.getIntrinsicHeight();
		if (iw <= 0 || ih <= 0) {
			iw = size;
			ih = size;
		}
		float scale = Math.max((float) size / iw, (float) size / ih);
		int w = Math.round(iw * scale);
		int h = Math.round(ih * scale);
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds((size - w) / 2, (size - h) / 2, (size - w) / 2 + w, (size - h) / 2 + h);
		drawable.draw(new Canvas(mBuffer));
		drawable.setBounds(oldBounds);

		BitmapShader shader = new BitmapShader(mBuffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		canvas.save();
		canvas.translate(cx - size / 2f, cy - size / 2f);
		mPaint.setColor(0xff000000);
		mPaint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, mPaint);
		canvas.restore();
	}
}
