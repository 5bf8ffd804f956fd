/*
 * Draws the logged-in user's id from LData.USER_ID as a black-and-white QR code sized to the my_qr
 * ImageView, under a title bar whose back button closes the screen. Drawing waits for
 * onWindowFocusChanged, when the view has been laid out and getWidth/getHeight give its real size,
 * and the code is drawn again on each focus change.
 */
package com.hj.ibar.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.view.WTitleBar;

import java.util.Hashtable;

public class My_QR_Code extends WBaseAct implements View.OnClickListener {
	private WTitleBar titleBar;
	private ImageView my_qr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewWithT(R.layout.my_qr_code);
		setMainViewBackground(R.color.bg_regist_color);

		titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		titleBar.setTitleText(R.string.my_qr_code, 20, 0xFFFFFFFF);
		my_qr = (ImageView) findViewById(R.id.my_qr);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		createImage(LData.USER_ID + "", my_qr);
	}

	private void createImage(String text, ImageView qr) {
		try {
			// Null or empty text leaves the image unchanged; the empty-string and length checks
			// overlap.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}
			// 把输入的文本转为二维码
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint sets the character set used to encode the text into the code.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, qr.getWidth(), qr.getHeight(),
					hints);
			// One ARGB int per pixel in row-major order: with width 200, point (5,2) lands at
			// index 2*200+5 = 405. Set modules are opaque black and the rest opaque white.
			int[] pixels = new int[qr.getWidth() * qr.getHeight()];
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					if (matrix.get(x, y)) {
						pixels[y * qr.getWidth() + x] = 0xff000000;
					} else {
						pixels[y * qr.getWidth() + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
			// A stride equal to the width makes each row of the array fill one row of the bitmap.
			bitmap.setPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
			// 显示到一个ImageView上面
			my_qr.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// An encoding failure is only printed, and the ImageView keeps its previous image.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen, because the back button is the only view registered with
		// this listener.
		finish();
		this.overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
	}

}
