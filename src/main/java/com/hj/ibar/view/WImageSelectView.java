/*
 * Shows a bitmap scaled to the selection width, lets a fixed-size frame be dragged up and down
 * over it, and crops out the framed band. init must run before the first draw. Whenever t is -1,
 * as set by init's defaults or by startRotate, onDraw works out the bitmap's offset and the drag
 * limits from the view height. Touch moves then shift t and b within min_t..max_t, and getResult
 * maps t back to bitmap rows.
 */
package com.hj.ibar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hj.ibar.utils.WLog;

public class WImageSelectView extends View{
	
	Bitmap bitmap;

	/**
	 * A t of -1 marks that onDraw has not yet laid out the current bitmap.
	 */
	private int l=0,t=-1,r=0,b=0;
	
	int[] lastTouch = new int[2];
	int[] touch = new int[2];
	private int selectHeight,selectWidth,max_t,min_t;
	/** The selection height asked for in init; selectHeight shrinks to a shorter image. */
	private int initHeight;

	public WImageSelectView(Context context) {
		super(context);
	}
	
	public WImageSelectView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 初始化选择框控件
	 * @param bitmap
	 * @param selectWidth
	 * @param selectHeight
	 */
	public void init(Bitmap bitmap,int selectWidth,int selectHeight){
		this.r = selectWidth;
		this.b = selectHeight;
		this.selectWidth = r;
		this.selectHeight = b;
		this.initHeight = b;
		this.bitmap = zoomToWidth(bitmap,selectWidth);
	}
	/**
	 * 旋转图片
	 * @param orientationDegree
	 */
	public void startRotate(int orientationDegree){

		Matrix m = new Matrix();
		m.setRotate(orientationDegree, ((float) bitmap.getWidth() / 2),((float) bitmap.getHeight() / 2));
		float targetX = 0, targetY = 0;
		// Rotating about the centre leaves the image away from the origin. The source's top-left
		// corner is moved to the new bitmap's top-right for 90 degrees, and to its bottom-left for
		// any other angle.
		if (orientationDegree == 90) {
			targetX = bitmap.getHeight();
			targetY = 0;
		} else {
			targetX = 0;
			targetY = bitmap.getWidth();
		}

		final float[] values = new float[9];
		m.getValues(values);

		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];

		m.postTranslate(targetX - transX, targetY - transY);

		Bitmap rotated = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(),Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();

		Canvas canvas = new Canvas(rotated);
		canvas.drawBitmap(bitmap, m, paint);
		// The previous bitmap is recycled here, so it must not be drawn again.
		bitmap.recycle();
		bitmap = zoomToWidth(rotated,selectWidth);
		// Restoring the asked height and setting t to -1 makes the next onDraw redo the clamp and
		// the limits for the rotated image's height.
		selectHeight = initHeight;
		l = 0;t = -1;b = selectHeight;
		invalidate();
	}
	/**
	 * 获取选择出的图片
	 */
	public Bitmap getResult(){

		// t - min_t converts the frame top from view y to a bitmap row: with min_t 150 and t 250,
		// the crop starts at row 100.
		Bitmap res = Bitmap.createBitmap(bitmap,0, t-min_t, selectWidth, selectHeight);
		return res;
	}

	private Bitmap zoomToWidth(Bitmap source, int newWidth) {
		// 获取这个图片的宽和高
		int width = source.getWidth();
		int height = source.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth =(float) newWidth / width;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap bitmap = Bitmap.createBitmap(source, 0,0, width, height,matrix, false);
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouch[0] = (int) event.getX();
			lastTouch[1] = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			touch[0] = (int) event.getX();
			touch[1] = (int) event.getY();

			// lastTouch is updated after each move, so dy is the step since the previous event,
			// not since the press.
			int dy = touch[1] - lastTouch[1];

			if (t + dy < min_t) {
				t = min_t;
				b = min_t + selectHeight;
			} else if (t + dy > max_t) {
				t = max_t;
				b = max_t+selectHeight;
			} else {
				t += dy;
				b += dy;
			}

			lastTouch[1] = touch[1];
			WLog.d("img", "m-t:"+t+" m-b:"+b);
			invalidate();
			break;
		}
		return true;
	}

	public void drawSelection(Canvas canvas) {

		Paint borderPaint = new Paint();
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeMiter(6);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);

		if(bitmap!=null)
			canvas.drawBitmap(bitmap, 0, min_t, borderPaint);

		canvas.drawRect(l, t, r, b, borderPaint);

		Paint shadePaint = new Paint();
		shadePaint.setColor(Color.BLACK);
		shadePaint.setAlpha(100);
		canvas.drawRect(0, 0, r, t, shadePaint);

		canvas.drawRect(0, b, r, getBottom(), shadePaint);
		canvas.drawRect(0, t, l, b, shadePaint);
		canvas.drawRect(r, t, r, b, shadePaint);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(-1==t){
			
			WLog.d("img", "f-Height:"+getHeight()+" b-Height:"+bitmap.getHeight());
			
			// A bitmap shorter than the frame shrinks the frame to the bitmap height, which leaves
			// the frame no room to move.
			if(bitmap.getHeight()<selectHeight){
				selectHeight = bitmap.getHeight();
				b = bitmap.getHeight();
			}
			// Example: a view 800 high, a bitmap 500 high and a frame 300 high give min_t 150 and
			// max_t 350. With a view 400 high, min_t is 0 and max_t is 100, so the frame stays
			// within the visible part.
			min_t = (getHeight()-bitmap.getHeight())>0?(getHeight()-bitmap.getHeight())/2:0;
			WLog.d("img", "min_t:"+min_t);
			t = min_t;
			b += min_t;
			max_t = (getHeight()-bitmap.getHeight())>0?(min_t+bitmap.getHeight()-selectHeight):(min_t+getHeight()-selectHeight);
			WLog.d("img", "max_t:"+max_t);
		}
		drawSelection(canvas);
	}

}
