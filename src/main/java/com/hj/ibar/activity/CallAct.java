/*
 * Call screen that shows the order id as a QR code and flashes the background between two colours.
 * A worker thread flips isFirstColor and posts to playHandler, which applies the colour on the
 * main thread. The play/pause button starts or stops the flashing. The round counter lets only the
 * newest worker keep flipping.
 */
package com.hj.ibar.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hj.ibar.R;
import com.hj.ibar.utils.WLog;

import java.util.Hashtable;

/**
 * 叫酒界面
 */
public class CallAct extends WBaseAct {
	private ImageView iv_qr;
	private ImageView bt_ctrl;
	private ImageView iv_bg;
	private int order_id;
	/**
	 * Starts true, so the startPlay call in onCreate flashes at once. Volatile so the worker sees
	 * a pause made on the main thread.
	 */
	private volatile boolean isPlay = true;
	/**
	 * Written by the worker and read by playHandler to choose which colour to show.
	 */
	private boolean isFirstColor = true;
	private volatile int playRound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_call);
		// -1 marks a missing order id, and onWindowFocusChanged then draws no QR code.
		order_id = getIntent().getIntExtra("order_id", -1);
		iv_qr = (ImageView) findViewById(R.id.call_qr);
		iv_bg = (ImageView) findViewById(R.id.call_bg);
		iv_bg.setBackgroundColor(Color.rgb(224, 26, 91));
		bt_ctrl = (ImageView) findViewById(R.id.call_button);
		bt_ctrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paused: resumes and starts a fresh worker. Playing: clears isPlay so the running
				// worker stops at its next check.
				if (!isPlay) {
					isPlay = true;
					bt_ctrl.setImageResource(R.drawable.bt_call_play);
					startPlay();
				} else {
					isPlay = false;
					bt_ctrl.setImageResource(R.drawable.bt_call_pause);
				}
			}
		});
		startPlay();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Built here rather than in onCreate because the ImageView's width and height are only
		// known after layout. It runs on every focus change, rebuilding the bitmap each time.
		if (order_id != -1) {
			createImage(order_id + "", iv_qr);
		}
	}

	private void createImage(String content, ImageView qr) {
		try {
			if (content == null || "".equals(content) || content.length() < 1) {
				return;
			}
			// The QR holds the Base64 text of the decimal id, without line breaks. Example: order
			// 42 gives "42", which encodes to "NDI=".
			String encoded = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
			WLog.d(TAG, "Base64: " + encoded);
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer = new QRCodeWriter();
			// The matrix is requested at the view's exact pixel size, so each matrix cell maps to
			// one bitmap pixel.
			BitMatrix matrix = writer.encode(encoded, BarcodeFormat.QR_CODE, qr.getWidth(), qr.getHeight(), hints);
			int[] pixels = new int[qr.getWidth() * qr.getHeight()];
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					if (matrix.get(x, y)) {
						// Row-major index with opaque black for set cells and opaque white
						// otherwise. Example: width 300, pixel (5, 2) is index 605.
						pixels[y * qr.getWidth() + x] = 0xff000000;
					} else {
						pixels[y * qr.getWidth() + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
			iv_qr.setImageBitmap(bitmap);

		} catch (WriterException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * The worker flips the colour flag every 500 ms while isPlay is true. Pausing ends the loop
	 * after its current sleep, and resuming starts a new thread.
	 * An older thread still asleep then ends without a flip, and all end once the screen is destroyed.
	 */
	private void startPlay() {
		// Each start claims a new round number, which its thread keeps for comparison with
		// playRound.
		final int round = ++playRound;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isPlay) {
					try {
						Thread.sleep(500);
						if (!isPlay || round != playRound) {
							return;
						}
						isFirstColor = !isFirstColor;
						playHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPlay = false;
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change iv_bg.
	 */
	private Handler playHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFirstColor) {
				// The first colour matches the background set in onCreate, so the first flip shows
				// the second colour.
				iv_bg.setBackgroundColor(Color.rgb(224, 26, 91));
			} else {
				iv_bg.setBackgroundColor(Color.rgb(76, 52, 85));
			}
		}
	};

}
